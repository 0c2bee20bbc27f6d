package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * A glowing, translucent double of the boss, drawn from a shared model instance that follows the
 * boss's own posed model with a per-entity lag. It fades in while the boss is in phases 6-10 outside
 * of scenes and breaks, and fades out (sinking) otherwise.
 */
public final class Avatar {
    /** Texture worn by the double. */
    static final Identifier SPIRIT = AosoKazanov.id("textures/entity/kazanov_spirit.png");

    /** One model instance shared by every boss; it is re-posed per entity from that entity's smoothed state. */
    private static KazanovModel model;
    /**
     * Weak keys let a boss's smoothing state go once the entity itself is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap<KazanovEntity, St> STATE = new WeakHashMap<>();

    /** Per-boss smoothed pose, timing, and visibility. */
    private static final class St {
        float[] rot;
        /**
         * NaN marks "never drawn", so the first frame eases by a dt of zero instead of jumping.
         */
        float lastAge = Float.NaN;
        float shown;
        float drop, pitch, yaw, roll, flip, spin, fwd, side;
    }

    private Avatar() {
    }

    /** How much the double is scaled above the boss's {@link Phase#SCALE} at the given phase. */
    static float size(int phase) {
        // Every phase not listed here, including phases below 6, uses the largest size, 3.2.
        return switch (phase) {
            case 6 -> 2.2f;
            case 7 -> 2.5f;
            case 8 -> 2.7f;
            case 9 -> 2.95f;
            default -> 3.2f;
        };
    }

