/*
 * Draws the hazard kinds that render picks by kind(): 0 is a turning flame column with smoke and a
 * ground glow, 1 a black hole, 2 a dark translucent copy of the Kazanov model with glowing eyes, 3
 * a bright star with a pulsing ring. All geometry is built in the entity's pose matrix, using the
 * camera's left and up vectors for the boards. blackHole lays the black hole's layers out in a
 * fixed back-to-front order and calls disc twice, once for the far half of the accretion disc and
 * once for the near half.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KzHazard;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Опасности: столб огня, чёрная дыра, призрак и яркая звезда.
 */
public class HazardRenderer extends KzEntityRenderer<KzHazard> {
    /**
     * Used only for kind 2 and baked from the Kazanov renderer's layer; shadowPose sets its pose
     * each frame before drawing.
     */
    private final KazanovModel ghost;

    public HazardRenderer(EntityRendererProvider.Context c) {
        super(c);
        // модель Казанова для призрака
        ghost = new KazanovModel(c.bakeLayer(KazanovRenderer.LAYER));
    }

    static final Identifier DISK = AosoKazanov.id("textures/space/disk.png");
    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier SWIRL = AosoKazanov.id("textures/fx/swirl.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier SMOKE = AosoKazanov.id("textures/fx/smoke.png");

    // чёрная дыра: диск, тень горизонта, фотонное кольцо, струи и падающие искры
    static void blackHole(KzHazard e, float pt, KzBuf buf, Matrix4f m, float age, float fade, Vec3 left, Vec3 up,
                          Camera cam) {
        // grow combines age / 20 with the life fade; at or below 0.01 nothing is drawn.
        float grow = Kd.smooth(age / 20f) * fade;
        if (grow <= 0.01f) {
            return;
        }
        // Shadow radius is 2.6 + 0.05 * radius when radius is positive, else 7, times grow.
        // Example: radius 40 gives 4.6 at full grow; every other size below is a multiple of core.
        double core = (e.radius() > 0f ? 2.6 + e.radius() * 0.05 : 7.0) * grow;
        // eye is the camera position relative to the hazard; if the camera sits at the centre, vd
        // falls back to +Z so nothing is normalized from zero length.
        Vec3 eye = cam.position().subtract(e.getPosition(pt));
        Vec3 vd = eye.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : eye.normalize();
        // ось диска медленно прецессирует
        double lean = 0.22 + 0.05 * Math.sin(age * 0.010);
        Vec3 nrm = new Vec3(Math.sin(lean) * Math.cos(age * 0.004), Math.cos(lean), Math.sin(lean) * Math.sin(age * 0.004))
                .normalize();
        Vec3[] ax = Kd.across(nrm);

        // 1) дальняя половина аккреционного диска
        double r0 = core * 1.55, r1 = core * 6.5;
        int seg = Qual.seg(96);
        int rings = Qual.low() ? 3 : (Qual.reduced() ? 4 : 6);
        disc(buf, m, nrm, ax, eye, r0, r1, seg, rings, age, grow, false);

        // 2) тень горизонта
        VertexConsumer g = buf.getBuffer(KzTypes.texVeil(GLOW));
        Kd.board(g, m, Vec3.ZERO, core * 1.65, left, up, 0, 0, 0, 1, 1,
                new float[]{0f, 0f, 0f, 1f * grow});
        VertexConsumer sv = buf.getBuffer(KzTypes.VEIL);
        Kd.disc(sv, m, Vec3.ZERO, core, 48, new float[]{0f, 0f, 0f, grow}, new float[]{0f, 0f, 0f, grow});
        // линзированный диск вокруг тени, в плоскости экрана
        Vec3 np = nrm.subtract(vd.scale(nrm.dot(vd)));
        np = np.lengthSqr() < 1e-6 ? up : np.normalize();
        Vec3 sx = np.cross(vd).normalize();
        VertexConsumer hv = buf.getBuffer(KzTypes.texGlow(DISK));
        int hs = Qual.seg(72);
        for (int i = 0; i < hs; i++) {
            double t0 = Math.PI * 2 * i / hs, t1 = Math.PI * 2 * (i + 1) / hs;
            Vec3 d0 = np.scale(Math.cos(t0)).add(sx.scale(Math.sin(t0)));
            Vec3 d1 = np.scale(Math.cos(t1)).add(sx.scale(Math.sin(t1)));
            // Weight |cos t|^1.4 * 0.85 + 0.15 is 1.0 along np and 0.15 along sx, so the lensed
            // band is brightest where the projected disc axis crosses it.
            float w0 = (float) Math.pow(Math.abs(Math.cos(t0)), 1.4) * 0.85f + 0.15f;
            float w1 = (float) Math.pow(Math.abs(Math.cos(t1)), 1.4) * 0.85f + 0.15f;
            // u shifts with age so the texture turns around the shadow; alpha falls from 0.95 *
            // grow * w at 1.04 core to 0 at 2.0 core.
            float u0 = (float) (t0 / (2 * Math.PI)) - age * 0.010f;
            float u1 = (float) (t1 / (2 * Math.PI)) - age * 0.010f;
            double a0 = core * 1.04, a1 = core * 2.0;
            Kd.vt(hv, m, d0.scale(a0), u0, 0.02f, new float[]{1, 1, 1, 0.95f * grow * w0});
            Kd.vt(hv, m, d1.scale(a0), u1, 0.02f, new float[]{1, 1, 1, 0.95f * grow * w1});
            Kd.vt(hv, m, d1.scale(a1), u1, 0.75f, new float[]{1, 1, 1, 0f});
            Kd.vt(hv, m, d0.scale(a1), u0, 0.75f, new float[]{1, 1, 1, 0f});
        }

        // 3) фотонное кольцо
        VertexConsumer gl = buf.getBuffer(KzTypes.GLOW);
        Kd.ring3(gl, m, Vec3.ZERO, sx, np, core * 1.00, core * 1.06, 72,
                Kd.rgb(0xFFFFFF, 0f), Kd.rgb(0xFFF4E0, 0.95f * grow));
        Kd.ring3(gl, m, Vec3.ZERO, sx, np, core * 1.06, core * 1.30, 72,
                Kd.rgb(0xFFE0B0, 0.60f * grow), Kd.rgb(0xFF9040, 0f));

        // 4) слабое внешнее кольцо
        Kd.ring3(gl, m, Vec3.ZERO, sx, np, core * 2.5, core * 2.7, 72,
                Kd.rgb(0xBFD8FF, 0f), Kd.rgb(0xBFD8FF, 0.16f * grow));
        Kd.ring3(gl, m, Vec3.ZERO, sx, np, core * 2.7, core * 2.9, 72,
                Kd.rgb(0xBFD8FF, 0.16f * grow), Kd.rgb(0xBFD8FF, 0f));
        // струи по оси
        for (int sg = -1; sg <= 1; sg += 2) {
            Vec3 a = nrm.scale(sg * core * 1.2);
            Vec3 z = nrm.scale(sg * core * 18.0);
            PulsarFx.band(gl, m, eye, a, z, core * 0.25, core * 0.90, Kd.rgb(0xDDEBFF, 0.55f * grow),
                    Kd.rgb(0x8AB0FF, 0f));
            PulsarFx.band(gl, m, eye, a, z.scale(0.6), core * 0.08, core * 0.25, Kd.rgb(0xFFFFFF, 0.80f * grow),
                    Kd.rgb(0xBFD8FF, 0f));
        }
        // 5) ближняя половина диска поверх тени
        disc(buf, m, nrm, ax, eye, r0, r1, seg, rings, age, grow, true);

        // 6) искры, падающие по спирали внутрь
        VertexConsumer st = buf.getBuffer(KzTypes.texGlow(GLOW));
        int nst = Qual.n(48);
        for (int i = 0; i < nst; i++) {
            float h0 = Aura.hash(i, 71), h1 = Aura.hash(i, 72);
            // Each spark runs ph through 0..1 at a rate set by h0, starting at h1. rr follows ph
            // squared from 11 to 1.3 core, so sparks speed up as they fall in, and the angle gains
            // up to 14 rad of winding.
            float ph = (age * (0.006f + 0.006f * h0) + h1) % 1f;
            double rr = Mth.lerp(ph * ph, core * 11.0, core * 1.3); // по спирали внутрь (гравитация)
            double an = h1 * Math.PI * 2 + ph * ph * 14f;
            Vec3 q = ax[0].scale(Math.cos(an) * rr).add(ax[1].scale(Math.sin(an) * rr))
                    .add(nrm.scale((h0 - 0.5) * core * 0.4 * (1 - ph)));
            // sin(ph * pi) is 0 at both ends of the cycle, so the wrap from 1 back to 0 is unseen;
            // the off-plane offset and the size both shrink as ph nears 1.
            float al = Mth.sin(ph * (float) Math.PI) * 0.8f * grow;
            Kd.board(st, m, q, core * (0.12 + 0.12 * (1 - ph)), left, up, 0, 0, 0, 1, 1,
                    Kd.mixc(Kd.rgb(0xFF8A40, al), Kd.rgb(0xFFF0D0, al), ph));
        }
    }

    // половина аккреционного диска: near — ближняя к камере, иначе дальняя
    static void disc(KzBuf buf, Matrix4f m, Vec3 nrm, Vec3[] ax, Vec3 eye,
            double r0, double r1, int seg, int rings, float age, float grow, boolean near) {
        // свечение у внутреннего края диска
        VertexConsumer hg = buf.getBuffer(KzTypes.GLOW);
        // Inner-edge glow runs from r0 to 2.2 r0; a segment is near when the sum of its edge
        // directions has a positive dot with eye.
        int hs = Qual.seg(72);
        for (int i = 0; i < hs; i++) {
            double t0 = Math.PI * 2 * i / hs, t1 = Math.PI * 2 * (i + 1) / hs;
            Vec3 e0 = ax[0].scale(Math.cos(t0)).add(ax[1].scale(Math.sin(t0)));
            Vec3 e1 = ax[0].scale(Math.cos(t1)).add(ax[1].scale(Math.sin(t1)));
            if ((e0.add(e1)).dot(eye) > 0 != near) {
                continue; // дальнюю рисуем первой, ближнюю — после тени
            }
            float[] ci = Kd.rgb(0xFFF0D8, 0.75f * grow), co = Kd.rgb(0xFF8A30, 0);
            Kd.v(hg, m, e0.scale(r0), ci);
            Kd.v(hg, m, e1.scale(r0), ci);
            Kd.v(hg, m, e1.scale(r0 * 2.2), co);
            Kd.v(hg, m, e0.scale(r0 * 2.2), co);
        }
        VertexConsumer dv = buf.getBuffer(KzTypes.texGlow(DISK));
        for (int j = 0; j < rings; j++) {
            // Rings split r0..r1 evenly, and v runs 0..1 across the full width so one texture
            // spans the disc.
            double ra = Mth.lerp((double) j / rings, r0, r1), rb = Mth.lerp((double) (j + 1) / rings, r0, r1);
            float va = (float) j / rings, vb = (float) (j + 1) / rings;
            // Scroll speed falls as (r/r0)^-1.5, so inner rings turn faster: 0.9 at r0 and 0.9 / 8
            // = 0.1125 at 4 r0.
            float spA = (float) (0.9 / Math.pow(ra / r0, 1.5)), spB = (float) (0.9 / Math.pow(rb / r0, 1.5));
            for (int i = 0; i < seg; i++) {
                double t0 = Math.PI * 2 * i / seg, t1 = Math.PI * 2 * (i + 1) / seg;
                Vec3 e0 = ax[0].scale(Math.cos(t0)).add(ax[1].scale(Math.sin(t0)));
                Vec3 e1 = ax[0].scale(Math.cos(t1)).add(ax[1].scale(Math.sin(t1)));
                // ближний/дальний сегмент по его средней точке
                Vec3 mid = e0.add(e1).scale(0.5 * (ra + rb) * 0.5);
                boolean isNear = mid.dot(eye) > 0;
                if (isNear != near) {
                    continue;
                }
                Vec3[] q = {e0.scale(ra), e1.scale(ra), e1.scale(rb), e0.scale(rb)};
                double[] tt = {t0, t1, t1, t0};
                float[] vv = {va, va, vb, vb};
                float[] sp = {spA, spA, spB, spB};
                for (int k = 0; k < 4; k++) {
                    // tan is the orbit direction at the vertex. beam is 1 + 0.75 times the cosine
                    // between tan and the direction to the camera: 1.75 where gas moves toward the
                    // viewer and 0.25 where it moves away. Colour channels are capped at 1 with a
                    // warm tint, and alpha at 1.4 * grow * b.
                    Vec3 tan = nrm.cross(q[k]).normalize();
                    Vec3 to = eye.subtract(q[k]);
                    double beam = 1 + 0.75 * tan.dot(to.lengthSqr() < 1e-6 ? tan : to.normalize());
                    float b = (float) Mth.clamp(beam, 0.25, 1.75);
                    float u = (float) (tt[k] / (2 * Math.PI)) - age * 0.010f * sp[k];
                    Kd.vt(dv, m, q[k], u, vv[k], new float[]{
                            Math.min(1, b), Math.min(1, b * 0.92f), Math.min(1, b * 0.85f), Math.min(1, 1.4f * grow * b)});
                }
            }
        }
    }

    @Override
    protected void render(KzHazard e, float pt, PoseStack ps, KzBuf buf, int light) {
        if (SpaceView.on() || Prof.off(64)) {
            return;
        }
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 left = new Vec3(cam.leftVector());
        Vec3 up = new Vec3(cam.upVector());
        // Adding the partial tick makes every age-driven motion move smoothly between ticks.
        float age = e.tickCount + pt;
        float R = e.radius();
        float life = e.life();
        // появление/гашение — мягко (у чёрной дыры ещё свой рост)
        float fade = Kd.life(age, life, 8f, 12f);
        Matrix4f m = ps.last().pose();
        switch (e.kind()) {
            case 0 -> {
                int c = e.color();
                VertexConsumer fl = buf.getBuffer(KzTypes.texGlow(FLAME));
                // Flame column has 16 levels over a height of 18. Radius is R * (0.35 + 1.5 *
                // (lv/16)^1.4), about 0.35 R at the base and 1.72 R on the top level. Each level
                // has 7 + lv/2 quads, from 7 up to 14.
                int levels = 16;
                double H = 18;
                for (int lv = 0; lv < levels; lv++) {
                    double y = H * lv / levels;
                    double rx = R * (0.35 + 1.5 * Math.pow((double) lv / levels, 1.4));
                    int n = 7 + lv / 2;
                    for (int i = 0; i < n; i++) {
                        // Higher levels turn more slowly (0.35 - 0.008 * lv per tick), and each
                        // level is shifted by 0.5 rad so the tongues don't line up.
                        double ax = Math.PI * 2 * i / n + age * (0.35 - lv * 0.008) + lv * 0.5;
                        Vec3 p = new Vec3(Math.cos(ax) * rx, y, Math.sin(ax) * rx);
                        // Each quad lies along the circle's tangent, 2 * (0.7 rx + 0.6) wide and
                        // 2.2 level steps (2.475) tall, so neighbouring levels overlap.
                        Vec3 t = new Vec3(-Math.sin(ax), 0, Math.cos(ax)).scale(rx * 0.7 + 0.6);
                        double h = H / levels * 2.2;
                        // Frame 0..7 picks one of eight horizontal strips of the flame texture (v
                        // from f/8 to (f+1)/8). It advances about every 1.4 ticks and is staggered
                        // by i and lv.
                        int f = (int) (age * 0.7f + i + lv) % 8;
                        Kd.tquad(fl, m, p.subtract(t), p.add(t), p.add(t).add(0, h, 0), p.subtract(t).add(0, h, 0),
                                0, f / 8f, 1, (f + 1) / 8f, Kd.rgb(c, 0.55f * fade));
                    }
                }
                // дым над пламенем
                VertexConsumer sm = buf.getBuffer(KzTypes.texVeil(SMOKE));
                for (int i = 0; i < 6; i++) {
                    double ax = i * 1.05 + age * 0.05;
                    // Six smoke boards sit on a 1.4 R circle, rising from H + 1 in 0.6 steps and
                    // drifting round at 0.05 rad per tick.
                    Kd.board(sm, m, new Vec3(Math.cos(ax) * R * 1.4, H + 1 + i * 0.6, Math.sin(ax) * R * 1.4),
                            R * 1.4, left, up, i + age * 0.02f, 0, 0, 1, 1, new float[]{0.10f, 0.03f, 0.03f, 0.55f * fade});
                }
                // отсвет на земле
                VertexConsumer g = buf.getBuffer(KzTypes.texGlow(GLOW));
                // Ground glow is a 4R square at y 0.1, tinted with the hazard colour.
                Kd.tquad(g, m, new Vec3(-R * 2, 0.1, -R * 2), new Vec3(R * 2, 0.1, -R * 2), new Vec3(R * 2, 0.1, R * 2),
                        new Vec3(-R * 2, 0.1, R * 2), 0, 0, 1, 1, Kd.rgb(c, 0.5f * fade));
            }
            case 1 -> {
                blackHole(e, pt, buf, m, age, fade, left, up, cam);
            }
            case 2 -> {
                // призрак: полупрозрачная тёмная копия модели со светящимися глазами
                ps.pushPose();
                // m was taken before pushPose, so only the model gets this rotation and scale; the
                // halo board after popPose is drawn without them.
                ps.rotate(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, e.yRotO, e.getYRot())));
                float s = 1.5f;
                // Scaling X and Y by -1.5 mirrors both and enlarges the model 1.5 times;
                // translating by -1.501 in that flipped frame raises it about 2.25.
                ps.scale(-s, -s, s);
                ps.translate(0, -1.501, 0);
                ghost.shadowPose(age);
                float a = 0.65f * fade;
                // Same pose drawn twice: a dark purple translucent body at alpha 0.65 * fade, then
                // the eye layer, whose colour rather than alpha carries the fade. 0xF000F0 is full
                // block and sky light.
                ghost.renderToBuffer(ps, buf.getBuffer(KzTypes.entityTranslucent(KazanovRenderer.TEX)), 0xF000F0, OverlayTexture.NO_OVERLAY,
                        ARGB.colorFromFloat(a, 0.12f, 0.05f, 0.20f));
                ghost.renderToBuffer(ps, buf.getBuffer(KzTypes.eyes(KazanovRenderer.GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY,
                        ARGB.colorFromFloat(1f, 0.65f * fade, 0.30f * fade, 1f * fade));
                ps.popPose();
                VertexConsumer g = buf.getBuffer(KzTypes.texGlow(GLOW));
                Kd.board(g, m, new Vec3(0, 1.4, 0), 2.0, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xA64CFF, 0.35f * fade));
            }
            case 3 -> {
                // яркая звезда: ядро, лучи и пульсирующее кольцо
                double r = R;
                VertexConsumer g = buf.getBuffer(KzTypes.texGlow(GLOW));
                // Three nested glow boards, 3, 1.6 and 0.8 R, run from warm orange to white at the
                // core.
                Kd.board(g, m, Vec3.ZERO, r * 3, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xFFC060, 0.60f));
                Kd.board(g, m, Vec3.ZERO, r * 1.6, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xFFF4D0, 0.95f));
                Kd.board(g, m, Vec3.ZERO, r * 0.8, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 1.0f));
                VertexConsumer st = buf.getBuffer(KzTypes.texGlow(STAR));
                // The two star layers get age terms of opposite sign and different rate (0.03 and
                // -0.045), so they never move in step.
                Kd.board(st, m, Vec3.ZERO, r * 4, left, up, age * 0.03f, 0, 0, 1, 1, Kd.rgb(0xFFE8B0, 0.8f));
                Kd.board(st, m, Vec3.ZERO, r * 3, left, up, -age * 0.045f + 0.4f, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.6f));
                VertexConsumer gl = buf.getBuffer(KzTypes.GLOW);
                // pulse runs 0..1 at 0.6 rad per tick, so the ring's outer edge swings between 2.2
                // R and 2.6 R.
                float pulse = 0.5f + 0.5f * Mth.sin(age * 0.6f);
                Kd.ring3(gl, m, Vec3.ZERO, left, up, r * 1.8, r * (2.2 + pulse * 0.4), 48, Kd.rgb(0xFFE080, 0.6f), Kd.rgb(0xFFE080, 0f));
            }
            default -> {
            }
        }

    }
}
