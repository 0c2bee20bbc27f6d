/*
 * Draws a cosmic tear in two forms: a ragged closed ring on the sky sphere and a vertical tear
 * standing in the world. The sky ring's shape is cached in the static fields `pole`, `path`, `jl`
 * and `jr`. `plane` changes the axis and clears the path, and `sky` rebuilds it lazily through
 * `build` before drawing layered glow, cosmos texture, edges, bolts and stars. `world` uses none
 * of that cache and rebuilds its own path from `seed` on every call.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Космический разрыв: рваная замкнутая трещина на небесной сфере, сквозь которую
 * виден космос, с ледяным свечением, молниями и затягиваемыми звёздами, а также
 * вертикальный разрыв в самом мире.
 */
public final class CosmicTear {
    /** Текстура космоса, видимого сквозь разрыв. */
    static final Identifier BEYOND = AosoKazanov.id("textures/space/beyond.png");

    /** Ось плоскости, в которой лежит кольцо разрыва на небе. */
    private static Vec3 pole = new Vec3(0.25, 0.15, 0.95).normalize();

    /**
     * Unit direction vectors along the ring; null means the ring must be rebuilt from the current
     * `pole` before the next draw.
     */
    private static Vec3[] path;
    /**
     * Per-point width multipliers for the left and right edges, indexed like `path`, so the two
     * sides of the tear open unevenly.
     */
    private static double[] jl, jr;

    private CosmicTear() {}

    /** Задаёт плоскость разрыва по горизонтальному направлению; путь перестроится. */
    public static void plane(Vec3 along) {
        // A horizontal vector perpendicular to `along`, so the ring's plane contains `along`; a
        // vertical or zero `along` gives a zero vector and leaves the plane unchanged.
        Vec3 n = new Vec3(-along.z, 0, along.x);
        if (n.lengthSqr() > 1e-6) {
            pole = n.normalize();
            // Clearing `path` makes the next `build` call recompute the ring and its widths for
            // the new axis.
            path = null;                        // перестроить путь под новую ось
        }
    }

    /** Строит путь разрыва: круг вокруг оси со случайным разбросом, затем изломанный
     *  subdivide; для каждой точки — сглаженные случайные ширины левого и правого края. */
    private static void build() {
        if (path != null) return;
        // The fixed seed makes the ring identical every time it is rebuilt for the same axis.
        Random r = new Random(1717);
        // `a` and `c` form an orthonormal pair spanning the plane perpendicular to `pole`; if
        // `pole` is vertical the cross product vanishes, so the x axis is used instead.
        Vec3 a = pole.cross(new Vec3(0, 1, 0));
        if (a.lengthSqr() < 1e-6) a = new Vec3(1, 0, 0);
        a = a.normalize();
        Vec3 c = pole.cross(a).normalize();
        // Контур — полный круг с небольшим разбросом вдоль оси.
        List<Vec3> ctl = new ArrayList<>();
        // 24 steps give 25 points from angle 0 to 2π, and the last one coincides with the first.
        int n0 = 24;
        for (int i = 0; i <= n0; i++) {
            double t = Math.PI * 2 * i / n0;
            Vec3 d = a.scale(Math.cos(t)).add(c.scale(Math.sin(t)));
            ctl.add(d.add(pole.scale((r.nextDouble() - 0.5) * 0.09)).normalize());
        }
        // Copying the exact first point removes the tiny mismatch left by the random axial jitter,
        // so the subdivided loop closes.
        ctl.set(n0, ctl.get(0));                // контур замкнут: первая точка = последняя
        List<Vec3> pts = Rift.subdivide(ctl, 4, 0.28, r);
        path = pts.toArray(new Vec3[0]);
        int n = path.length;
        jl = new double[n];
        jr = new double[n];
        // Each width moves halfway from its previous value toward a random target in [0.4, 1.7),
        // which smooths the widths; from 1 with a draw of 0.5, the target is 1.05 and the width
        // becomes 1.025.
        double l = 1, rr = 1;
        for (int i = 0; i < n; i++) {
            l = Mth.lerp(0.5, l, 0.4 + r.nextDouble() * 1.3);
            rr = Mth.lerp(0.5, rr, 0.4 + r.nextDouble() * 1.3);
            jl[i] = l;
            jr[i] = rr;
        }
        // концы совпадают, чтобы шов не был виден
        jl[n - 1] = jl[0];
        // Without this, the last segment would jump to an unrelated width where the loop closes.
        jr[n - 1] = jr[0];
    }

