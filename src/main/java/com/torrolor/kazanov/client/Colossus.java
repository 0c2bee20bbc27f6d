package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Колосс — гигантская фигура на небе за горизонтом: за грудью у него галактики,
 * вокруг мягкое свечение, на голове два светящихся глаза.
 */
public final class Colossus {
    /** Текстура тела. */
    static final Identifier COSMOS = AosoKazanov.id("textures/entity/kazanov_cosmos.png");
    /** Текстуры галактик. */
    static final Identifier[] GAL = {
            AosoKazanov.id("textures/sky/galaxy_0.png"),
            AosoKazanov.id("textures/sky/galaxy_1.png"),
            AosoKazanov.id("textures/sky/galaxy_2.png"),
            AosoKazanov.id("textures/sky/galaxy_3.png")
    };
    /** Мягкое пятно свечения. */
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");

    /** Модель тела, запекается при первом показе. */
    private static KazanovModel model;

    private Colossus() {}

    /** Плавное 0→1 (smoothstep). */
    static float ease(float s) {
        // Clamping makes input before the start give 0 and input past the end give 1.
        s = Mth.clamp(s, 0f, 1f);
        return s * s * (3f - 2f * s);
    }

    /**
     * Степень появления Колосса:
     * <ul>
     *   <li>сцена 11: нарастает после 224-го тика сцены за 80 тиков;</li>
     *   <li>сцена 12: спадает за 90 тиков;</li>
     *   <li>прочие сцены: 0;</li>
     *   <li>вне сцен: 1 в фазе 11, иначе 0.</li>
     * </ul>
     */
    static float amount(KazanovEntity e, float pt) {
        int sc = e.sceneId();
        // Before scene tick 224 this is 0. At tick 264 it is 0.5, and from tick 304 on it is 1.
        if (sc == 11) return ease((e.sceneTime(pt) - 224f) / 80f);
        if (sc == 12) return 1f - ease(e.sceneTime(pt) / 90f);
        if (sc > 0) return 0f;                                   // другие сцены Колосса не показывают
        return e.phase() == 11 ? 1f : 0f;
    }

    /**
     * Зовётся после отрисовки неба.
     */
    public static void afterSky(Matrix4fc view, float pt) {
        // При активном шейдерпаке рисуем только в позднем проходе.
        if (!KzGl.late() && IrisLink.packInUse()) return;
        long t0 = Prof.t();
        try {
            stage0(view, pt);
        } finally {
            Prof.client("colossus", t0);
        }
    }

    private static void stage0(Matrix4fc view, float pt) {
        // В виде из космоса Колосс не рисуется.
        if (SpaceView.on()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 cam = camera.position();

        // Ближайшая живая сущность не дальше 600 блоков.
        KazanovEntity e = null;
        // 360000 is 600 squared, because it is compared with squared distances. Only a living
        // entity closer than 600 blocks to the camera is chosen, and of those the nearest.
        double best = 360000;
        for (Entity x : mc.level.entitiesForRendering()) {
            if (!(x instanceof KazanovEntity k) || !k.isAlive()) continue;
            double d = k.position().distanceToSqr(cam);
            if (d < best) {
                best = d;
                e = k;
            }
        }
        if (e == null) return;

        float a = amount(e, pt);
        // Below this threshold nothing is drawn, and the model is not baked yet.
        if (a <= 0.01f) return;
        if (model == null) model = new KazanovModel(mc.getEntityModels().bakeLayer(KazanovRenderer.LAYER));

        float tt = mc.level.getGameTime() + pt;
        // Горизонтальное направление от камеры к сущности.
        Vec3 h = e.getPosition(pt).subtract(cam);
        h = new Vec3(h.x, 0, h.z);
        // When the camera is straight above or below the entity, the horizontal vector is nearly
        // zero. Normalizing it would be unstable, so +Z is used instead.
        h = h.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : h.normalize();

        // The size grows from 0.12 at a=0 to 1 at a=1. For example, a=0.5 gives grow=0.56 and
        // G=44.8.
        double grow = 0.12 + 0.88 * a;        // родился крошечным, стал гигантом
        double G = 80.0 * grow;               // масштаб тела
        // All positions are relative to the camera, because h was taken from the entity position
        // minus cam. The figure stands 200 blocks out along h and sinks 45*grow blocks, so it
        // rises from below the horizon.
        Vec3 feet = h.scale(200).add(0, -45 * grow, 0);

        Vec3 chest = feet.add(0, G * 1.36, 0);

        PoseStack ps = new PoseStack();
        ps.mulPose(new Matrix4f(view));
        Matrix4f m = ps.last().pose();
        KzBuf bs = KzBuf.now();
        // Базис камеры — чтобы разворачивать спрайты лицом ко взгляду.
        Vec3 left = new Vec3(camera.leftVector());
        Vec3 up   = new Vec3(camera.upVector());

        // ── КОСМОС ЗА ГРУДЬЮ ──
        Vec3 back = chest.add(h.scale(20));
        KzGl.Type glowT = KzTypes.texThrough(GLOW);
        var gv = bs.getBuffer(glowT);
        // Фоновое пятно за галактиками.
        Kd.board(gv, m, back, 2.4 * G, left, up, 0, 0, 0, 1, 1, Kd.rgb(0x5A3AB0, 0.35f * a));
        // Мягкая дымка у груди.
        Kd.board(gv, m, chest.add(h.scale(4)), 1.3 * G, left, up, 0, 0, 0, 1, 1, Kd.rgb(0x7AE8FF, 0.30f * a));
        // The glow batch is flushed first, so the galaxies are drawn over it.
        bs.endBatch(glowT);
        for (int i = 0; i < GAL.length; i++) {
            KzGl.Type gt = KzTypes.texThrough(GAL[i]);
            var g = bs.getBuffer(gt);
            if (i == 0) {
                Kd.board(g, m, back, 2.1 * G, left, up, tt * 0.0025f, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.85f * a));
                Kd.board(g, m, back, 1.5 * G, left, up, 1f - tt * 0.004f, 0, 0, 1, 1, Kd.rgb(0xC8B0FF, 0.5f * a));
            } else {
                // Остальные галактики кружат вокруг по эллипсу.
                for (int j = 0; j < 2; j++) {
                    // The second copy of each galaxy orbits the other way at 0.7 of the speed. The
                    // i and j offsets spread the copies around the ring.
                    double ang = tt * 0.004 * (j == 0 ? 1 : -0.7) + i * 2.1 + j * 3.3;
                    // For example, i=1, j=0 gives r=1.45G, and i=3, j=1 gives r=1.9G. The vertical
                    // radius is 0.75 of r, which makes the path elliptical.
                    double r = G * (1.35 + 0.25 * j + 0.1 * i);
                    Vec3 p = back.add(left.scale(Math.cos(ang) * r)).add(up.scale(Math.sin(ang) * r * 0.75))
                            .subtract(h.scale(6));
                    Kd.board(g, m, p, G * (0.22 + 0.06 * i), left, up, tt * 0.006f + i, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.8f * a));
                }
            }
            bs.endBatch(gt);
        }

