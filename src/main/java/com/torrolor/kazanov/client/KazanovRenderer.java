/*
 * Renders the Kazanov boss with a body texture, scale and render type that follow the phase it
 * appears to be in, which shownPhase derives from the running scene and its roar time.
 * extractRenderState copies walk, head and swing values into a KzState and keeps the entity on it,
 * so later hooks can query scene state with the frame's partial tick. setupRotations runs the
 * model's animation early so its root offsets can move the whole pose. submit draws the body and
 * its layers (Glow, Chains, Forms.Layer) through the parent, then the aura, avatar and pulsar
 * effects into the shared KzBuf.FRAME buffer, timing each stage and letting Prof flags switch
 * stages off.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.fight.SceneScript;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class KazanovRenderer extends MobRenderer<KazanovEntity, KzState, KazanovModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            AosoKazanov.id("kazanov"), "main");

    public static final Identifier TEX = AosoKazanov.id("textures/entity/kazanov.png");

    public static final Identifier GLOW = AosoKazanov.id("textures/entity/kazanov_glow.png");

    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");
    static final Identifier GLOWTEX = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier LINK = AosoKazanov.id("textures/fx/chain_link.png");
    static final Identifier BLADE = AosoKazanov.id("textures/fx/blade.png");

    /**
     * Both arrays hold 12 slots but only 1..11 are filled, so a phase number indexes its texture
     * directly and slot 0 stays null.
     */
    static final Identifier[] SKIN = new Identifier[12];
    static final Identifier[] SKIN_GLOW = new Identifier[12];

    static {
        for (int i = 1; i <= 11; i++) {
            SKIN[i] = AosoKazanov.id("textures/entity/kazanov_p" + i + ".png");
            SKIN_GLOW[i] = AosoKazanov.id("textures/entity/kazanov_p" + i + "_glow.png");
        }
    }

    /**
     * Clamping keeps lookups off the empty slot 0: phase 0 gives the phase 1 skin and phase 14
     * gives the phase 11 skin.
     */
    public static Identifier skin(int phase) {
        return SKIN[Mth.clamp(phase, 1, 11)];
    }

    public static Identifier skinGlow(int phase) {
        return SKIN_GLOW[Mth.clamp(phase, 1, 11)];
    }

    public KazanovRenderer(EntityRendererProvider.Context ctx) {
        // The layers are added in this order, so the glow pass is submitted before the chains and
        // the form layer.
        super(ctx, new KazanovModel(ctx.bakeLayer(LAYER)), 1.3f);
        addLayer(new Glow(this));
        addLayer(new Chains(this));
        addLayer(new Forms.Layer(this));
    }

    @Override
    public KzState createRenderState() {
        return new KzState();
    }

    @Override
    public void extractRenderState(KazanovEntity e, KzState s, float pt) {
        super.extractRenderState(e, s, pt);
        s.entity = e;
        // The vanilla walk and rotation values are mirrored into KzState's own fields, and the
        // entity reference is kept for the phase and scene lookups below.
        s.limbSwing = s.walkAnimationPos;
        s.limbAmount = s.walkAnimationSpeed;
        s.netHeadYaw = s.yRot;
        s.headPitch = s.xRot;
        s.attack = e.getSwingAnimation(pt);
    }

    @Override
    public Identifier getTextureLocation(KzState s) {
        // Without an attached entity the base texture is used instead of a phase skin.
        return s.entity == null ? TEX : skin(shownPhase(s.entity, s.partialTick));
    }

    @Override
    public boolean shouldRender(KazanovEntity e, Frustum f, double x, double y, double z, float pt) {
        // Returning true skips frustum culling, so the boss and its far-reaching chains are drawn
        // even when its bounding box is off screen.
        return true;
    }

    /**
     * Scenes 1 to 11 switch the visible phase to the scene number once scene time reaches that
     * scene's roar time, and scene 13 shows phase 8 after its roar; before the roar, and in any
     * other scene, the entity's own phase is shown.
     */
    public static int shownPhase(KazanovEntity e, float pt) {
        int sc = e.sceneId();
        if (sc > 0 && sc <= 11 && e.sceneTime(pt) >= SceneScript.roarAt(sc)) return sc;
        if (sc == 13 && e.sceneTime(pt) >= SceneScript.roarAt(sc)) return 8;
        return e.phase();
    }

    /**
     * Scene 12 is energised only for its first 60 units of scene time, and scene 11 only from 228
     * on, even though shownPhase may already report 11 earlier in that scene; outside these scenes
     * a shown phase of 11 decides.
     */
    public static boolean energy(KazanovEntity e, float pt) {
        int sc = e.sceneId();
        if (sc == 12) return e.sceneTime(pt) < 60f;
        if (sc == 11) return e.sceneTime(pt) >= 228f;
        return shownPhase(e, pt) == 11;
    }

    @Override
    protected void scale(KzState st, PoseStack pose) {
        if (st.entity != null) {
            // The per-phase factor from Phase.SCALE is the same one that setupRotations and Chains
            // use, so root offsets and chain widths grow with the body.
            float s = Phase.SCALE[Phase.idx(shownPhase(st.entity, st.partialTick))] / 1.0f;
            pose.scale(s, s, s);
        }
    }

    @Override
    protected void setupRotations(KzState st, PoseStack pose, float bodyRot, float scale) {
        super.setupRotations(st, pose, bodyRot, scale);
        KazanovEntity e = st.entity;
        if (e != null) {
            float pt = st.partialTick;
            // setupAnim runs here so the model's root fields are current before they move the
            // pose; the rotations come first, so the later translations act in the rotated frame.
            model.setupAnim(st);
            float s = Phase.SCALE[Phase.idx(shownPhase(e, pt))];
            if (model.rootYaw != 0f) pose.rotate(Axis.YP.rotation(-model.rootYaw));
            if (model.rootPitch != 0f) pose.rotate(Axis.XP.rotation(model.rootPitch));
            if (model.rootRoll != 0f) pose.rotate(Axis.ZP.rotation(model.rootRoll));
            // Root offsets are in model units of 1/16 block times the phase scale: a rootDrop of 8
            // at scale 2 lowers the body by one block.
            if (model.rootDrop != 0f) pose.translate(0, -model.rootDrop / 16f * s, 0);
            if (model.rootFwd != 0f || model.rootSide != 0f) {
                pose.translate(-model.rootSide / 16f * s, 0, -model.rootFwd / 16f * s);
            }

            if (model.rootSpin != 0f) pose.rotate(Axis.YP.rotation(model.rootSpin));
            if (model.rootFlip != 0f) {
                // The flip pivots around a point s blocks above the feet, reached by moving up,
                // rotating and moving back down.
                float mid = 1.0f * s;
                pose.translate(0, mid, 0);
                pose.rotate(Axis.XP.rotation(-model.rootFlip));
                pose.translate(0, -mid, 0);
            }
            float spin = PulsarFx.spin(e, pt);
            if (spin != 0f) pose.rotate(Axis.YP.rotationDegrees(spin));
        }
    }

    @Nullable
    @Override
    protected RenderType getRenderType(KzState st, boolean vis, boolean trans, boolean glow) {
        // While energised, the body uses the end gateway render type instead of the textured type.
        if (st.entity != null && energy(st.entity, st.partialTick)) return RenderTypes.endGateway();
        return super.getRenderType(st, vis, trans, glow);
    }

    @Override
    public void submit(KzState st, PoseStack pose, SubmitNodeCollector out, CameraRenderState cam) {
        // Qual.seen is called before the early return, so it runs even on frames where nothing is
        // drawn.
        Qual.seen();
        KazanovEntity e = st.entity;
        if (e == null || SpaceView.on() || Prof.off(8)) return;
        float pt = st.partialTick;
        KzBuf buf = KzBuf.FRAME;
        // full-bright packed light
        st.lightCoords = 15728880;
        // Each stage is bracketed by Prof.t and Prof.client under a label; flags 512, 16, 1024 and
        // 256 turn the body, aura, avatar and pulsar stages off one by one, and the body stage
        // also runs every render layer.
        long t = Prof.t();
        if (!Prof.off(512)) super.submit(st, pose, out, cam);
        Prof.client("body+chains", t);
        t = Prof.t();
        if (!Prof.off(16)) Aura.draw(e, pt, pose, buf);
        Prof.client("aura", t);
        t = Prof.t();
        if (!Prof.off(1024)) Avatar.draw(e, model, pt, pose, buf);
        Prof.client("avatar", t);
        t = Prof.t();
        if (!Prof.off(256)) PulsarFx.draw(e, pt, pose, buf);
        Prof.client("pulsar", t);
    }

    @Override
    protected int getBlockLightLevel(KazanovEntity e, BlockPos pos) {
        // A fixed block light of 15 keeps the body fully lit in dark areas.
        return 15;
    }

    /**
     * For each arm, draws a coil at the hand, then either a blade held on the fist when the chain
     * is retracted or a chain from the hand out to an interpolated world end point.
     */
    static final class Chains extends RenderLayer<KzState, KazanovModel> {
        Chains(RenderLayerParent<KzState, KazanovModel> p) {
            super(p);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector out, int light, KzState st, float yaw, float pitch) {
            KazanovEntity e = st.entity;
            if (e == null) return;
            float pt = st.partialTick;
            float age = st.ageInTicks;
            KzBuf buf = KzBuf.FRAME;
            KazanovModel m = getParentModel();
            // The camera position turns the world-space chain end into the camera-relative space
            // that the hand position, taken from the pose matrix, is already in.
            Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
            int p = shownPhase(e, pt);
            float s = Phase.SCALE[Phase.idx(p)];
            // i = 0 is the right arm and i = 1 the left, and the same index picks the arm's ext
            // and end slots on the entity.
            for (int i = 0; i < 2; i++) {
                boolean right = i == 0;
                ModelPart arm = right ? m.rightArm : m.leftArm;
                pose.pushPose();
                m.hand(pose, right);
                long c0 = Prof.t();
                ChainArt.coil(buf, pose, right, ChainArt.style(p), age);
                Prof.client("coil", c0);
                // Moves 1/16 sideways (mirrored for the left arm) and 10.5/16 along the arm to the
                // point the chain leaves from.
                pose.translate((right ? -1f : 1f) / 16f, 10.5f / 16f, 0);
                // The hand point is read from a copy of the matrix before popPose, because the
                // chain is drawn after the pose is popped.
                Matrix4f hm = new Matrix4f(pose.last().pose());
                Vector3f hp = hm.transformPosition(new Vector3f(0, 0, 0));
                float ext = Mth.lerp(pt, e.extO[i], e.ext[i]);
                // Below 0.05 extension the chain counts as retracted and only the held blade is
                // drawn.
                if (ext < 0.05f) {
                    // надел на кулак
                    pose.translate(0.0f, 0.05f, -0.15f);
                    pose.rotate(Axis.XP.rotationDegrees(-75f));
                    pose.rotate(Axis.YP.rotationDegrees(right ? 90f : -90f));
                    ChainArt.heldBlade(buf, pose, p, 0.95f, age);
                }
                pose.popPose();
                if (ext >= 0.05f) {
                    Vec3 hand = new Vec3(hp.x(), hp.y(), hp.z());
                    Vec3 endW = e.endO[i].lerp(e.endN[i], pt);
                    Vec3 end = endW.subtract(cam);
                    // The tip moves from the hand toward the end by the smoothed extension, so at
                    // ext 1 it reaches the end point.
                    Vec3 tip = hand.add(end.subtract(hand).scale(Kd.smooth(ext)));
                    long c1 = Prof.t();
                    // The width grows with the square root of chainK only above 1: chainK 4
                    // doubles it to 0.48 times the scale, while chainK 0.5 keeps the base width.
                    ChainArt.chain(buf, hand, tip, 0.24f * s * Math.max(1f, (float) Math.sqrt(e.chainK())), ChainArt.style(p), age, 1f, 1f - Kd.smooth(ext));
                    // The blade size is s times (0.8 + 0.3 chainK), capped at 2.6 once chainK
                    // reaches 6.
                    ChainArt.flyingBlade(buf, tip, tip.subtract(hand), p, s * Math.min(2.6f, 0.8f + 0.3f * e.chainK()), age);
                    if (e.fist(right)) {
                        ChainArt.fist(buf, tip, 2.4f * s, ChainArt.style(p), age);
                    }
                    Prof.client("chainOut", c1);
                }
            }
        }

        /**
         * Builds two crossed upright quads running from -0.2 to h, then glow quads 1.8 times wider
         * and 10 percent taller, tinted with the phase colour and a value pulsing between 0.25 and
         * 0.45.
         */
        static void blade(PoseStack pose, KzBuf out, int p, float k, float age) {
            Matrix4f mm = pose.last().pose();
            float w = 0.32f * k, h = 0.95f * k;
            VertexConsumer vc = out.getBuffer(KzTypes.texCut(BLADE));
            for (int n = 0; n < 2; n++) {
                // Pass 0 lays the quad along X and pass 1 along Z, giving a cross visible from any
                // side.
                float cx = n == 0 ? 1 : 0, cz = n == 0 ? 0 : 1;
                v(vc, mm, -w * cx, -0.2f, -w * cz, 0, 1);
                v(vc, mm, w * cx, -0.2f, w * cz, 1, 1);
                v(vc, mm, w * cx, h, w * cz, 1, 0);
                v(vc, mm, -w * cx, h, -w * cz, 0, 0);
            }
            int c = Phase.COLOR[Phase.idx(p)];
            float[] col = Kd.rgb(c, 0.35f + 0.1f * Mth.sin(age * 0.7f));
            VertexConsumer g = out.getBuffer(KzTypes.texGlow(GLOWTEX));
            for (int n = 0; n < 2; n++) {
                float cx = n == 0 ? 1 : 0, cz = n == 0 ? 0 : 1;
                float gw = w * 1.8f;
                g.addVertex(mm, -gw * cx, -0.1f, -gw * cz).setUv(0, 1).setColor(col[0], col[1], col[2], col[3]);
                g.addVertex(mm, gw * cx, -0.1f, gw * cz).setUv(1, 1).setColor(col[0], col[1], col[2], col[3]);
                g.addVertex(mm, gw * cx, h * 1.1f, gw * cz).setUv(1, 0).setColor(col[0], col[1], col[2], col[3]);
                g.addVertex(mm, -gw * cx, h * 1.1f, -gw * cz).setUv(0, 0).setColor(col[0], col[1], col[2], col[3]);
            }
        }

        /**
         * Writes one vertex in white with no overlay, full-bright light and an upward normal.
         */
        static void v(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float vv) {
            vc.addVertex(m, x, y, z).setColor(255, 255, 255, 255).setUv(u, vv).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0, 1, 0);
        }
    }

    /**
     * Redraws the parent model several times with emissive textures and tints, for idle glow,
     * damage flashes, phase-change build-up and energy shimmer.
     */
    static final class Glow extends RenderLayer<KzState, KazanovModel> {
        Glow(RenderLayerParent<KzState, KazanovModel> p) {
            super(p);
        }

        private void eyes(SubmitNodeCollector out, PoseStack pose, KzState st, Identifier tex, int color) {
            // Each call submits the whole parent model at full brightness, using the given texture
            // through KzGlowType and the given colour as tint.
            out.submitModel(getParentModel(), st, pose, KzGlowType.of(tex), 15728880, OverlayTexture.NO_OVERLAY, color, null, 0);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector out, int light, KzState st, float yaw, float pitch) {
            KazanovEntity e = st.entity;
            if (e == null) return;
            float pt = st.partialTick;
            float age = st.ageInTicks;
            int p = shownPhase(e, pt);
            boolean en = energy(e, pt);
            // fl flickers between 0.7 and 1.0, and k adds 0.05 per phase: phase 4 gives 0.7 times
            // fl.
            float fl = 0.85f + 0.15f * Mth.sin(age * 0.6f) * Mth.sin(age * 0.23f);
            float k = Mth.clamp(0.50f + p * 0.05f, 0f, 1f) * fl;
            // A non-negative break time adds a grey pulse between 0.33 and 0.55 over the current
            // skin.
            float bt = e.breakTime(pt);
            if (bt >= 0f) {
                float cr = 0.6f + 0.4f * Mth.sin(bt * 2.9f);
                int wc = ARGB.colorFromFloat(1f, cr * 0.55f, cr * 0.55f, cr * 0.55f);
                eyes(out, pose, st, skin(p), wc);
            }
            int c = Phase.COLOR[Phase.idx(p)];
            // Each channel is blended 35 percent toward the phase colour from white: channel 0
            // gives 0.65 and 255 gives 1.0, a pale tint.
            float r = Mth.lerp(0.35f, 1f, (c >> 16 & 0xFF) / 255f);
            float g = Mth.lerp(0.35f, 1f, (c >> 8 & 0xFF) / 255f);
            float b = Mth.lerp(0.35f, 1f, (c & 0xFF) / 255f);
            // Phase 1 and below use the base glow texture tinted with the phase colour; higher
            // phases use their own glow skin in grey capped at 1.
            if (p <= 1) {
                int col = ARGB.colorFromFloat(1f, r * k, g * k, b * k);
                eyes(out, pose, st, GLOW, col);
            } else {
                float kk = Math.min(1f, k * 1.15f);
                eyes(out, pose, st, skinGlow(p), ARGB.colorFromFloat(1f, kk, kk, kk));
            }
            int to = Change.target(e);
            float since = Change.since(e, pt);
            // During the 60 units before a change to a target phase above 1, the target's glow
            // fades in with the gather value, and in the last 10 units the skin is tinted with the
            // target colour plus 0.3: since -5 gives smooth(0.5).
            if (to > 1 && since < 0f && since > -60f) {
                float gg = Change.gather(e, pt);
                float fl2 = 0.55f + 0.45f * Mth.sin(age * 1.7f) * Mth.sin(age * 0.53f + 1f);
                float kc = Math.min(1f, (0.20f + 0.95f * gg) * fl2);
                eyes(out, pose, st, skinGlow(to), ARGB.colorFromFloat(1f, kc, kc, kc));
                float all = Kd.smooth((since + 10f) / 10f);
                if (all > 0f) {
                    int tc = Phase.COLOR[Phase.idx(to)];
                    eyes(out, pose, st, skin(p), ARGB.colorFromFloat(1f,
                            Math.min(1f, (tc >> 16 & 0xFF) / 255f * all + 0.30f * all),
                            Math.min(1f, (tc >> 8 & 0xFF) / 255f * all + 0.30f * all),
                            Math.min(1f, (tc & 0xFF) / 255f * all + 0.30f * all)));
                }
            } else if (to == p && since >= 0f && since < 16f) {
                // Just after the change into the current phase, a white flash fades over 16 units:
                // since 4 gives 0.75.
                float fk = 1f - since / 16f;
                eyes(out, pose, st, skin(p), ARGB.colorFromFloat(1f, fk, fk, fk));
            }
            // Energised bodies get a pale blue pulse; otherwise phases 5 and up add a
            // phase-coloured tint of (p - 4) times 0.035, so phase 9 gives 0.175 times fl.
            if (en) {
                float w = 0.45f + 0.15f * Mth.sin(age * 0.2f);
                int cc = ARGB.colorFromFloat(1f, 0.45f * w, 0.80f * w, 1.00f * w);
                eyes(out, pose, st, skin(p), cc);
            } else if (p >= 5) {
                float w = (p - 4) * 0.035f * fl;
                int cc = ARGB.colorFromFloat(1f, (c >> 16 & 0xFF) / 255f * w, (c >> 8 & 0xFF) / 255f * w, (c & 0xFF) / 255f * w);
                eyes(out, pose, st, skin(p), cc);
            }

        }
    }

}