    /**
     * Draw the double for {@code e}. {@code src} is the boss's own already-posed model; the double copies
     * and smooths its pose, then draws it at its size and opacity with a chain coil on each hand.
     */
    public static void draw(KazanovEntity e, KazanovModel src, float pt, PoseStack pose, KzBuf buf) {
        int phase = KazanovRenderer.shownPhase(e, pt);
        float age = e.tickCount + pt;
        St st = STATE.computeIfAbsent(e, k -> new St());
        // Elapsed ticks are clamped to 0-5, so a long pause or a tick count that goes backwards
        // can't snap the fade or pose.
        float dt = Float.isNaN(st.lastAge) ? 0f : Mth.clamp(age - st.lastAge, 0f, 5f);
        st.lastAge = age;

        // Fade toward visible only in phases 6-10, outside scenes and not during a break.
        boolean want = phase >= 6 && phase <= 10 && e.sceneId() <= 0 && e.breakTime(pt) < 0;
        // Eases 3.5% of the remaining gap per tick. For example, one tick from hidden gives 0.035.
        // The min keeps large dt from overshooting past the target.
        st.shown += ((want ? 1f : 0f) - st.shown) * Math.min(1f, dt * 0.035f);
        // While hidden, the smoothed pose is not updated, so on reappearing it eases from where it
        // was left.
        if (st.shown < 0.01f) return;

        // Baked lazily on the first draw, since it needs the client's entity model set.
        if (model == null)
            model = new KazanovModel(Minecraft.getInstance().getEntityModels().bakeLayer(KazanovRenderer.LAYER));
        KazanovModel m = model;
        ModelPart[] sp = src.parts();
        ModelPart[] dp = m.parts();

        // Each part's pose is kept as six floats; on first use (or a part count change) it is seeded
        // directly from the boss's current pose.
        if (st.rot == null || st.rot.length != sp.length * 6) {
            st.rot = new float[sp.length * 6];
            for (int i = 0; i < sp.length; i++) store(st.rot, i, sp[i]);
            st.drop = src.rootDrop;
            st.pitch = src.rootPitch;
            st.yaw = src.rootYaw;
            st.roll = src.rootRoll;
            st.flip = src.rootFlip;
            st.spin = src.rootSpin;
            st.fwd = src.rootFwd;
            st.side = src.rootSide;
        }
        // Easing factor: later phases follow the boss more slowly.
        float alpha = 1f - (float) Math.exp(-dt * (0.42f - 0.03f * (phase - 6)));
        for (int i = 0; i < sp.length; i++) {
            int j = i * 6;
            st.rot[j] += (sp[i].xRot - st.rot[j]) * alpha;
            st.rot[j + 1] += (sp[i].yRot - st.rot[j + 1]) * alpha;
            st.rot[j + 2] += (sp[i].zRot - st.rot[j + 2]) * alpha;
            st.rot[j + 3] += (sp[i].x - st.rot[j + 3]) * alpha;
            st.rot[j + 4] += (sp[i].y - st.rot[j + 4]) * alpha;
            st.rot[j + 5] += (sp[i].z - st.rot[j + 5]) * alpha;
            dp[i].xRot = st.rot[j];
            dp[i].yRot = st.rot[j + 1];
            dp[i].zRot = st.rot[j + 2];
            dp[i].x = st.rot[j + 3];
            dp[i].y = st.rot[j + 4];
            dp[i].z = st.rot[j + 5];
        }
        st.drop += (src.rootDrop - st.drop) * alpha;
        st.pitch += (src.rootPitch - st.pitch) * alpha;
        st.yaw += (src.rootYaw - st.yaw) * alpha;
        st.roll += (src.rootRoll - st.roll) * alpha;
        st.fwd += (src.rootFwd - st.fwd) * alpha;
        st.side += (src.rootSide - st.side) * alpha;
        // Flip and spin ease along the shortest arc (the delta is wrapped before it is applied).
        st.flip += Mth.wrapDegrees((src.rootFlip - st.flip) * (180f / (float) Math.PI)) * ((float) Math.PI / 180f) * alpha;
        st.spin += Mth.wrapDegrees((src.rootSpin - st.spin) * (180f / (float) Math.PI)) * ((float) Math.PI / 180f) * alpha;

        // Head and body from phase 7, legs from phase 8; arms always; the hat never.
        boolean ridge = phase >= 7;
        m.head.visible = ridge;
        m.body.visible = ridge;
        m.rightLeg.visible = phase >= 8;
        m.leftLeg.visible = phase >= 8;
        m.rightArm.visible = true;
        m.leftArm.visible = true;
        m.hat.visible = false;

        float pw = Phase.SCALE[Phase.idx(phase)];
        // Total rendered size: the boss's scale times this phase's extra size.
        float top = pw * size(phase);
        // Vertical placement of the feet, depending on whether the upper body is shown.
        float baseY = ridge
                ? 1.1f * pw - 1.05f * top
                : 1.5f * pw + 0.9f - 1.375f * top;
        // The double sinks as it fades out.
        baseY -= (1f - st.shown) * 0.5f * top;

        float yaw = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        int c = Phase.COLOR[Phase.idx(phase)];
        // Unpacks 0xRRGGBB into 0-1 channels.
        float cr = ((c >> 16) & 0xFF) / 255f, cg = ((c >> 8) & 0xFF) / 255f, cb = (c & 0xFF) / 255f;
        // Slow flicker of the glow pass.
        float flick = 0.82f + 0.18f * Mth.sin(age * 0.37f) * Mth.sin(age * 0.11f);

        pose.pushPose();
        pose.rotate(Axis.YP.rotationDegrees(180f - yaw));
        // Root transforms copied (smoothed) from the boss's model.
        if (st.yaw != 0f) pose.rotate(Axis.YP.rotation(-st.yaw));
        if (st.pitch != 0f) pose.rotate(Axis.XP.rotation(st.pitch));
        if (st.roll != 0f) pose.rotate(Axis.ZP.rotation(st.roll));
        if (st.drop != 0f) pose.translate(0f, -(st.drop / 16f) * pw, 0f);
        if (st.fwd != 0f || st.side != 0f) pose.translate(-(st.side / 16f) * pw, 0f, -(st.fwd / 16f) * pw);
        if (st.spin != 0f) pose.rotate(Axis.YP.rotation(st.spin));
        // The flip pivots about a point pw above the root.
        if (st.flip != 0f) {
            pose.translate(0f, pw, 0f);
            pose.rotate(Axis.XP.rotation(-(float) (st.flip)));
            pose.translate(0f, -pw, 0f);
        }
        pose.translate(0f, baseY, 0.35f * pw);
        // Negative x/y scale flips model space into world space. The shift that follows puts the
        // model's feet at the origin, as vanilla living-entity rendering does.
        pose.scale(-top, -top, top);
        pose.translate(0f, -1.501f, 0f);

        // Packed full-bright light, block 15 and sky 15, so the double ignores world lighting.
        int light = 15728880;
        var eng = buf.getBuffer(KzTypes.entityTranslucent(SPIRIT));
        // Translucent body pass, then the glowing eyes pass, then a chain coil at each hand.
        m.renderToBuffer(pose, eng, light, OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(
                0.30f * st.shown, cr * 0.7f + 0.12f, cg * 0.7f + 0.12f, cb * 0.7f + 0.12f));
        float k = 0.85f * st.shown * flick;
        var eyes = buf.getBuffer(KzTypes.eyes(SPIRIT));
        m.renderToBuffer(pose, eyes, light, OverlayTexture.NO_OVERLAY,
                ARGB.colorFromFloat(1f, Math.min(1f, cr * k + 0.08f * k),
                        Math.min(1f, cg * k + 0.08f * k),
                        Math.min(1f, cb * k + 0.08f * k)));

        for (int i = 0; i < 2; i++) {
            boolean right = i == 0;
            // Each hand gets its own push/pop so one hand's transform never leaks into the other
            // coil.
            pose.pushPose();
            m.hand(pose, right);
            ChainArt.coil(buf, pose, right, ChainArt.style(phase), age);
            pose.popPose();
        }
        pose.popPose();

        // Restore the part visibility changed above.
        m.head.visible = true;
        m.body.visible = true;
        m.rightLeg.visible = true;
        m.leftLeg.visible = true;
    }

    /** Store one rig part's pose as its six floats. */
    private static void store(float[] a, int i, ModelPart p) {
        // Layout per part: xRot, yRot, zRot, x, y, z starting at i*6.
        int j = i * 6;
        a[j] = p.xRot;
        a[j + 1] = p.yRot;
        a[j + 2] = p.zRot;
        a[j + 3] = p.x;
        a[j + 4] = p.y;
        a[j + 5] = p.z;
    }

}
