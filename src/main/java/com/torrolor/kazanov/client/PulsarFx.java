/*
 * Draws the pulsar core of a KazanovEntity around a centre at 0.64 of its height, but only while
 * form() exceeds 0.001. form, spinRate and spin turn the scene clock (scene 10) or phase 10 into a
 * strength, a spin amount and a spin angle. draw builds every layer in entity-local space relative
 * to the camera eye: the two jets, field loops, rings, sparks, pulse wave, nebula, the end-on
 * flash, the neutron star and the core glows. band and tband make quads that face the camera.
 * Qual's quality level sets the segment and piece counts, and the static lastPulse is shared by
 * all entities to throttle screen flashes.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Ядро-пульсар Казанова: две струи вдоль оси, силовые петли, экваториальные кольца, туманность и нейтронная звезда.
 */
public final class PulsarFx {

    private PulsarFx() {}

    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    /**
     * Time of the last screen flash. It starts at -100 so the first flash is never held back.
     */
    private static float lastPulse = -100f;
    /**
     * One shared pose object, overwritten on every draw call just before the neutron star is
     * drawn.
     */
    private static final Orb.Pose NS_POSE = new Orb.Pose();

    /**
     * Smoothstep over a clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5, and the slope is zero
     * at both ends.
     */
    static float ease(float s) {
        s = Mth.clamp(s, 0f, 1f);
        return s * s * (3f - 2f * s);
    }

    /** Сила формы 0..1: в сцене 10 нарастает после ~58 тика. */
    public static float form(KazanovEntity k, float pt) {
        int sc = k.sceneId();
        // Ramps over 30 ticks starting at tick 58. For example, scene time 73 gives ease(0.5) =
        // 0.5.
        if (sc == 10) return ease((k.sceneTime(pt) - 58f) / 30f);
        // Any other scene hides the form. Without a scene, only phase 10 shows it at full
        // strength.
        if (sc > 0) return 0f;
        return k.phase() == 10 ? 1f : 0f;
    }

    /** Насколько сильно закручена форма 0..1: в сцене 10 после ~96 тика. */
    static float spinRate(KazanovEntity k, float pt) {
        int sc = k.sceneId();
        // Ramps over 100 ticks from tick 96. Outside scene 10 it is the same as form.
        if (sc == 10) return ease((k.sceneTime(pt) - 96f) / 100f);
        return form(k, pt);
    }

    /** Накопленный угол собственного вращения формы, в градусах. */
    public static float spin(KazanovEntity k, float pt) {
        int sc = k.sceneId();
        if (sc == 10) {
            float st = k.sceneTime(pt);
            if (st < 96f) return 0f;
            float g = 26f, o = 196f;
            float t = Math.min(st, o) - 96f;
            // The angle grows quadratically for 100 ticks, so the rate 0.26·t reaches exactly g =
            // 26°/tick at t = 100 and carries on without a jump. For example, st = 150 gives
            // 26·54²/200 ≈ 379°, which wraps to 19°.
            float ang = g * t * t / 200f;
            if (st > o) ang += g * (st - o);
            return ang % 360f;
        }
        if (form(k, pt) <= 0f) return 0f;
        // Outside the scene the form turns at a steady 11° per tick, but only while it is visible.
        return ((k.tickCount + pt) * 11f) % 360f;
    }