    /** Направление поперёк пути в точке i (по касательной к сфере). */
    static Vec3 side(int i) {
        // The tangent is estimated from neighbours clamped at both ends, and its cross product
        // with the point lies on the sphere's tangent plane across the path.
        Vec3 t = path[Math.min(path.length - 1, i + 1)].subtract(path[Math.max(0, i - 1)]);
        Vec3 s = path[i].cross(t);
        // A degenerate tangent falls back to `pole`.
        return s.lengthSqr() < 1e-12 ? pole : s.normalize();
    }

    public static void sky(Matrix4f m, float tt, float split) {
        // A barely open tear draws nothing and does not even build the path.
        if (split <= 0.005f) return;
        build();
        int n = path.length;
        // Угловая ширина раскрытия растёт с split.
        double open = Math.toRadians(0.3 + 9.0 * split);

        // Culling and depth writes stay off for every layer and are restored only at the very end,
        // so each early layer blends over the sky without hiding later ones.
        KzGl.disableCull();
        KzGl.depthMask(false);

        // ── Свечение вокруг разрыва. ──
        Rift.additive();
        BufferBuilder b = Rift.begin(false);
        for (int i = 0; i < n - 1; i++) {
            // With split 1, `open` is 9.3° or about 0.162 rad, and this slowly wandering factor
            // keeps the glow between 70% and 100% of that.
            double w = open * (0.7 + 0.3 * Math.sin(i * 0.05 + tt * 0.01));
            Rift.band(b, m, path[i], path[i + 1], w * 4.5, 0.55f, 0.75f, 1.0f, 0.07f * split, 0.07f * split); // широкий ореол
            Rift.band(b, m, path[i], path[i + 1], w * 1.8, 0.75f, 0.9f, 1.0f, 0.16f * split, 0.16f * split); // край
        }
        // Лучи, расходящиеся от разрыва в обе стороны.
        for (int i = 0; i < n - 1; i += 7) {
            Vec3 s = side(i);
            // Rays are placed on every 7th point, one on each side, and reach between 6 and 12
            // times `open` depending on this pulse.
            float ray = 0.5f + 0.5f * Mth.sin(i * 1.7f + tt * 0.05f);
            for (int sg = -1; sg <= 1; sg += 2) {
                Vec3 far = path[i].add(s.scale(sg * open * (6 + 6 * ray))).normalize();
                Rift.band(b, m, path[i], far, open * 0.12, 0.8f, 0.9f, 1.0f, 0.12f * split * ray, 0f);
            }
        }
        SkyFx.draw(b);

        // ── Космос внутри разрыва. ──
        Rift.layered();
        KzGl.smooth(BEYOND);
        KzGl.setShaderTexture(0, BEYOND);
        b = Rift.begin(true);
        // Scroll offsets for the cosmos texture; the first layer adds them and the second
        // subtracts them, so the layers drift against each other.
        float du = tt * 0.0008f;
        float dv = +tt * 0.0013f;
        for (int i = 0; i < n - 1; i++) {
            Vec3 p = path[i], q = path[i + 1];
            Vec3 sp = side(i), sq = side(i + 1);
            double wp = open * prof(i, tt), wq = open * prof(i + 1, tt);
            // `jl` pushes the left corner along `side` and `jr` pushes the right corner against
            // it; renormalising puts the corners back on the unit sphere.
            Vec3 pl = p.add(sp.scale(wp * jl[i])).normalize(), pr = p.subtract(sp.scale(wp * jr[i])).normalize();
            Vec3 ql = q.add(sq.scale(wq * jl[i + 1])).normalize(), qr = q.subtract(sq.scale(wq * jr[i + 1])).normalize();
            // Across the whole loop u runs from 0 to 6, so the texture repeats six times around
            // the ring.
            float u0 = (float) i / (n - 1) * 6 + du, u1 = (float) (i + 1) / (n - 1) * 6 + du;
            // The fill reaches full opacity once split is 1/3; at split 0.2 alpha is 0.6.
            float a = Math.min(1f, split * 3f);
            Rift.vertexUv(b, m, pl, u0, dv, 1, 1, 1, a);
            Rift.vertexUv(b, m, pr, u0, 0.5f + dv, 1, 1, 1, a);
            Rift.vertexUv(b, m, qr, u1, 0.5f + dv, 1, 1, 1, a);
            Rift.vertexUv(b, m, ql, u1, dv, 1, 1, 1, a);
        }
        SkyFx.draw(b);
        Rift.additive();

        // ── Второй слой космоса, движущийся навстречу первому. ──
        b = Rift.begin(true);
        for (int i = 0; i < n - 1; i++) {
            Vec3 p = path[i], q = path[i + 1];
            Vec3 sp = side(i), sq = side(i + 1);
            double wp = open * prof(i, tt) * 0.8, wq = open * prof(i + 1, tt) * 0.8;
            Vec3 pl = p.add(sp.scale(wp * jl[i])).normalize(), pr = p.subtract(sp.scale(wp * jr[i])).normalize();
            Vec3 ql = q.add(sq.scale(wq * jl[i + 1])).normalize(), qr = q.subtract(sq.scale(wq * jr[i + 1])).normalize();
            // This layer is 80% as wide, repeats the texture three times, and scrolls the opposite
            // way 1.7 times faster.
            float u0 = (float) i / (n - 1) * 3 - du * 1.7f, u1 = (float) (i + 1) / (n - 1) * 3 - du * 1.7f;
            Rift.vertexUv(b, m, pl, u0, -dv, 0.8f, 0.85f, 1f, 0.5f * split);
            Rift.vertexUv(b, m, pr, u0, 0.4f - dv, 0.8f, 0.85f, 1f, 0.5f * split);
            Rift.vertexUv(b, m, qr, u1, 0.4f - dv, 0.8f, 0.85f, 1f, 0.5f * split);
            Rift.vertexUv(b, m, ql, u1, -dv, 0.8f, 0.85f, 1f, 0.5f * split);
        }
        SkyFx.draw(b);
        Rift.additive();
        b = Rift.begin(false);
        for (int i = 0; i < n - 1; i++) {
            Vec3 p = path[i], q = path[i + 1];
            Vec3 sp = side(i), sq = side(i + 1);
            double wp = open * prof(i, tt), wq = open * prof(i + 1, tt);
            // Пульсирующие светящиеся кромки с обеих сторон.
            float heat = 0.75f + 0.25f * Mth.sin(i * 0.37f - tt * 0.3f);
            for (int sg = -1; sg <= 1; sg += 2) {
                // The positive side uses `jl` and the negative side `jr`, the same pairing as the
                // fill, so each edge band lies on the cosmos quad's boundary.
                Vec3 pe = p.add(sp.scale(sg * wp * (sg > 0 ? jl[i] : jr[i]))).normalize();
                Vec3 qe = q.add(sq.scale(sg * wq * (sg > 0 ? jl[i + 1] : jr[i + 1]))).normalize();
                Rift.band(b, m, pe, qe, 0.0026 + open * 0.05, 0.80f, 0.92f, 1.0f, 0.5f * split * heat, 0.5f * split * heat);
                Rift.band(b, m, pe, qe, 0.0009 + open * 0.012, 1.0f, 1.0f, 1.0f, Math.min(1f, 1.2f * split) * heat, Math.min(1f, 1.2f * split) * heat);
            }
        }
        // Молнии между краями, меняются каждые два тика.
        Random r = new Random((long) (tt / 2f));
        // A new Random seeded from half the time is created just above, so the same ten bolts are
        // drawn for two units of `tt` and then all change.
        float[] col = {0.75f, 0.85f, 1.0f};
        for (int k = 0; k < 10; k++) {
            int i = r.nextInt(n - 1);
            Vec3 s = side(i);
            double w = open * prof(i, tt);
            Vec3 a = path[i].add(s.scale(w)).normalize();
            // Each bolt runs from the left edge at point i to the right edge three points further
            // on, clamped at the path's end.
            Vec3 z = path[Math.min(n - 1, i + 3)].subtract(side(Math.min(n - 1, i + 3)).scale(w)).normalize();
            Rift.bolt(b, m, a, z, r, 5, 0.0012, col, 0.8f * split);
        }
        SkyFx.draw(b);
        // Звёзды, затягиваемые в разрыв.
        KzGl.setShaderTexture(0, SkyFx.STAR);
        KzGl.smooth(SkyFx.STAR);
        b = Rift.begin(true);
        // The fixed seed gives each of the 140 stars the same point, side, speed and phase offset
        // every frame; adding or reordering random calls in this loop would reshuffle all of them.
        Random sr = new Random(9);
        for (int k = 0; k < 140; k++) {
            int i = sr.nextInt(n - 1);
            Vec3 s = side(i);
            double off = (sr.nextBoolean() ? 1 : -1) * (open * 2 + sr.nextDouble() * 0.5);
            // Each star's phase loops from 0 to 1 at its own speed.
            float ph = (tt * (0.004f + 0.006f * sr.nextFloat()) + sr.nextFloat()) % 1f;
            // Cubing makes the star start slowly and then fall fast; at phase 0.5 it has covered
            // only 12.5% of the distance.
            double k2 = ph * ph * ph;      // ускоряющееся падение к разрыву
            Vec3 d = path[i].add(s.scale(off * (1 - k2))).normalize();
            float a = split * Mth.sin((float) Math.PI * ph) * (0.6f + 0.4f * sr.nextFloat());
            Rift.board(b, m, d, 0.003 + 0.006 * (1 - k2), tt * 0.02f + k, 0.9f, 0.95f, 1f, a);
            // слабый след позади звезды
            Vec3 d2 = path[i].add(s.scale(off * (1 - Math.max(0, k2 - 0.08)))).normalize();
            // The trail uses k2 reduced by 0.08 and so sits a little farther out than the star, on
            // the side it came from.
            Rift.board(b, m, d2, 0.002, 0, 0.6f, 0.75f, 1f, a * 0.4f);
        }
        SkyFx.draw(b);

        // Restores the state that was changed at the start, after every layer has been drawn.
        KzGl.depthMask(true);
        KzGl.enableCull();
        KzGl.defaultBlendFunc();
    }

