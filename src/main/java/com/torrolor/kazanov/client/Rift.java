/*
 * Draws an animated tear in the sky on a sphere of radius R around the camera. A static
 * initializer uses a fixed-seed Random to build the geometry: a main crack, six secondary cracks
 * branching from it, two detached cracks near the horizon, small branches off each of those roots,
 * and short hair polylines along the main crack and its direct children. Each call to draw eases
 * the progress value shown toward the target. It then turns each crack into a list of Pt edge
 * samples through points and thin, and reuses that list while shown, eye and stride barely change.
 * It draws fixed layers in order: dark underlay, auras, hairs, void fill, hot edges, eye, tip
 * stars, lightning, discharge glow, smoke and shards. All state is static and shared between
 * calls; reset drops the cache and particles, and tear only queues shards, which simulate spawns
 * during the next draw.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.KzReg;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Трещина в небе: фрактальное подразбиение линии на сфере, ответвления,
 * волоски, глаз, молнии и большой разряд. Точки кэшируются по фактору
 * раскрытия. Прогресс — плавный подъём (без щелчков).
 */
public final class Rift {
    /**
     * Everything is static; the private constructor keeps the class from being instantiated.
     */
    private Rift() {}

    /**
     * Radius in world units. All geometry is computed as unit vectors and scaled by this only in
     * vertex and vertexUv.
     */
    static final double R = 100;
    /**
     * Texture ids. Each textured layer binds one of these before begin(true).
     */
    static final Identifier VOID = AosoKazanov.id("textures/sky/void.png");
    static final Identifier EYE = AosoKazanov.id("textures/sky/rift_eye.png");
    static final Identifier PUPIL = AosoKazanov.id("textures/sky/rift_pupil.png");
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier SMOKE = AosoKazanov.id("textures/fx/smoke.png");

    /** Трещина: центральная линия с параметрической толщиной. */
    static final class Crack {
        /**
         * Unit vectors along the centre line. Its length bounds origin, at, eyeIndex and every
         * Pt.i that refers to this crack.
         */
        Vec3[] p;        // центральная линия (единичная сфера, подразбитая)
        /**
         * One multiplier per entry of p, built by make as a smoothed random walk. points
         * multiplies each side's half-width by these, so the two edges are jagged independently.
         */
        double[] jl, jr; // независимые рваные отступы краёв (множители)
        double width;    // базовая полуширина
        /**
         * Index from which a crack with fromStart false spreads in both directions. It is ignored
         * when fromStart is true.
         */
        int origin;      // где «разошлась» трещина
        /**
         * Only the crack at CR index 0 sets this flag. It selects the shown-driven width in
         * openWidth and the sine profile in points.
         */
        boolean main;
        boolean fromStart; // растёт от начала линии
        /**
         * Stays -1 for root cracks. The static block uses it to pick which cracks receive hairs.
         */
        int parent = -1;   // индекс родительской трещины
        int at;            // точка ответвления на родителе
        /**
         * Growth window in units of shown. grow is 0 before start and 1 at start+span; for
         * example, start 0.2 and span 0.22 give 0.5 when shown is 0.31.
         */
        double start, span; // начало роста и его длительность (по shown)
    }

    /**
     * Index 0 is always the main crack, and focus, eyeE, eyeFrame, lightning and the smoke code
     * rely on that. The cache and HAIR_AT use the same indices.
     */
    static final List<Crack> CR = new ArrayList<>();
    /** Волоски: ломаные на сфере. */
    static final List<Vec3[]> HAIR = new ArrayList<>();
    /** Для каждого волоска: {индекс трещины, индекс точки на ней}. */
    static final List<int[]> HAIR_AT = new ArrayList<>();
    /**
     * Index into the main crack's p where the eye is anchored. It is set to origin + 14 in the
     * static block.
     */
    static int eyeIndex;

    /**
     * shown is the eased progress from 0 to 1. lastT of -1 marks that no frame has run yet. tearT
     * and bigT start far in the past so their exponential boost terms begin near zero. nextBig is
     * the time of the next big discharge.
     */
    private static float shown, lastTarget, lastT = -1, tearT = -1000, bigT = -1000, nextBig = 160;
    /**
     * Time of the last eye roar; draw plays the next one only after 200 more time units.
     */
    private static float eyeSoundT = -1000;
    /**
     * Time at which shown first reached 0.5, or -1. eyeOpen measures its open/close cycle from
     * this value.
     */
    private static float fullT = -1;

    /**
     * Unseeded, so particles and discharge timing differ between runs, unlike the fixed-seed crack
     * layout.
     */
    private static final Random RND = new Random();
    private static final List<Shard> SHARDS = new ArrayList<>();
    private static final List<Puff> PUFFS = new ArrayList<>();

    /**
     * One thinned Pt list per CR entry, in the same order. It is reused only while cShown, cEye
     * and cStride still match within the tolerances in draw.
     */
    private static List<List<Pt>> cache;
    private static float cShown = -1, cEye = -1;
    private static int cStride = 1;

    /**
     * Half-length and half-height of the eye in tangent-plane units. lid and inEye repeat the same
     * numbers 0.2 and 0.08 as literals.
     */
    static final double EYE_L = 0.2, EYE_H = 0.08;