    /** Рисует ядро-пульсар вокруг центра на 0.64 высоты сущности. */
    public static void draw(KazanovEntity k, float pt, PoseStack ps, KzBuf buf) {
        float f = form(k, pt);
        if (f <= 0.001f) return;
        float u = Phase.SCALE[Phase.idx(10)];
        double ctr = k.getBbHeight() * 0.64;
        float t = k.tickCount + pt;
        Matrix4f pose = ps.last().pose();
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 left = new Vec3(cam.leftVector());
        Vec3 up = new Vec3(cam.upVector());
        // Camera position relative to the entity origin, so all geometry below is built in the
        // same entity-local frame as the pose.
        Vec3 eye = cam.position().subtract(k.getPosition(pt)); // мировой → сущность-локальный
        Vec3 ax = k.axO.lerp(k.axN, pt);
        // A near-zero interpolated axis would make normalize() fail, so it falls back to straight
        // up.
        ax = ax.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : ax.normalize();
        Vec3[] ah = Kd.across(ax);
        Vec3 e1 = ah[0], e2 = ah[1];
        Vec3 C = new Vec3(0, ctr, 0);

        long bt = k.level().getGameTime();
        // Beat phase from 0 to 1 over 16 game ticks. pul decays as exp(-6·beat): 1 at the beat,
        // about 0.05 halfway through.
        float beat = ((bt % 16) + pt) / 16f;
        float pul = (float) Math.exp(-beat * 6.0);

        float lR = spinRate(k, pt);
        double fan = Math.toRadians(spin(k, pt));
        var VC = buf.getBuffer(KzTypes.GLOW);
        // Jet power. The jets, the textured layer, the end-on flash and the travelling blobs are
        // skipped when it is 0.01 or below.
        float bo = k.pulsarPower();
        // Две струи вдоль оси: широкое гало, цветное ядро и белая сердцевина, расширяются к концу.
        if (bo > 0.01F) {
            // Jet length in blocks, so power 0.5 gives 100.
            double yL = 200.0 * bo;

            for (int s0 = -1; s0 <= 1; s0 += 2) {
                Vec3 dIr = ax.scale(s0);
                Vec3 bIr = C.add(dIr.scale(0.45 * u));
                int segs = Qual.low() ? 7 : Qual.reduced() ? 10 : 14;

                for (int i = 0; i < segs; i++) {
                    // The exponent 1.7 packs segments near the core. With 14 segments, the first
                    // ends at about 0.011 of the length and the last starts at about 0.88.
                    double q0 = Math.pow(i / (double)segs, 1.7);
                    double q1 = Math.pow((i+1) / (double)segs, 1.7);
                    Vec3 p0 = bIr.add(dIr.scale(yL * q0));
                    Vec3 p1 = bIr.add(dIr.scale(yL * q1));
                    // Brightness falls linearly to 0 at the tip, while the width multiplier below
                    // grows from 1 to 3.2.
                    float b0 = (float)(1.0 - q0);
                    float b1 = (float)(1.0 - q1);

                    double r0 = 1.0 + q0 * 2.2;
                    double r1 = 1.0 + q1 * 2.2;
                    double dM = p0.add (p1).scale  (0.5 ).distanceTo  (eye);
                    // Fades segments near the camera: midpoint distance 12 gives 0.5, distance 21
                    // or more gives 1, and the floor is 0.12.
                    float r = Mth.clamp((float) ((dM - 3.0) / 18.0), 0.12f, 1f);
                    float k1 = f * (0.85f + 0.3f * pul) * r;

                    // The wide outer halo is left out at low quality.
                    if (!Qual.low() ) {
                        float oa = 0.13F * k1;
                        band(VC, pose, eye, p0, p1, 2.6 * u * r0, 2.6 * u * r1, Kd.rgb( 0xB060FF, oa * b0), Kd.rgb(0xB060FF, oa * b1));
                    }

                    float ca = 0.5f * k1, xa = 0.95f * k1;
                    band(VC, pose, eye, p0, p1, 0.85 * u * r0, 0.85 * u * r1, Kd.rgb(0x4FE0FF, ca * b0), Kd.rgb(0x4FE0FF, ca * b1));

                    band(VC, pose, eye, p0, p1, 0.2 * u * r0, 0.2 * u * r1, Kd.rgb(0xFFFFFF, xa * (0.4f + 0.6f * b0)), Kd.rgb(0xFFFFFF, xa * (0.4f + 0.6f * b1)));
                }

                // Короткий яркий корень струи у самого ядра.
                band(VC, pose, eye, C, C.add(dIr.scale(5.0F * u)),
                        0.5 * u, 1.9 * u, Kd.rgb(0xFFFFFF, 0.7f * f), Kd.rgb(0x4FE0FF, 0f));
            }
        }

        // Текстурный слой струй: рисунок бежит от ядра к кончику.
        if (bo > 0.01F) {
            double yL = 200.0 * bo;
            var VT = buf.getBuffer(KzTypes.texGlow(BeamArt.TEX));
            for (int s0 = -1; s0 <= 1; s0 += 2) {
                Vec3 dIr = ax.scale(s0);
                Vec3 bIr = C.add(dIr.scale(0.45 * u));
                int segs = Qual.low() ? 5 : Qual.reduced() ? 7 : 10;

                for (int i = 0; i < segs; i++) {
                    double q0 = Math.pow(i / (double)segs, 1.7);
                    double q1 = Math.pow((i+1) / (double)segs, 1.7);
                    Vec3 p0 = bIr.add(dIr.scale(yL * q0));
                    Vec3 p1 = bIr.add(dIr.scale(yL * q1));
                    double dM = p0.add (p1).scale (0.5 ).distanceTo ( eye);
                    float r = Mth.clamp((float)((dM - 3.0) / 18.0), 0.12f, 1f);
                    float k1 = f * r;

                    // Same widening as the glow bands, with a base half-width of 1.3u.
                    double w0 = 1.3 * u * (1.0 + q0 * 2.2);
                    double w1 = 1.3 * u * (1.0 + q1 * 2.2);
                    // Координата текстуры вдоль струи, сдвигается со временем.
                    float v0 = (float)(yL * q0 / (u * 9.0f)) -  t * 0.50F;
                    float v1 = (float)(yL * q1 / (u * 9.0f)) -  t * 0.50F;
                    // Alpha reaches zero at the tip.
                    float ca = 0.55F * k1 * (float)(1.0 - q0);
                    float xa = 0.55F * k1 * (float)(1.0 - q1);
                    tband(VT, pose, eye, p0, p1, w0, w1, v0, v1, Kd.rgb(0x4FE0FF, ca), Kd.rgb(0x4FE0FF, xa));
                }
            }
            // Текстурный буфер закрыл партию свечения — берём её заново.
            VC = buf.getBuffer(KzTypes.GLOW);
        }

        // Силовые петли магнитного поля вокруг оси.
        int n = Qual.low() ? 4 : 6;
        // Loop size swells by up to 8% on each beat.
        double r = 2.6 * u * (1.0 + 0.08 * pul);
        for (int i = 0; i < n; i++) {
            // Loops are spaced evenly around the axis and turn slowly, at 0.12 of the form's spin.
            double a = i * Math.PI * 2 / n + fan * 0.12;
            Vec3 rad = e1.scale(Math.cos(a)).add(e2.scale(Math.sin(a)));
            Vec3 prev = null;
            int seg = Qual.seg(40);
            for (int j = 0; j <= seg; j++) {
                // Each loop follows r = R·sin²θ. θ stops 0.16 rad short of each pole, where the
                // radius shrinks to nothing, and the loop reaches R at the equator.
                double th = 0.16 + (Math.PI - 0.32) * j / seg;
                double rr = r * Math.pow(Math.sin(th), 2);
                Vec3 p = C.add(rad.scale (rr * Math.sin(th))).add(ax.scale(rr * Math.cos (th)));
                if (prev != null) {
                    // The weight passed to Kd.mixc is sinθ, about 0.16 at the loop ends and 1 at
                    // the equator.
                    float hot = (float)Math.sin (th);
                    float[] core = Kd.mixc(Kd.rgb(0xB060FF, 0.55f * f), Kd.rgb(0x4FE0FF, 0.6f * f), hot);
                    band(VC, pose, eye, prev, p, 0.035 * u, 0.035 * u, core, core);
                    // The halo pass is drawn only at full quality (level 0).
                    if (! Qual.reduced()) band(VC, pose, eye, prev, p, 0.13 * u, 0.13 * u, Kd.rgb(0xB060FF, 0.07f * f), Kd.rgb(0xB060FF, 0.07f * f));
                }
                prev = p;
            }
        }

        // Экваториальные кольца: белое у ядра, затухающее наружу.
        Kd.ring3(VC, pose, C, e1, e2, 1.1 * u, 2.0 * u, 48, Kd.rgb(0xFFFFFF, 0.45f * f), Kd.rgb(0x4FE0FF, 0.3f * f));
        Kd.ring3(VC, pose, C, e1, e2, 2.0 * u, 3.2 * u, 48, Kd.rgb(0x4FE0FF, 0.3f * f), Kd.rgb(0xB060FF, 0f));

        // Дуги-искры по экватору, растут со скоростью вращения.
        for (int i = 0; i < 9; i++) {
            // The nine arcs move at 1.5, 2.0 or 2.5 times the spin, cycling with i, and are offset
            // by 0.7 rad each. Their radii run from 1.5u to 2.94u.
            double a0 = fan * (1.5 + (i % 3) * 0.5) + i * 0.7;
            double rr = (1.5 + i * 0.18) * u;
            Vec3 prev = null;
            for (int j = 0; j <= 6; j++) {
                // Arc length is 0.96·lR rad, so arcs shrink to a point while spinRate is 0.
                double a = a0 + j * 0.16 * lR;
                Vec3 p = C.add(e1.scale(Math.cos(a) * rr)).add(e2.scale(Math.sin(a) * rr));
                if (prev != null) {
                    // Alpha rises along the arc from 0 at the tail to full at the head, j = 6.
                    float al = 0.55f * f * lR * j / 6f;
                    band(VC, pose, eye, prev, p, 0.07 * u, 0.07 * u, Kd.rgb(0xEFFCFF, al), Kd.rgb(0xEFFCFF, al));
                }
                prev = p;
            }
        }

        // Волна пульса: кольцо расходится от ядра на каждом ударе.
        double rB = (1.8 + 13.0f * (1 - (1 - beat) * (1 - beat))) * u;
        float aB = (1 - beat) * (1 - beat) * 0.75f * f;
        Kd.ring3(VC, pose, C, e1, e2, rB - 0.5 * u, rB, 64, Kd.rgb(0x4FE0FF, 0f), Kd.rgb(0x4FE0FF, aB));
        Kd.ring3(VC, pose, C, e1, e2, rB, rB + 0.25 * u, 64, Kd.rgb(0xFFFFFF, aB), Kd.rgb(0xFFFFFF, 0f));

        // Облака туманности, медленно плывущие по экватору.
        var VCs = buf.getBuffer(KzTypes.texGlow(HazardRenderer.SMOKE));
        int nc = Qual.low() ? 6 : Qual.reduced() ? 12 : 18;
        for (int i = 0; i < nc; i++) {
            float r0 = Aura.hash(i, 81), r1 = Aura.hash(i, 82), r2 = Aura.hash(i, 83);
            double a = r0 * Math.PI * 2 + t * 0.004 * (0.6 + r1);
            // Clouds sit on a band 6.5u to 10u from the axis, offset along it by up to ±0.75u
            // through r2.
            double rr = (6.5 + r1 * 3.5) * u;
            Vec3 p = C.add(e1.scale(Math.cos(a) * rr)).add(e2.scale(Math.sin(a) * rr)).add(ax.scale((r2 - 0.5) * 1.5 * u));
            float[] cc = Kd.mixc(Kd.rgb(0xB060FF, 0.13f * f), Kd.rgb(0xB070FF, 0.11f * f), r2);
            Kd.board(VCs, pose, p, (2.8 + 2.2 * r2) * u, left, up, (float) (t * 0.005 + i), 0f, 0f, 1f, 1f,
                    new float[]{cc[0], cc[1], cc[2], cc[3] * 26f / 18f * 0.85f});
        }

        // Вспышка, когда камера смотрит вдоль струи.
        if (bo > 0.01F) {
            Vec3 dC = eye.subtract(C);
            double dist = dC.length();
            if (dist > 1e-3) {
                dC = dC.scale(1.0 / dist);
                for (int s = -1; s <= 1; s += 2) {
                    // c is the cosine between this jet's direction and the direction from the core
                    // to the camera. The flash starts within about 31° of the jet (c > 0.86) and
                    // grows quadratically: c = 0.93 gives 0.25, c = 1 gives 1.
                    double c = ax.scale(s).dot(dC);
                    if (c > 0.86) {
                        float kl = (float)Math.pow((c - 0.86) / 0.14, 2) * f * bo;
                        var V = buf.getBuffer(KzTypes.texGlow(GLOW));
                        Kd.board(V, pose, C, 16f * u, left, up, 0f, 0f, 0f, 1f, 1f, Kd.rgb(0x4FE0FF, 0.6f * kl));
                        Kd.board(V, pose, C, 6f * u, left, up, 0f, 0f, 0f, 1f, 1f, Kd.rgb(0xFFFFFF, 0.9f * kl));
                        // Засветка экрана не чаще раза в 6 тиков.
                        if (kl > 0.55f && (t - lastPulse > 6f || t < lastPulse)) {
                            lastPulse = t;
                            Overlay.flash(0xDFF8FF, 0.35f * kl, 4);
                        }
                    }
                }
            }
        }

        // Нейтронная звезда в центре.
        Matrix4f pJ = new Matrix4f(pose).translate((float) eye.x, (float) eye.y, (float) eye.z);
        NS_POSE.set((float) fan * 3f, 0f, 0f);
        Vec3 rel = C.subtract(eye);
        // The factor is never below 0.2, so the star keeps some size while the form fades in.
        float rad = 0.17f * u * Math.max(0.2f , f);
        // Depth testing and depth writes are switched on for the star.
        KzGl.enableDepthTest();
        KzGl.depthMask(true);
        Orb.draw(pJ, Orb.FAIR, rel.x, rel.y, rel.z, rad, NS_POSE, CosmicTear.BEYOND, 3, 0, 0, 0, 0f, new float[]{1f, 1f, 1f,f}, null );
        KzGl.depthMask(true);
        // Звёздочки у оснований обеих струй.
        var VS = buf.getBuffer(KzTypes.texGlow(STAR));
        for (int s = -1; s <= 1; s += 2)
            Kd.board(VS, pose, C.add(ax.scale(s * 0.45 * u)), 1.3 * u * f, left, up, (float) fan, 0f, 0f, 1f, 1f, Kd.rgb(0xFFFFFF, 0.9f * f));

        // Вблизи ядра свечение ослабляем, чтобы не слепило камеру.
        float nearC = Mth.clamp((float) ((C.distanceTo(eye) - 2.0 * u) / (6.0 * u)), 0.2f, 1f);
        f *= nearC;
        var VG = buf.getBuffer(KzTypes.texGlow(GLOW));
        if (bo > 0.01F) {
            double yL = 200.0 * bo;
            for (int s0 = -1; s0 <= 1; s0 += 2) {
                Vec3 dIr = ax.scale(s0);
                Vec3 bIr = C.add(dIr.scale(0.45 * u));
                // Сгустки, бегущие по струе от ядра к кончику.
                for (int j = 0; j < 7; j++) {
                    // Seven blobs, each 1/7 of a cycle apart, repeat about every 28.6 ticks. Each
                    // one grows from 1.1u to 3.6u and fades out as it travels.
                    float q = (t * 0.035f + j / 7f) % 1f;
                    Vec3 at = bIr.add(dIr.scale(yL * Math.pow(q, 1.6)));
                    Kd.board(VG, pose, at, (1.1 + 2.5 * q) * u, left, up, 0f, 0f, 0f, 1f, 1f,
                            Kd.rgb(0xDFF8FF, 0.7f * f * (1f - q)));
                }
            }
        }
        Kd.board(VG, pose, C, 7.0 * u * f, left, up, 0f, 0f, 0f, 1f, 1f,
                Kd.rgb(0xB060FF, (0.1f + 0.08f * pul) * f));
        Kd.board(VG, pose, C, 3.0 * u * f, left, up, 0f, 0f, 0f, 1f, 1f,
                Kd.rgb(0x4FE0FF, (0.35f + 0.25f * pul) * f));
        Kd.board(VG, pose, C, (0.9 + 0.4 * pul) * u * f, left, up, 0f, 0f, 0f, 1f, 1f,
                Kd.rgb(0xFFFFFF, 0.95f * f));
        // The star buffer is fetched again because the glow texture buffer was taken after it.
        VS = buf.getBuffer(KzTypes.texGlow(STAR));
        Kd.board(VS, pose, C, (2.2 + 1.2 * pul) * u * f, left, up, (float) fan * 0.05f, 0f, 0f, 1f, 1f,
                Kd.rgb(0xFFFFFF, 0.85f * f));
        Kd.board(VS, pose, C, (3.4 + 1.6 * pul) * u * f, left, up, -(float) fan * 0.03f + 0.4f, 0f, 0f, 1f, 1f,
                Kd.rgb(0xE8FCFF, 0.45f * f));
    }