        // ── Тело Колосса: модель, повёрнутая к камере и увеличенная в G раз. ──
        ps.pushPose();
        ps.translate(feet.x, feet.y, feet.z);
        // This is the yaw of the direction h. Turning by 180-yaw makes the model face back toward
        // the camera.
        float yaw = (float) Math.toDegrees(Math.atan2(h.x, -h.z));
        ps.rotate(Axis.YP.rotationDegrees(180f - yaw));
        // Лёгкий наклон с медленным покачиванием.
        ps.rotate(Axis.XP.rotationDegrees(-6f + 1.5f * net.minecraft.util.Mth.sin(tt * 0.02f)));
        // The negative X and Y scale flips the model the way entity renderers do, since model
        // space points Y down. The following -1.501 shift is in scaled units, so it lowers the
        // model by 1.501*G blocks and puts the model's feet at the feet point.
        ps.scale(-(float) G, -(float) G, (float) G);
        ps.translate(0, -1.501f, 0);
        model.attackTime = 0f;
        model.setupAnim(e, 0f, 0f, e.tickCount + pt, 0f, -10f);

        // Проход 1 — полупрозрачная вуаль, проход 2 — само тело.
        KzGl.Type sh = KzTypes.skyBodyVeil(COSMOS);
        var sv = bs.getBuffer(sh);
        // Veil alpha goes in the top byte over a near-black colour. At a=1 it is 209. The clamp
        // keeps it within 0..255.
        int al = (int) (255 * Mth.clamp(0.82f * a, 0f, 1f));
        // 0xF000F0 is packed full block and sky light, so world lighting does not darken the
        // figure.
        model.renderToBuffer(ps, sv, 0xF000F0, OverlayTexture.NO_OVERLAY, (al << 24) | 0x04020A);
        bs.endBatch(sh);
        KzGl.Type bt = KzTypes.skyBody(COSMOS);
        var vc = bs.getBuffer(bt);
        // This is a grey tint with full alpha. At a=1 lum is 204, giving 0xFFCCCCCC.
        int lum = (int) (255 * Mth.clamp(0.80f * a, 0f, 1f));
        model.renderToBuffer(ps, vc, 0xF000F0, OverlayTexture.NO_OVERLAY,
                0xFF000000 | (lum << 16) | (lum << 8) | lum);
        bs.endBatch(bt);
        ps.popPose();

        // Глаза — два мерцающих пятна у головы.
        KzGl.Type et = KzTypes.texThrough(GLOW);
        var ev2 = bs.getBuffer(et);
        // The head sits 1.78G above the feet and 0.25G toward the camera. The eyes are 0.10G to
        // each side along side, which is horizontal and perpendicular to h.
        Vec3 head = feet.add(0, G * 1.78, 0).subtract(h.scale(G * 0.25));
        Vec3 side = new Vec3(-h.z, 0, h.x);
        // The flicker factor ranges from 0.6 to 1.0.
        float blink = 0.8f + 0.2f * Mth.sin(tt * 0.05f);
        Kd.board(ev2, m, head.add(side.scale(G * 0.10)), G * 0.07, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xBFF4FF, 0.9f * a * blink));
        Kd.board(ev2, m, head.subtract(side.scale(G * 0.10)), G * 0.07, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xFFF0A0, 0.9f * a * blink));
        bs.endBatch(et);
    }
}