    static {
        // A fixed seed makes the layout identical on every run. The order of r calls below defines
        // the shape, so adding, removing or reordering a call changes every crack after it.
        Random r = new Random(40401L);
        double az0 = 35;
        // главная трещина: дуга по опорным точкам
        List<Vec3> ctl = List.of(sph(az0, 2), sph(az0 + 42, 36), sph(az0 + 86, 66), sph(az0 + 131, 38),
                sph(az0 + 172, 2));
        // Five control points give four segments. Six subdivision levels turn 5 points into 9, 17,
        // 33, 65, 129 and finally 257.
        Crack main = make(subdivide(new ArrayList<>(ctl), 6, 0.3, r), 0.042, r);
        main.main = true;
        // With 257 points this is 128 + 6 = 134, so eyeIndex becomes 148.
        main.origin = main.p.length / 2 + 6;
        main.start = 0;
        main.span = 0.3;
        CR.add(main);
        eyeIndex = main.origin + 14;
        // вторичные трещины, растущие от главной
        int nSec = 6;
        for (int i = 0; i < nSec; i++) {
            // Spreads the branch points between 18% and about 78% of the line. For i = 5 with the
            // largest jitter, 257 * (0.18 + 0.64 * 5.6 / 6) gives about index 199.
            int at = (int) (main.p.length * (0.18 + 0.64 * (i + r.nextDouble() * 0.6) / nSec));
            Vec3 q = main.p[at];
            Vec3 t = tangent(main.p, at);
            // q × t is perpendicular to the line within the sphere's tangent plane. sgn picks the
            // side whose y is negative, so branches lean downward unless the one-in-four flip
            // below fires.
            Vec3 side = q.cross(t).normalize();
            double sgn = side.y < 0 ? 1 : -1;
            if (r.nextInt(4) == 0) sgn = -sgn;
            double ang = Math.toRadians(50 + r.nextDouble() * 60) * (r.nextBoolean() ? 1 : -1);
            // The angle is 50..110 degrees. sin gives the sideways share and cos the share along
            // the tangent, so angles past 90 degrees tilt the branch back along the line.
            Vec3 d = side.scale(sgn * Math.sin(Math.abs(ang))).add(t.scale(Math.cos(ang))).normalize();
            // Arc length is 26..60 degrees in 3 steps, giving 4 points. subdivide with 5 levels
            // turns those into 97.
            List<Vec3> w = walk(q, d, Math.toRadians(26 + r.nextDouble() * 34), 3, 0.35, r);
            Crack c = make(subdivide(w, 5, 0.32, r), 0.011 + r.nextDouble() * 0.008, r);
            c.fromStart = true;
            c.parent = 0;
            c.at = at;
            // The six branches start at shown 0.2, 0.3 … 0.7, and each grows over 0.22.
            c.start = 0.2 + i * 0.1;
            c.span = 0.22;
            CR.add(c);
        }
        // отдельные трещины у горизонта
        for (int i = 0; i < 2; i++) {
            // Azimuths fall in az0+200..220 and az0+270..290, which is opposite the main arc.
            double az = az0 + 200 + i * 70 + r.nextDouble() * 20;
            Vec3 q = sph(az, 4 + r.nextDouble() * 6);
            // Removes q's component from world up. Because q is a unit vector, the dot product
            // with up is q.y, which leaves the upward direction in the tangent plane at q.
            Vec3 up = new Vec3(0, 1, 0).subtract(q.scale(q.y)).normalize();
            Vec3 east = q.cross(up).normalize();
            Vec3 d = up.scale(0.85).add(east.scale(r.nextDouble() - 0.5)).normalize();
            Crack c = make(subdivide(walk(q, d, Math.toRadians(30 + r.nextDouble() * 20), 3, 0.3, r), 5, 0.32, r),
                    0.012, r);
            // fromStart stays false, so these cracks open both ways from their middle and start at
            // shown 0.62 and 0.74.
            c.origin = c.p.length / 2;
            c.start = 0.62 + i * 0.12;
            c.span = 0.2;
            CR.add(c);
        }
        // мелкие ответвления от всех корневых трещин
        int roots = CR.size();
        for (int k = 0; k < roots; k++) {
            Crack par = CR.get(k);
            int nb = par.main ? 5 : 1 + r.nextInt(2);
            for (int b = 0; b < nb; b++) {
                int at = (int) (par.p.length * (0.15 + 0.7 * r.nextDouble()));
                Vec3 q = par.p[at];
                Vec3 t = tangent(par.p, at);
                Vec3 side = q.cross(t).normalize();
                double ang = Math.toRadians(25 + r.nextDouble() * 35);
                Vec3 d = t.scale(Math.cos(ang) * (r.nextBoolean() ? 1 : -1))
                        .add(side.scale(Math.sin(ang) * (r.nextBoolean() ? 1 : -1))).normalize();
                double len = Math.toRadians(par.main ? 7 + r.nextDouble() * 12 : 4 + r.nextDouble() * 8);
                Crack c = make(subdivide(walk(q, d, len, 2, 0.4, r), 4, 0.34, r), par.width * 0.42, r);
                c.fromStart = true;
                c.parent = k;
                c.at = at;
                // ответвление начинает расти, когда родитель дорос до точки ответвления
                double ext = Math.max(par.origin, par.p.length - 1 - par.origin);
                double frac = par.fromStart ? (double) at / (par.p.length - 1)
                        : Math.abs(at - par.origin) / Math.max(1.0, ext);
                c.start = par.start + par.span * frac + 0.03;
                c.span = 0.12;
                CR.add(c);
            }
        }
        // волоски вдоль главной трещины и её прямых потомков
        for (int k = 0; k < CR.size(); k++) {
            Crack c = CR.get(k);
            if (!c.main && c.parent != 0) continue;
            int every = c.main ? 3 : 5;
            // Every third (main) or fifth point, skipping two at each end. About a third of the
            // candidates are then dropped at random.
            for (int i = 2; i < c.p.length - 2; i += every) {
                if (r.nextInt(3) == 0) continue;
                Vec3 q = c.p[i];
                Vec3 t = tangent(c.p, i);
                Vec3 side = q.cross(t).normalize();
                double sg = r.nextBoolean() ? 1 : -1;
                // Mostly sideways, with a lean of up to ±0.6 along the tangent.
                Vec3 d = side.scale(sg).add(t.scale(r.nextDouble() * 1.2 - 0.6)).normalize();
                List<Vec3> w = walk(q, d, Math.toRadians(1.5 + r.nextDouble() * (c.main ? 6 : 3.5)), 4, 0.6, r);
                HAIR.add(w.toArray(new Vec3[0]));
                // Records the crack index and point index. draw shows the hair only once that
                // point is inside the crack's visible index range.
                HAIR_AT.add(new int[]{k, i});
            }
        }
    }

    static Vec3 sph(double az, double el) {
        // Azimuth turns from +X toward +Z and elevation raises y, so the result is always a unit
        // vector. For example, sph(0, 0) is (1, 0, 0).
        double a = Math.toRadians(az), e = Math.toRadians(el);
        return new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
    }