    /** Текстурная лента от a к b: как band, с координатой текстуры v0..v1 вдоль. */
    static void tband(VertexConsumer vc, Matrix4f pose, Vec3 eye, Vec3 a, Vec3 b,
                      double wa, double wb, float v0, float v1, float[] ca, float[] cb) {
        // The side vector is perpendicular to both the segment and the line of sight, so the strip
        // faces the camera. If the segment points at the eye it falls back to the world up vector,
        // and if the segment has zero length it falls back to the x axis.
        Vec3 d = b.subtract(a);
        Vec3 itc = d.cross(a.add (b).scale(0.5).subtract(eye));
        if (itc.lengthSqr() < 1e-9) itc = d.cross(new Vec3(0, 1, 0));
        if (itc.lengthSqr() < 1e-9) itc = new Vec3(1, 0, 0);
        itc = itc.normalize();
        // Vertices go a+, a−, b−, b+. The across coordinate runs from 0 to 1 and the along
        // coordinate runs from v0 to v1.
        Kd.vt(vc, pose, a.add(itc.scale(wa)), v0, 0f, ca);
        Kd.vt(vc, pose, a.subtract(itc.scale(wa)), v0, 1f, ca);
        Kd.vt(vc, pose, b.subtract(itc.scale(wb)), v1, 1f, cb);
        Kd.vt(vc, pose, b.add(itc.scale(wb)), v1, 0f, cb);
    }