    /** Профиль ширины разрыва вдоль пути. */
    static double prof(int i, float tt) {
        // A fixed lengthwise wave of ±0.35 plus a slow animated ripple of ±0.1 keeps the factor
        // between 0.1 and 1.0.
        return 0.55 + 0.35 * Math.sin(i * 0.031 + 1.3) + 0.1 * Math.sin(i * 0.17 + tt * 0.02);
    }

    /**
     * Вертикальный разрыв в мире высотой {@code H} с центром {@code c}: свечение,
     * космос внутри и яркие кромки, повёрнутые к глазу {@code eye}.
     */
    public static void world(KzBuf bs, Matrix4f m, Vec3 c, Vec3 eye, double H,
                             double open, float a, float tt, int seed) {
        // Nothing is drawn while the tear is transparent or nearly closed.
        if (a <= 0.01f || open <= 0.01) return;
        // путь сверху вниз с боковым дрейфом и случайными ширинами краёв
        Random r = new Random(seed);
        int n = 64;
        Vec3[] p = new Vec3[n + 1];
        double[] l = new double[n + 1], rr = new double[n + 1];
        double wl = 1, wr = 1;
        // The seed chooses one horizontal direction for the drift, so the tear sways within a
        // single vertical plane.
        Vec3 along = new Vec3((r.nextDouble() - 0.5), 0, (r.nextDouble() - 0.5)).normalize();
        double drift = 0;
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            // The drift decays by 0.8 per step and gets random kicks scaled by H/n, so the
            // sideways wander stays proportional to the tear's height.
            drift = drift * 0.8 + (r.nextDouble() - 0.5) * 0.12 * H / n * 6;
            p[i] = c.add(0, H * (0.5 - f), 0).add(along.scale(drift * 6));
            wl = Mth.lerp(0.5, wl, 0.4 + r.nextDouble() * 1.3);
            wr = Mth.lerp(0.5, wr, 0.4 + r.nextDouble() * 1.3);
            // Points run from c.y + H/2 down to c.y − H/2, and this profile is 0 at both tips and
            // 1 at the middle; at f = 0.1 it is about 0.49.
            double prof = Math.pow(Math.sin(Math.PI * f), 0.6);          // к концам сужается
            l[i] = wl * prof; rr[i] = wr * prof;
        }
        // Широкое свечение вокруг разрыва.
        VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
        for (int i = 0; i < n; i++)
            PulsarFx.band(g, m, eye, p[i], p[i + 1],
                    open * 3.5 * (l[i] + rr[i]) * 0.5 + 0.5,
                    open * 3.5 * (l[i + 1] + rr[i + 1]) * 0.5 + 0.5,
                    Kd.rgb(0xA8C8FF, 0.12f * a), Kd.rgb(0xA8C8FF, 0.12f * a));
        // Космос внутри разрыва.
        VertexConsumer t = bs.getBuffer(KzTypes.texVeil(BEYOND));
        for (int i = 0; i < n; i++) {
            Vec3 d = p[i + 1].subtract(p[i]);
            // Crossing the segment with the direction from the eye gives a sideways vector that
            // keeps each quad facing the viewer; a degenerate result falls back to the x axis.
            Vec3 s0 = d.cross(p[i].subtract(eye));
            Vec3 s1 = d.cross(p[i + 1].subtract(eye));
            s0 = s0.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : s0.normalize();
            s1 = s1.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : s1.normalize();
            // The v step per segment: with H = 64 and open 1, seg = 1/max(4, 3) = 0.25.
            double seg = H / n / Math.max(4, open * 3);
            float v0 = (float) (i * seg) + tt * 0.004f, v1 = (float) ((i + 1) * seg) + tt * 0.004f;
            Kd.vt(t, m, p[i].add(s0.scale(open * l[i])), 0, v0, new float[]{1, 1, 1, a});
            Kd.vt(t, m, p[i].subtract(s0.scale(open * rr[i])), 1, v0, new float[]{1, 1, 1, a});
            Kd.vt(t, m, p[i + 1].subtract(s1.scale(open * rr[i + 1])), 1, v1, new float[]{1, 1, 1, a});
            Kd.vt(t, m, p[i + 1].add(s1.scale(open * l[i + 1])), 0, v1, new float[]{1, 1, 1, a});
        }
        // Яркая сердцевина и ореол вдоль обеих кромок.
        g = bs.getBuffer(KzTypes.GLOW);
        for (int i = 0; i < n; i++) {
            Vec3 d = p[i + 1].subtract(p[i]);
            Vec3 s0 = d.cross(p[i].subtract(eye));
            Vec3 s1 = d.cross(p[i + 1].subtract(eye));
            s0 = s0.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : s0.normalize();
            s1 = s1.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : s1.normalize();
            for (int sg = -1; sg <= 1; sg += 2) {
                // Outer edge offsets mirror the fill corners, with `l` on the positive side and
                // `rr` on the negative side, so the bright core and halo line the cosmos quad.
                Vec3 e0 = p[i].add(s0.scale(sg * open * (sg > 0 ? l[i] : rr[i])));
                Vec3 e1 = p[i + 1].add(s1.scale(sg * open * (sg > 0 ? l[i + 1] : rr[i + 1])));
                PulsarFx.band(g, m, eye, e0, e1, 0.35, 0.35,
                        Kd.rgb(0xFFFFFF, 0.95f * a), Kd.rgb(0xFFFFFF, 0.95f * a));
                PulsarFx.band(g, m, eye, e0, e1, 1.3, 1.3,
                        Kd.rgb(0xBFD8FF, 0.35f * a), Kd.rgb(0xBFD8FF, 0.35f * a));
            }
        }
    }
}