    /** Fractal subdivide: сетка рваная даже между сверхблизкими control-точками. */
    static List<Vec3> subdivide(List<Vec3> pts, int levels, double rough, Random r) {
        // Each level puts a midpoint between every pair of neighbours, so n points become 2n-1.
        // With levels 0 the input list is returned unchanged. The list must not be empty because
        // the last element is always read.
        for (int lv = 0; lv < levels; lv++) {
            List<Vec3> out = new ArrayList<>();
            // Roughness is 1.25x for levels 0–1, 0.9x for levels 2–3 and 0.7x after that. The
            // offset also scales with segment length, so the jaggedness looks alike at every
            // scale.
            double k = rough * (lv < 2 ? 1.25 : lv < 4 ? 0.9 : 0.7);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 a = pts.get(i), b = pts.get(i + 1);
                out.add(a);
                Vec3 mid = a.add(b).normalize();
                double seg = a.distanceTo(b);
                // Perpendicular to both the chord and the midpoint direction, so the offset stays
                // in the sphere's tangent plane across the segment. For coincident points it is
                // zero and the midpoint is left unshifted.
                Vec3 perp = b.subtract(a).cross(mid);
                if (perp.lengthSqr() > 1e-12) {
                    mid = mid.add(perp.normalize().scale((r.nextDouble() * 2 - 1) * k * seg)).normalize();
                }
                out.add(mid);
            }
            out.add(pts.get(pts.size() - 1));
            pts = out;
        }
        return pts;
    }

    /** Случайное блуждание по сфере заданной длины. */
    static List<Vec3> walk(Vec3 q, Vec3 d, double len, int steps, double bend, Random r) {
        // Returns steps+1 points that start at q. d should be a unit vector tangent to the sphere
        // at q.
        List<Vec3> out = new ArrayList<>();
        out.add(q);
        // Arc angle in radians covered by each step.
        double a = len / steps;
        for (int s = 0; s < steps; s++) {
            double tw = (r.nextDouble() * 2 - 1) * bend;
            Vec3 side = q.cross(d).normalize();
            // Turns the heading about q by a random twist of up to ±bend radians.
            d = d.scale(Math.cos(tw)).add(side.scale(Math.sin(tw))).normalize();
            // Moves along the great circle by angle a. The next line carries the heading to the
            // new point so it stays tangent there.
            Vec3 nq = q.scale(Math.cos(a)).add(d.scale(Math.sin(a))).normalize();
            d = d.scale(Math.cos(a)).subtract(q.scale(Math.sin(a))).normalize();
            q = nq;
            out.add(q);
        }
        return out;
    }

    static Crack make(List<Vec3> pts, double width, Random r) {
        Crack c = new Crack();
        c.p = pts.toArray(new Vec3[0]);
        int n = c.p.length;
        c.jl = new double[n];
        c.jr = new double[n];
        // Both multipliers start at 1. Each step moves 55% of the way toward a fresh random value
        // in 0.45..1.65, so neighbouring points are correlated while the two edges stay
        // independent.
        double l = 1, rr = 1;
        for (int i = 0; i < n; i++) {
            l = Mth.lerp(0.55, l, 0.45 + r.nextDouble() * 1.2);
            rr = Mth.lerp(0.55, rr, 0.45 + r.nextDouble() * 1.2);
            c.jl[i] = l;
            c.jr[i] = rr;
        }
        c.width = width;
        return c;
    }

    /** Тангенс центра в индексе (касательная к линии). */
    static Vec3 tangent(Vec3[] p, int i) {
        // Central difference, clamped at the ends to a one-sided difference. If the neighbours
        // coincide it falls back to the X axis.
        Vec3 t = p[Math.min(p.length - 1, i + 1)].subtract(p[Math.max(0, i - 1)]);
        return t.lengthSqr() < 1e-12 ? new Vec3(1, 0, 0) : t.normalize();
    }

    static final class Shard {
        /**
         * d is the position on the unit sphere and vel the tangential drift per time unit. spin
         * turns the shape in the tangent plane, and flip scales its local x by cos(flip) in
         * corners.
         */
        Vec3 d, vel;
        double size, spin, spinV, flip, flipV;
        float age, life;
        /**
         * Polygon of 3 or 4 vertices in local units, scaled by size when drawn.
         */
        Vec3[] shape;
    }

    static final class Puff {
        Vec3 d, vel;
        double size;
        float age, life, rot;
    }

    /** Точка, от которой расходится главная трещина. */
    public static Vec3 focus() {
        // The point from which the main crack spreads.
        Crack c = CR.get(0);
        return c.p[c.origin];
    }

    /** Прореживание точек: берётся каждая k-я, последняя сохраняется. */
    static List<Pt> thin(List<Pt> ps, int k) {
        // Lists with fewer than 4 points, or k of 1 or less, are returned as the same object.
        if (k <= 1 || ps.size() < 4) return ps;
        List<Pt> out = new ArrayList<>(ps.size() / k + 2);
        for (int i = 0; i < ps.size(); i += k) out.add(ps.get(i));
        // Keeps the end sample. Size 10 with k 3 gives indices 0, 3, 6, 9 with nothing added; size
        // 11 gives 0, 3, 6, 9 plus 10.
        if ((ps.size() - 1) % k != 0) out.add(ps.get(ps.size() - 1));
        return out;
    }

    /**
     * Clears the progress, the eye timer base, the cache and particles. lastT, tearT, bigT,
     * nextBig, eyeSoundT and pendingShards are left as they are.
     */
    public static void reset() {
        cache = null;
        fullT = -1;
        shown = 0;
        lastTarget = 0;
        SHARDS.clear();
        PUFFS.clear();
    }

    static float grow(Crack c) {
        // Linear in shown across the crack's window and clamped to 0..1. span must not be zero.
        return Mth.clamp((float) ((shown - c.start) / c.span), 0, 1);
    }

    /** Раскрытие ширины: главная трещина раскрывается вместе с shown, остальные — с ростом. */
    static float openWidth(Crack c) {
        // The main crack opens from 0.30 at shown 0 to full width at shown 0.8. Other cracks open
        // from 0.35 to 1 as they grow.
        if (c.main) return 0.30f + 0.70f * Mth.clamp(shown / 0.8f, 0, 1);
        return 0.35f + 0.65f * grow(c);
    }

    /** Раскрытие глаза 0..1: открывается, держится с пульсацией, закрывается; период 640. */
    static float eyeOpen(float tt) {
        // Closed until shown reaches 0.5 and then for 160 more time units after fullT.
        if (shown < 0.5f || fullT < 0 || tt - fullT < 160) return 0f;
        // A 640-unit cycle: it opens over 26 units, stays open until 170, closes by 192, and then
        // stays shut for the rest. For example, tt - fullT = 400 gives cyc 240, which is closed.
        float cyc = (tt - fullT - 160) % 640;
        float o;
        if (cyc < 26) o = Kd.smooth(cyc / 26f);
        else if (cyc < 170) o = 1f;
        else if (cyc < 192) o = 1f - Kd.smooth((cyc - 170) / 22f);
        else o = 0f;
        // While nearly open it pulses between 0.72 and 1.0 times. At cyc 90, cos(64 * 0.09) ≈
        // 0.87, which gives about 0.98.
        if (o > 0.9f) o *= 0.86f + 0.14f * Mth.cos((cyc - 26f) * 0.09f);
        // Fades the eye in as shown rises from 0.5 to 0.65.
        return o * Mth.clamp((shown - 0.5f) / 0.15f, 0, 1);
    }

    /** Точка отрисовки: центр, поперечное направление и отступы краёв. */
    record Pt(Vec3 c, Vec3 side, double wl, double wr, int i) {
        Vec3 left() { return c.add(side.scale(wl)).normalize(); }
        Vec3 right() { return c.subtract(side.scale(wr)).normalize(); }
    }

    /** Точки одной трещины с учётом роста, раскрытия и вздутия у глаза. */
    static List<Pt> points(Crack c, float eye) {
        List<Pt> out = new ArrayList<>();
        float g = grow(c);
        // Returns an empty list before growth starts. Later passes skip or tolerate empty lists.
        if (g <= 0.001f) return out;
        int n = c.p.length;
        double lo, hi;
        if (c.fromStart) { // растёт от начала линии
            // lo and hi are fractional indices of the visible span.
            lo = 0; hi = g * (n - 1);
        } else { // расходится от origin
            // Spreads both ways by the same index distance, measured on the longer side and then
            // clamped. For the main crack at g 0.5, ext is 67, so lo is 67 and hi is 201.
            double ext = g * Math.max(c.origin, n - 1 - c.origin);
            lo = Math.max(0, c.origin - ext);
            hi = Math.min(n - 1, c.origin + ext);
        }
        // A span of under half an index yields no points.
        if (hi - lo < 0.5) return out;
        float ow = openWidth(c);
        Crack main = CR.get(0);
        // дробные концы + целые индексы между ними
        List<Double> idx = new ArrayList<>();
        idx.add(lo);
        // The two fractional ends plus every whole index strictly between them, so the tips move
        // smoothly as g changes.
        for (int i = (int) Math.ceil(lo + 1e-6); i < hi; i++) idx.add((double) i);
        idx.add(hi);
        for (double s : idx) {
            int i0 = (int) Math.floor(s);
            int i1 = Math.min(n - 1, i0 + 1);
            double f = s - i0;
            // Interpolates between neighbouring points and renormalizes back onto the sphere.
            Vec3 p = c.p[i0].lerp(c.p[i1], f).normalize();
            Vec3 t = tangent(c.p, i0);
            Vec3 side = p.cross(t);
            side = side.lengthSqr() < 1e-12 ? new Vec3(0, 1, 0) : side.normalize();
            double prof;
            if (c.main) {
                // Zero at both ends and widest in the middle.
                prof = Math.pow(Math.sin(Math.PI * s / (n - 1)), 0.5);
            } else if (c.fromStart) {
                // Tapers toward the far tip. Near the root it rises from 0.45 over the first 8% of
                // points, so the joint with the parent is not a point.
                prof = Math.pow(1 - s / (n - 1), 0.75) * Math.min(1, 0.45 + s / (n * 0.08));
            } else {
                prof = Math.pow(Math.sin(Math.PI * s / (n - 1)), 0.6);
            }
            // пока трещина растёт, она сужается к растущему кончику
            double tip = 1;
            boolean growing = g < 0.999f;
            if (growing) {
                double dEnd = c.fromStart ? hi - s : Math.min(s - lo, hi - s);
                // While growing, width fades to zero over the last 7% of n points from each
                // growing end.
                tip = Mth.clamp(dEnd / (n * 0.07), 0, 1);
                tip = Math.pow(tip, 0.7);
            }
            double w = c.width * prof * tip * ow;
            // у открытого глаза главная трещина расширяется, а рваность краёв сглаживается
            double jl = c.jl[i0], jr = c.jr[i0];
            if (c == main && eye > 0.001f) {
                double de = p.distanceTo(eyeE());
                // Gaussian falloff with a 0.14 scale around the eye point. At full eye it widens
                // the crack up to 1.8x and pulls the edge jitter toward 1, so the lids sit on a
                // smooth opening.
                double bump = Math.exp(-Math.pow(de / 0.14, 2)) * eye;
                w *= 1 + 0.8 * bump;
                jl = Mth.lerp(bump, jl, 1.0);
                jr = Mth.lerp(bump, jr, 1.0);
            }
            out.add(new Pt(p, side, w * jl, w * jr, i0));
        }
        return out;
    }

    static void vertex(BufferBuilder b, Matrix4f m, Vec3 d, float r, float g, float bl, float a) {
        // Scales the unit direction to radius R. Alpha is clamped to 0..1.
        b.addVertex(m, (float) (d.x * R), (float) (d.y * R), (float) (d.z * R))
                .setColor(r, g, bl, Mth.clamp(a, 0, 1));
    }

    static void vertexUv(BufferBuilder b, Matrix4f m, Vec3 d, float u, float vv, float r, float g, float bl, float a) {
        b.addVertex(m, (float) (d.x * R), (float) (d.y * R), (float) (d.z * R))
                .setUv(u, vv).setColor(r, g, bl, Mth.clamp(a, 0, 1));
    }

    /** Общий старт: текстурным квадам — шейдер PTC, цветным — PC. */
    static BufferBuilder begin(boolean tex) {
        // Textured passes get position-texture-colour vertices and untextured passes
        // position-colour. Callers must match vertexUv or vertex to this choice.
        KzGl.setShader(tex ? KzGl.Sh.PTC : KzGl.Sh.PC);
        return KzGl.begin(PrimitiveTopology.QUADS,
                tex ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION_COLOR);
    }

    static void additive() {
        KzGl.enableBlend();
        KzGl.blendAdd();
    }

    static void layered() {
        KzGl.enableBlend();
        KzGl.defaultBlendFunc();
    }

    // --- палитры ---
    static float[][] palette(int phase) {
        // Index 0 is the hot core colour, 1 the edge and halo colour, and 2 the aura and lightning
        // colour. Phases up to 4 are cool white-blue-violet; later phases are warm
        // white-orange-red.
        if (phase <= 4)
            return new float[][]{{1f, 1f, 1f}, {0.72f, 0.84f, 1f}, {0.42f, 0.25f, 1f}};
        return new float[][]{{1f, 0.97f, 0.9f}, {1f, 0.52f, 0.2f}, {0.85f, 0.05f, 0.2f}};
    }

    public static void draw(Matrix4f m, float tt, float target, int phase) {
        Minecraft mc = Minecraft.getInstance();
        // Clamped to 0..5, and 1 on the first frame, so a long pause does not jump the animation
        // forward.
        float dt = lastT < 0 ? 1 : Mth.clamp(tt - lastT, 0, 5);
        lastT = tt;
        // Only a rise of more than 0.02 over last frame's target counts as a new tear.
        if (target > lastTarget + 0.02f && target > 0.05f) tear(tt);
        lastTarget = target;
        if (target < 0.01f) {
            // Below the threshold, shown falls by 0.05 per time unit and all particles are dropped
            // at once.
            shown = Math.max(0, shown - 0.05f * dt);
            SHARDS.clear();
            PUFFS.clear();
        } else { // плавно к цели: рост медленнее спада
            // Rises by 0.0115 per unit, so about 87 units from 0 to 1, and falls by 0.02 per unit.
            // It never overshoots target.
            shown = shown < target ? Math.min(target,shown + 0.0115f * dt)
                                   : Math.max(target,shown - 0.02f * dt);
        }
        if (shown < 0.003f) return;
        // Sets fullT at 0.5 and clears it only below 0.3. Small dips therefore do not restart the
        // eye cycle.
        if (shown >= 0.5f && fullT < 0) fullT = tt;
        if (shown < 0.3f) fullT = -1;
        float eye = eyeOpen(tt);
        float[][] pal = palette(phase);
        // Right at a tear, boost is 2.6. It decays with a 10-unit constant, while the
        // big-discharge term decays with a 6-unit constant.
        float boost = 1 + 1.6f * (float) Math.exp(-(tt - tearT) / 10)
                + 1.3f * (float) Math.exp(-(tt - bigT) / 6);
        // Samples are thinned more at lower quality settings.
        int stride = Qual.low() ? 3 : (Qual.reduced() ? 2 : 1);
        List<List<Pt>> all;
        // Rebuilding every crack's points is skipped while shown, eye and stride stay within these
        // tolerances.
        if (cache != null && Math.abs(shown - cShown) < 0.0015f && Math.abs(eye - cEye) < 0.01f && cStride == stride) {
            all = cache;
        } else {
            all = new ArrayList<>();
            for (Crack c : CR) all.add(thin(points(c, eye), stride));
            cache = all;
            cShown = shown;
            cEye = eye;
            cStride = stride;
        }

        KzGl.disableCull();
        // Depth writes are off so the overlapping translucent layers do not hide each other.
        KzGl.depthMask(false);

        // 0) тёмная подложка вдоль трещин
        layered();
        SkyFx.smooth(GLOW);
        KzGl.setShaderTexture(0, GLOW);
        BufferBuilder b = begin(true);
        for (int k = 0; k < CR.size(); k++) {
            List<Pt> ps = all.get(k);
            Crack c = CR.get(k);
            float a0 = (c.main ? 0.20f : 0.16f) * Math.min(1f, shown * 2.5f);
            double sw = -1;
            // Every second sample, with the width smoothed 28% per step so neighbouring sprites
            // change size gradually.
            for (int i = 0; i < ps.size(); i += 2) {
                Pt p = ps.get(i);
                double w = (p.wl + p.wr) * 0.5;
                sw = sw < 0 ? w : Mth.lerp(0.28, sw, w);
                board(b, m, p.c, sw * (c.main ? 5.5 : 4.5) + 0.012, i * 0.7f, 0.04f, 0f, 0.05f, a0);
            }
        }
        SkyFx.draw(b);

        // 1) цветные ауры, живыми комками
        additive();
        b = begin(true);
        for (int k = 0; k < CR.size(); k++) {
            List<Pt> ps = all.get(k);
            Crack c = CR.get(k);
            // Alpha grows with boost up to 1.6x and fades in over the first 0.4 of shown.
            float a0 = (c.main ? 0.38f : 0.28f) * Math.min(1.6f, boost)
                    * Math.min(1f, shown * 2.5f);
            int step = 3;
            double sw = -1;
            for (int i = 0; i < ps.size(); i += step) {
                Pt p = ps.get(i);
                double w0 = (p.wl + p.wr) * 0.5;
                sw = sw < 0 ? w0 : Mth.lerp(0.25, sw, w0);
                double w = sw;
                // Flicker runs along the crack index over time, between 0.5 and 1.
                float fl = 0.75f + 0.25f * Mth.sin(p.i() * 0.31f - tt * 0.25f);
                board(b, m, p.c, w * 3.2 + 0.006, i * 1.3f, pal[2][0], pal[2][1], pal[2][2],
                        a0 * fl);
            }
        }
        SkyFx.draw(b);

        // 2) волоски
        additive();
        b = begin(false);
        for (int h = 0; h < HAIR.size(); h++) {
            int[] at = HAIR_AT.get(h);
            Crack c = CR.get(at[0]);
            List<Pt> ps = all.get(at[0]);
            if (ps.isEmpty()) continue;
            int lo = ps.get(0).i(), hi = ps.get(ps.size() - 1).i();
            // The hair's anchor index must lie between the first and last visible sample.
            if (at[1] < lo || at[1] > hi) continue; // трещина ещё не доросла
            float a = 0.32f * Math.min(1f, openWidth(c)) * Math.min(1.6f, boost);
            Vec3[] w = HAIR.get(h);
            for (int i = 0; i < w.length - 1; i++) {
                // Alpha fades linearly from full at the root of the hair to zero at its end.
                float f0 = 1f - (float) i / (w.length - 1), f1 = 1f - (float) (i + 1) / (w.length - 1);
                band(b, m, w[i], w[i + 1], 0.0011, pal[1][0], pal[1][1], pal[1][2], a * f0, a * f1);
            }
        }
        SkyFx.draw(b);

        // 3) тьма разрыва (void.png) + второй, дрейфующий слой
        layered();
        SkyFx.smooth(VOID);
        KzGl.setShaderTexture(0, VOID);
        b = begin(true);
        // The first fill is opaque void texture. The second is drawn additively with reversed,
        // slower drift and a tint, so the dark interior seems to move.
        for (List<Pt> ps : all) gap(b, m, ps, tt, 3f, 1f, 1f, 1f, 1f, 1f);
        SkyFx.draw(b);
        additive();
        b = begin(true);
        for (List<Pt> ps : all) gap(b, m, ps, -tt * 0.7f, 1.6f, 0.9f, 0.8f, 0.5f, 1f, 0.8f);
        SkyFx.draw(b);
        additive();

        // 4) раскалённые края трещины, снаружи глаза
        b = begin(false);
        for (int k = 0; k < CR.size(); k++) {
            List<Pt> ps = all.get(k);
            Crack c = CR.get(k);
            float base = (c.main ? 1f : 0.85f) * Math.min(1.5f, boost);
            for (int i = 0; i < ps.size() - 1; i++) {
                Pt p = ps.get(i), q = ps.get(i + 1);
                // On the main crack, segments that touch the eye interior are skipped so the edge
                // glow does not cross the lids.
                if (k == 0 && (inEye(p.c, eye) || inEye(q.c, eye))) continue;
                float run = 0.75f + 0.25f * Mth.sin(p.i() * 0.21f - tt * 0.35f) * Mth.sin(p.i() * 0.07f + tt * 0.11f);
                float a = base * run;
                // s = 1 is the left edge and s = -1 the right.
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 pe = s > 0 ? p.left() : p.right(), qe = s > 0 ? q.left() : q.right();
                    double pw = s > 0 ? p.wl : p.wr, qw = s > 0 ? q.wl : q.wr;
                    // The inner point sits up to 0.008, or 35% of the edge width, inside the
                    // crack. The quad fades from 0.5a at the edge to 0 there.
                    Vec3 pin = p.c.add(p.side.scale(s * Math.min(pw * 0.35, 0.008))).normalize();
                    Vec3 qin = q.c.add(q.side.scale(s * Math.min(qw * 0.35, 0.008))).normalize();
                    vertex(b, m, pe, pal[1][0], pal[1][1], pal[1][2], 0.5f * a);
                    vertex(b, m, pin, pal[1][0], pal[1][1], pal[1][2], 0f);
                    vertex(b, m, qin, pal[1][0], pal[1][1], pal[1][2], 0f);
                    vertex(b, m, qe, pal[1][0], pal[1][1], pal[1][2], 0.5f * a);
                    // Core line width grows with the edge width, capped at width 0.04.
                    double cw = 0.0007 + 0.05 * Math.min(pw, 0.04);
                    float heat0 = 0.35f + 0.65f * Mth.clamp(
                            0.5f + 0.9f * Mth.sin(p.i() * 0.53f + k * 3.1f + s) * Mth.sin(p.i() * 0.19f + tt * 0.02f + k),
                            0, 1);
                    band(b, m, pe, qe, cw, pal[0][0], pal[0][1], pal[0][2],
                            Math.min(1f, a * 0.9f * heat0), Math.min(1f, a * 0.9f * heat0));
                }
            }
        }
        SkyFx.draw(b);

        // 5) глаз (рисуется поверх трещины)
        if (eye > 0.02f) drawEye(m, eye, tt, pal);

        // 6) звёзды на растущих кончиках
        KzGl.setShaderTexture(0, STAR);
        SkyFx.smooth(STAR);
        b = begin(true);
        for (int k = 0; k < CR.size(); k++) {
            Crack c = CR.get(k);
            float g = grow(c);
            List<Pt> ps = all.get(k);
            // Stars appear only while a crack is still growing and has samples.
            if (g <= 0 || g >= 0.999f || ps.isEmpty()) continue;
            float fl = 0.8f + 0.2f * Mth.sin(tt * 2.3f + k);
            double size = (c.main ? 0.06 : 0.035) * fl;
            board(b, m, ps.get(ps.size() - 1).c(), size, tt * 0.05f + k, 1f, 1f, 1f, 0.95f);
            // Centre-spreading cracks grow at both ends, so they get a star at the first sample as
            // well.
            if (!c.fromStart) board(b, m, ps.get(0).c(), size, -tt * 0.05f + k, 1f, 1f, 1f, 0.95f);
        }
        SkyFx.draw(b);

        // 7) молнии вдоль трещин + веер после большого разряда
        additive();
        b = begin(false);
        lightning(b, m, all, tt, pal);
        SkyFx.draw(b);

        // 8) большой разряд (редко): вспышка + звук + подсветка купола
        if (tt > nextBig && shown > 0.3f) bigDischarge(tt, all);
        if (tt - bigT < 10) {
            float k = 1f - (tt - bigT) / 10f;
            // A dome tint in the edge colour fades out over 10 time units after a discharge.
            SkyFx.domeAdd(m, new float[]{pal[1][0], pal[1][1], pal[1][2]}, 0.22f * k);
        }

        // 9) осколки и дым
        simulate(all, dt, tt, mc);
        drawPuffs(m, tt);
        drawShards(m, mc, tt);

        // The roar plays at most once per 200 time units, and only while the eye is more than 30%
        // open.
        if (eye > 0.3f && tt - eyeSoundT > 200 && mc.level != null && mc.player != null) {
            eyeSoundT = tt;
            // Places the sound 40 blocks from the player's eyes in the direction of the eye point.
            Vec3 e = CR.get(0).p[eyeIndex].scale(40).add(mc.player.getEyePosition());
            mc.level.playLocalSound(e.x, e.y, e.z, KzReg.snd("roar_big"), SoundSource.HOSTILE, 1.6f, 0.42f, false);
        }

        KzGl.depthMask(true);
        KzGl.enableCull();
        KzGl.defaultBlendFunc();
    }

    /** Заполнение между краями трещины; UV по сферическим координатам со сдвигом drift. */
    static void gap(BufferBuilder b, Matrix4f m, List<Pt> ps, float drift, float scale, float alpha,
            float r, float g, float bl, float a) {
        for (int i = 0; i < ps.size() - 1; i++) {
            Pt p = ps.get(i), q = ps.get(i + 1);
            // Each quad spans the left and right edges of two consecutive samples.
            Vec3 pl = p.left(), pr = p.right(), ql = q.left(), qr = q.right();
            float[] u = {uOf(pl), uOf(pr), uOf(qr), uOf(ql)};
            // For example, u values of 0.49 and -0.49 on one quad become 0.49 and 0.51.
            for (int j = 1; j < 4; j++) { // разматываем шов atan2, чтобы квад не растянулся через всю текстуру
                while (u[j] - u[0] > 0.5f) u[j] -= 1f;
                while (u[j] - u[0] < -0.5f) u[j] += 1f;
            }
            // drift is time-based, so the texture slides slowly; du and dv move at different
            // rates.
            float du = drift * 0.0004f, dv = drift * 0.0006f;
            vertexUv(b, m, pl, u[0]*scale*6f+du, vOf(pl)*scale+dv, r, g, bl, a*alpha);
            vertexUv(b, m, pr, u[1]*scale*6f+du, vOf(pr)*scale+dv, r, g, bl, a*alpha);
            vertexUv(b, m, qr, u[2]*scale*6f+du, vOf(qr)*scale+dv, r, g, bl, a*alpha);
            vertexUv(b, m, ql, u[3]*scale*6f+du, vOf(ql)*scale+dv, r, g, bl, a*alpha);
        }
    }

    /** Сферические координаты точки для UV. */
    static float uOf(Vec3 d) { return (float) (Math.atan2(d.z, d.x) / (2 * Math.PI)); }
    /**
     * uOf falls in -0.5..0.5. vOf maps elevation to -1..1, so y = 1 gives 1.
     */
    static float vOf(Vec3 d) { return (float) (Math.asin(Mth.clamp(d.y, -1, 1)) / Math.PI * 2); }

    // ---- глаз: якорь eyeIndex главной трещины, в касательной плоскости сферы ----

    static Vec3 eyeE() {
        return CR.get(0).p[eyeIndex];
    }

    /** Касательная база глаза: E — центр, right — вдоль трещины, up — вверх. */
    static Vec3[] eyeFrame() {
        Crack main = CR.get(0);
        Vec3 E = main.p[eyeIndex];
        // The tangent is taken over ±8 points so the eye's axis ignores small jaggedness.
        Vec3 t = main.p[Math.min(main.p.length - 1, eyeIndex + 8)].subtract(main.p[Math.max(0, eyeIndex - 8)]).normalize();
        Vec3 up = E.cross(t).normalize();
        Vec3 right = up.cross(E).normalize();
        // Flips both axes together so up always has y of 0 or more while the frame stays
        // consistent.
        if (up.y < 0) {
            up = up.scale(-1);
            right = right.scale(-1);
        }
        return new Vec3[]{E, right, up};
    }

    /** Полувысота века в точке x (от центра глаза вдоль right). */
    static double lid(double x, float eye) {
        // Zero for |x| of 0.2 or more and 0.08 * eye at the centre. At x 0.1, f is 0.75 and
        // 0.75^0.72 ≈ 0.81, giving about 0.065 * eye.
        double f = 1 - (x / 0.2) * (x / 0.2);
        return f <= 0 ? 0 : 0.08 * eye * Math.pow(f, 0.72);
    }

    /** true, если точка внутри век (края трещины там не рисуются). */
    static boolean inEye(Vec3 d, float eye) {
        if (eye < 0.05f) return false;
        Vec3[] f = eyeFrame();
        Vec3 rel = d.subtract(f[0]);
        double x = rel.dot(f[1]), y = rel.dot(f[2]);
        // The tiny margins keep edges just outside the lid outline visible and hide those just
        // inside.
        return Math.abs(x) < 0.196 && Math.abs(y) < lid(x, eye) + 0.004;
    }

    static void drawEye(Matrix4f m, float eye, float tt, float[][] pal) {
        Vec3[] fr = eyeFrame();
        Vec3 E = fr[0], right = fr[1], up = fr[2];
        final double L = EYE_L, H = EYE_H;
        // 28 intervals, so 29 samples from -L to L.
        int N = 28;
        Vec3[] top = new Vec3[N + 1], bot = new Vec3[N + 1], mid = new Vec3[N + 1];
        double[] xs = new double[N + 1];
        for (int i = 0; i <= N; i++) {
            double x = -L + 2 * L * i / N;
            xs[i] = x;
            // Jitters the lid height by up to about ±7% per sample so the outline is uneven. The
            // lower lid reaches 92% as far.
            double j = 1 + 0.07 * Math.sin(i * 2.7 + 1.3) * Math.sin(i * 1.1);
            double h = lid(x, eye) * j;
            mid[i] = E.add(right.scale(x)).normalize();
            top[i] = E.add(right.scale(x)).add(up.scale(h)).normalize();
            bot[i] = E.add(right.scale(x)).subtract(up.scale(h * 0.92)).normalize();
        }
        float a = Math.min(1f, eye * 1.5f);

        // 1) тёмная основа глаза (void.png)
        layered();
        SkyFx.smooth(VOID);
        KzGl.setShaderTexture(0, VOID);
        BufferBuilder b = begin(true);
        // Each interval gives two quads, mid to top and mid to bottom, and the three fill passes
        // below reuse this same mesh.
        for (int i = 0; i < N; i++)
            for (Vec3[] lid : new Vec3[][]{top, bot}) {
                vertexUv(b, m, mid[i], uOf(mid[i]) * 18, vOf(mid[i]) * 3, 1f, 1f, 1f, a);
                vertexUv(b, m, mid[i + 1], uOf(mid[i + 1]) * 18, vOf(mid[i + 1]) * 3, 1f, 1f, 1f, a);
                vertexUv(b, m, lid[i + 1], uOf(lid[i + 1]) * 18, vOf(lid[i + 1]) * 3, 1f, 1f, 1f, a);
                vertexUv(b, m, lid[i], uOf(lid[i]) * 18, vOf(lid[i]) * 3, 1f, 1f, 1f, a);
            }
        SkyFx.draw(b);

        // 2) белок (rift_eye.png)
        SkyFx.smooth(EYE);
        KzGl.setShaderTexture(0, EYE);
        b = begin(true);
        // Floors the height at 10% of H so texture coordinates stay bounded while the eye is
        // barely open.
        double Hfull = H * Math.max(0.1, eye);
        for (int i = 0; i < N; i++)
            for (Vec3[] lid : new Vec3[][]{top, bot})
                for (Vec3 d : new Vec3[]{mid[i], mid[i + 1], lid[i + 1], lid[i]}) {
                    Vec3 rel = d.subtract(E);
                    double x = rel.dot(right), y = rel.dot(up);
                    // Maps x = ±L to u = 0.5 ± 0.4535 and scales y by the current height, so the
                    // texture stays centred as the lids open.
                    float u = (float) (0.5 + 0.5 * 0.907 * x / L), vv = (float) (0.5 - 0.5 * 0.39 * y / Hfull);
                    vertexUv(b, m, d, u, vv, 1f, 1f, 1f, a);
                }
        SkyFx.draw(b);

        // 3) зрачок (rift_pupil.png): смещается за взглядом камеры и сужается, когда на него смотрят
        Minecraft mc = Minecraft.getInstance();
        Camera cam = mc.gameRenderer.mainCamera();
        Vector3f look = new Vector3f(cam.leftVector()).cross(cam.upVector()); // left × up = forward
        Vec3 lk = new Vec3(look.x, look.y, look.z);
        // Ramps from 0 when the view direction's dot with the eye point is 0.92 to 1 at 0.995.
        // Looking straight at the eye narrows the pupil by up to 55%.
        double stare = Mth.clamp((lk.dot(E) - 0.92) / 0.075, 0, 1);
        // The pupil shifts with the camera's look direction, limited to ±0.6 of the projected
        // component.
        double offX = Mth.clamp(lk.dot(right), -0.6, 0.6) * L * 0.32;
        double offY = Mth.clamp(lk.dot(up), -0.6, 0.6) * H * 0.2;
        double pwid = 0.085 * (1 - 0.55 * stare) * (0.92 + 0.08 * Math.sin(tt * 0.05)), phei = 0.074;
        SkyFx.smooth(PUPIL);
        KzGl.setShaderTexture(0, PUPIL);
        b = begin(true);
        for (int i = 0; i < N; i++)
            for (Vec3[] lid : new Vec3[][]{top, bot})
                for (Vec3 d : new Vec3[]{mid[i], mid[i + 1], lid[i + 1], lid[i]}) {
                    Vec3 rel = d.subtract(E);
                    double x = rel.dot(right) - offX, y = rel.dot(up) - offY;
                    float u = (float) (0.5 + 0.5 * x / pwid), vv = (float) (0.5 - 0.5 * y / phei);
                    // Coordinates are clamped so areas outside the pupil rectangle repeat the
                    // texture's border texels.
                    vertexUv(b, m, d, Mth.clamp(u, 0, 1), Mth.clamp(vv, 0, 1), 1f, 1f, 1f, a);
                }
        SkyFx.draw(b);

        // 4) свечение вокруг глаза и контур век
        additive();
        SkyFx.smooth(GLOW);
        KzGl.setShaderTexture(0, GLOW);
        b = begin(true);
        board(b, m, E, L * 1.1, 0, 1f, 0.35f, 0.08f, 0.22f * eye);
        SkyFx.draw(b);
        b = begin(false);
        for (int i = 0; i < N; i++) {
            // The outline fades over 3 samples at each corner of the eye.
            float e0 = (float) Math.min(1, Math.min(i, N - i) / 3.0);
            float e1 = (float) Math.min(1, Math.min(i + 1, N - i - 1) / 3.0);
            for (Vec3[] lid : new Vec3[][]{top, bot}) {
                band(b, m, lid[i], lid[i + 1], 0.0055, pal[2][0], pal[2][1], pal[2][2], 0.55f * a * e0, 0.55f * a * e1);
                band(b, m, lid[i], lid[i + 1], 0.0012, pal[0][0], pal[0][1], pal[0][2], 0.95f * a * e0, 0.95f * a * e1);
            }
        }
        SkyFx.draw(b);
    }

    /** Полоса вдоль дуги p→q (геодезическая), развёрнутая к наблюдателю. */
    static void band(BufferBuilder b, Matrix4f m, Vec3 p, Vec3 q, double w, float r, float g, float bl, float a0, float a1) {
        // Chord × (p+q) is perpendicular to the arc and tangent to the sphere. If the two points
        // coincide it vanishes and nothing is drawn. The quad is 2w wide.
        Vec3 side = q.subtract(p).cross(p.add(q));
        if (side.lengthSqr() < 1e-14) return;
        side = side.normalize().scale(w);
        vertex(b, m, p.add(side), r, g, bl, a0);
        vertex(b, m, p.subtract(side), r, g, bl, a0);
        vertex(b, m, q.subtract(side), r, g, bl, a1);
        vertex(b, m, q.add(side), r, g, bl, a1);
    }

    /** Спрайт, повёрнутый к наблюдателю. */
    static void board(BufferBuilder b, Matrix4f m, Vec3 d, double size, float rot, float r, float g, float bl, float a) {
        // Switches the reference axis near the poles, where d × Y would degenerate.
        Vec3 up0 = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 x = d.cross(up0).normalize(), y = x.cross(d).normalize();
        double cr = Math.cos(rot), sr = Math.sin(rot);
        // Rotates the tangent basis by rot and scales it so the square's half-size is size.
        Vec3 xx = x.scale(cr).add(y.scale(sr)).scale(size);
        Vec3 yy = y.scale(cr).subtract(x.scale(sr)).scale(size);
        vertexUv(b, m, d.subtract(xx).subtract(yy), 0, 1, r, g, bl, a);
        vertexUv(b, m, d.add(xx).subtract(yy), 1, 1, r, g, bl, a);
        vertexUv(b, m, d.add(xx).add(yy), 1, 0, r, g, bl, a);
        vertexUv(b, m, d.subtract(xx).add(yy), 0, 0, r, g, bl, a);
    }

    /** Молния: ломаная между точками сферы, с горячим ядром + цветным хало. */
    static void bolt(BufferBuilder b, Matrix4f m, Vec3 a, Vec3 z, Random r, int segs, double w, float[] col, float alpha) {
        Vec3 prev = a;
        double len = a.distanceTo(z);
        Vec3 side = z.subtract(a).cross(a.add(z));
        // Falls back to Y when a and z coincide.
        side = side.lengthSqr() < 1e-14 ? new Vec3(0, 1, 0) : side.normalize();
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs;
            Vec3 q = a.lerp(z, t);
            // Interior points are pushed sideways by up to ±25% of the chord. The last point is
            // left alone so the bolt ends exactly at z.
            if (i < segs) q = q.add(side.scale((r.nextDouble() - 0.5) * len * 0.5))
                    .add(a.normalize().scale(0));
            q = q.normalize();
            band(b, m, prev, q, w, 1f, 1f, 1f, alpha, alpha);
            // A halo 4x wider at 35% alpha is drawn over the white core.
            band(b, m, prev, q, w * 4, col[0], col[1], col[2], alpha * 0.35f, alpha * 0.35f);
            prev = q;
        }
    }

    static void lightning(BufferBuilder b, Matrix4f m, List<List<Pt>> all, float tt, float[][] pal) {
        int bucket = (int) (tt / 2f);
        // Seeded by two-unit time buckets, so each bolt pattern holds for 2 time units and then
        // jumps.
        Random r = new Random(bucket * 7919L);
        // Between 2 tries at low shown and 8 at full.
        int n = 2 + (int) (shown * 6);
        for (int k = 0; k < n; k++) {
            // Only the first 9 cracks, which are the roots, carry bolts.
            int ci = r.nextInt(Math.min(CR.size(), 9));
            List<Pt> ps = all.get(ci);
            // Skips cracks with fewer than 6 samples and about 40% of the other tries.
            if (ps.size() < 6 || r.nextFloat() > 0.6f) continue;
            int i = r.nextInt(ps.size() - 4);
            Pt p = ps.get(i);
            float a = 0.9f * (0.6f + 0.4f * r.nextFloat());
            if (r.nextBoolean()) {
                // перемычка между краями трещины
                Pt q = ps.get(Math.min(ps.size() - 1, i + 1 + r.nextInt(3)));
                // The bridge runs from p's left edge to the right edge of a sample 1..3 further
                // on.
                bolt(b, m, p.left(), q.right(), r, 5, 0.0009, pal[2], a);
            } else {
                // разряд наружу от края
                boolean left = r.nextBoolean();
                Vec3 e = left ? p.left() : p.right();
                // Ends 0.015..0.055 outside the chosen edge with a small random lean along the
                // line.
                Vec3 out = e.add(p.side.scale((left ? 1 : -1) * (0.015 + r.nextDouble() * 0.04)))
                        .add(tangent(CR.get(ci).p, p.i()).scale((r.nextDouble() - 0.5) * 0.05)).normalize();
                bolt(b, m, e, out, r, 6, 0.0008, pal[2], a * 0.8f);
            }
        }
        // веер разрядов вниз с главной трещины после большого разряда
        if (tt - bigT < 8 && !all.get(0).isEmpty()) {
            // Seeded by the discharge time and a two-unit bucket, so the fan changes shape twice a
            // second and repeats nothing between discharges.
            Random rr = new Random((long) bigT * 31L + (int) ((tt - bigT) / 2f));
            List<Pt> ps = all.get(0);
            // The fan's alpha falls linearly to zero over 8 time units.
            float a = 1f - (tt - bigT) / 8f;
            for (int k = 0; k < 6; k++) {
                int i = rr.nextInt(ps.size());
                Pt p = ps.get(i);
                Vec3 to = p.c.add(p.side.scale((rr.nextBoolean() ? 1 : -1) * (0.08 + rr.nextDouble() * 0.15)))
                        .subtract(0, 0.05 + rr.nextDouble() * 0.2, 0).normalize();
                bolt(b, m, p.c, to, rr, 9, 0.0016, pal[2], a);
            }
        }
    }

    static void bigDischarge(float tt, List<List<Pt>> all) {
        bigT = tt;
        // The next discharge comes 140..339 time units later.
        nextBig = tt + 140 + RND.nextInt(200);
        Minecraft mc = Minecraft.getInstance();
        com.torrolor.kazanov.client.Overlay.flash(0xD8C8FF, 0.16f, 7);
        if (mc.level != null && mc.player != null && !all.get(0).isEmpty()) {
            List<Pt> ps = all.get(0);
            Vec3 d = ps.get(RND.nextInt(ps.size())).c;
            // The thunder sound is placed 40 blocks from the player's eyes toward a random point
            // on the main crack.
            Vec3 at = mc.player.getEyePosition().add(d.scale(40));
            mc.level.playLocalSound(at.x, at.y, at.z, KzReg.snd("thunder"), SoundSource.WEATHER,
                    2.5f, 0.55f + RND.nextFloat() * 0.2f, false);
        }
    }

    static void tear(float tt) {
        tearT = tt;
        com.torrolor.kazanov.client.Overlay.shake(0.5f, 18);
        // Adds 40 to the queue. simulate spawns them during the next draw, subject to the
        // 160-shard limit.
        for (int k = 0; k < 40; k++) {
            pendingShards++;
        }
    }

    private static int pendingShards;

    static void simulate(List<List<Pt>> all, float dt, float tt, Minecraft mc) {
        // Chance of one extra shard per time unit. At shown 1 and dt 1 this is 6%.
        float rate = 0.06f * shown; // вероятность осколка за единицу времени
        int spawn = pendingShards;
        pendingShards = 0;
        if (RND.nextFloat() < rate * dt) spawn++;
        // Queued shards that do not fit under the cap are discarded, because the queue was already
        // zeroed.
        for (int s = 0; s < spawn && SHARDS.size() < 160; s++) {
            int ci = RND.nextInt(Math.min(CR.size(), 9));
            List<Pt> ps = all.get(ci);
            if (ps.isEmpty()) continue;
            Pt p = ps.get(RND.nextInt(ps.size()));
            Shard sh = new Shard();
            boolean l = RND.nextBoolean();
            sh.d = l ? p.left() : p.right();
            // Shards leave their edge moving outward, away from the crack's centre line.
            Vec3 out = p.side.scale(l ? 1 : -1);
            sh.vel = out.scale(0.0006 + RND.nextDouble() * 0.0012);
            sh.size = 0.008 + RND.nextDouble() * 0.022;
            sh.spin = RND.nextDouble() * 6.28;
            sh.spinV = (RND.nextDouble() - 0.5) * 0.15;
            sh.flip = RND.nextDouble() * 6.28;
            sh.flipV = (RND.nextDouble() - 0.5) * 0.12;
            sh.life = 140 + RND.nextInt(120);
            int nv = 3 + RND.nextInt(2);
            sh.shape = new Vec3[nv];
            for (int j = 0; j < nv; j++) {
                // Vertices are spaced evenly around a circle with angle jitter of ±0.45 rad and
                // radius 0.55..1.15.
                double a = j * Math.PI * 2 / nv + (RND.nextDouble() - 0.5) * 0.9;
                double rr = 0.55 + RND.nextDouble() * 0.6;
                sh.shape[j] = new Vec3(Math.cos(a) * rr, Math.sin(a) * rr, 0);
            }
            SHARDS.add(sh);
        }
        Iterator<Shard> it = SHARDS.iterator();
        while (it.hasNext()) {
            Shard sh = it.next();
            sh.age += dt;
            // World down projected onto the tangent plane at d, so shards drift toward the horizon
            // along the sphere.
            Vec3 down = new Vec3(0, -1, 0).subtract(sh.d.scale(-sh.d.y));
            if (down.lengthSqr() > 1e-9) sh.vel = sh.vel.add(down.normalize().scale(0.000045 * dt));
            // Velocity damping scaled by dt so it does not depend on frame rate.
            sh.vel = sh.vel.scale(Math.pow(0.995, dt));
            sh.d = sh.d.add(sh.vel.scale(dt)).normalize();
            sh.spin += sh.spinV * dt;
            sh.flip += sh.flipV * dt;
            // A shard is removed when its life ends or when it drops below slightly under the
            // horizon.
            if (sh.age > sh.life || sh.d.y < -0.08) it.remove();
        }
        // дым
        if (RND.nextFloat() < 0.25f * shown * dt && PUFFS.size() < 70 && !all.get(0).isEmpty()) {
            List<Pt> ps = all.get(0);
            Pt p = ps.get(RND.nextInt(ps.size()));
            Puff f = new Puff();
            boolean l = RND.nextBoolean();
            f.d = l ? p.left() : p.right();
            // Drifts outward from its edge and slightly downward.
            f.vel = p.side.scale((l ? 1 : -1) * 0.0003).add(0, -0.0002, 0);
            f.size = 0.02 + RND.nextDouble() * 0.03;
            f.life = 160 + RND.nextInt(120);
            f.rot = RND.nextFloat() * 6.28f;
            PUFFS.add(f);
        }
        Iterator<Puff> pi = PUFFS.iterator();
        while (pi.hasNext()) {
            Puff f = pi.next();
            f.age += dt;
            f.d = f.d.add(f.vel.scale(dt)).normalize();
            f.size += 0.00012 * dt;
            if (f.age > f.life) pi.remove();
        }
    }

    static void drawPuffs(Matrix4f m, float tt) {
        if (PUFFS.isEmpty()) return;
        layered();
        SkyFx.smooth(SMOKE);
        KzGl.setShaderTexture(0, SMOKE);
        BufferBuilder b = begin(true);
        for (Puff f : PUFFS) {
            float k = f.age / f.life;
            // Fades in and out with sin(πk) over the puff's life.
            float a = 0.5f * Mth.sin((float) Math.PI * k) * Math.min(1f, shown * 2f);
            board(b, m, f.d, f.size, f.rot + tt * 0.002f, 0.03f, 0f, 0.04f, a);
        }
        SkyFx.draw(b);
    }

    static void drawShards(Matrix4f m, Minecraft mc, float tt) {
        if (SHARDS.isEmpty() || mc.level == null) return;
        // The shard body takes the current fog colour, darkened and tinted blue, so shards look
        // like pieces of the sky.
        float[] fog = KzGl.fogColor();
        Vec3 sky = new Vec3(fog[0], fog[1], fog[2]);
        // The palette comes from SkyFx.phase(), not from draw's phase argument.
        float[][] pal = palette(SkyFx.phase());
        layered();
        BufferBuilder b = KzGl.begin(PrimitiveTopology.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        KzGl.setShader(KzGl.Sh.PC);
        for (Shard sh : SHARDS) {
            float k = sh.age / sh.life;
            // Fades in over 6 units and out quadratically.
            float a = Math.min(1f, sh.age / 6f) * (1f - k * k) * 0.95f;
            Vec3[] pts = corners(sh);
            // 1) корпус — кусок неба цвета текущего неба
            float sr = (float) (sky.x * 0.62 + 0.03), sg = (float) (sky.y * 0.6 + 0.01), sb = (float) (sky.z * 0.68 + 0.05);
            // Brightest when the shard faces the viewer (cos(flip) = ±1) and down to 55% when
            // edge-on.
            float lit = (float) (0.55 + 0.45 * Math.abs(Math.cos(sh.flip)));
            // Triangle fan from the first vertex.
            for (int j = 1; j < pts.length - 1; j++) {
                vertex(b, m, pts[0], sr * lit, sg * lit, sb * lit, a);
                vertex(b, m, pts[j], sr * lit, sg * lit, sb * lit, a);
                vertex(b, m, pts[j + 1], sr * lit, sg * lit, sb * lit, a);
            }
        }
        SkyFx.draw(b);
        // 2) светящийся контур
        additive();
        b = begin(false);
        for (Shard sh : SHARDS) {
            float k = sh.age / sh.life;
            float a = Math.min(1f, sh.age / 6f) * (1f - k) * 0.9f;
            Vec3[] pts = corners(sh);
            for (int j = 0; j < pts.length; j++)
                band(b, m, pts[j], pts[(j + 1) % pts.length], 0.0007, pal[1][0], pal[1][1], pal[1][2], a, a);
        }
        SkyFx.draw(b);
    }

    static Vec3[] corners(Shard sh) {
        Vec3 up0 = Math.abs(sh.d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 x = sh.d.cross(up0).normalize(), y = x.cross(sh.d).normalize();
        double cs = Math.cos(sh.spin), sn = Math.sin(sh.spin);
        // Scaling local x by cos(flip) makes the shard look as if it turns edge-on. The spin
        // rotation is applied afterwards.
        double fl = Math.cos(sh.flip);
        Vec3[] out = new Vec3[sh.shape.length];
        for (int j = 0; j < sh.shape.length; j++) {
            double px = sh.shape[j].x * fl, py = sh.shape[j].y;
            double rx = px * cs - py * sn, ry = px * sn + py * cs;
            out[j] = sh.d.add(x.scale(rx * sh.size)).add(y.scale(ry * sh.size)).normalize();
        }
        return out;
    }
}