    /** Лента от a к b (ширины wa, wb), развёрнутая поперёк взгляда. */
    static void band(VertexConsumer vc, Matrix4f pose, Vec3 eye,
                     Vec3 a, Vec3 b, double wa, double wb, float[] ca, float[] cb) {
        Vec3 d = b.subtract(a);
        // Широкие ленты гасим у самой камеры, чтобы не застилали взгляд.
        double wm = Math.max(wa, wb);
        if (wm > 0.6) {
            double dd = d.lengthSqr();
            double ts = dd < 1e-9 ? 0.0 : Mth.clamp(eye.subtract(a).dot(d) / dd, 0.0, 1.0);
            float fade = Qual.nearFade(a.add(d.scale(ts)).distanceTo(eye), wm);
            if (fade < 1f) {
                if (fade * Math.max(ca[3], cb[3]) <= 0.004f) return; // след ниже порога видимости
                // New arrays are made so the caller's colours stay unchanged, since the field
                // loops pass the same array for both ends.
                ca = new float[]{ca[0], ca[1], ca[2], ca[3] * fade};
                cb = new float[]{cb[0], cb[1], cb[2], cb[3] * fade};
            }
        }
        Vec3 mid = a.add(b).scale(0.5).subtract(eye);
        Vec3 h = d.cross(mid);
        if (h.lengthSqr() < 1e-9) h = d.cross(new Vec3(0, 1, 0));
        if (h.lengthSqr() < 1e-9) h = new Vec3(1, 0, 0);
        h = h.normalize();
        Kd.v(vc, pose, a.add(h.scale(wa)), ca);
        Kd.v(vc, pose, a.subtract(h.scale(wa)), ca);
        Kd.v(vc, pose, b.subtract(h.scale(wb)), cb);
        Kd.v(vc, pose, b.add(h.scale(wb)), cb);
    }
}
