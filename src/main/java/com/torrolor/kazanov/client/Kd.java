package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared geometry-building helpers: vertex stamping and the primitive set
 * (quads, billboards, ribbons, rings, walls) every effect is built from.
 * All primitives bake vertices in camera-relative space.
 */
public final class Kd {

    /**
     * at() tests this exact instance by reference, so only ID skips the matrix transform; any
     * other identity matrix still takes the transforming path.
     */
    public static final Matrix4f ID = new Matrix4f();
    /**
     * Shared scratch that board() overwrites on every call, so board() must not run on two threads
     * at once.
     */
    private static final Vector3f TMP = new Vector3f();

    /** Tally of every vertex emitted. */
    public static long VTX;

    private Kd() {}

    /**
     * Unpacks 0xRRGGBB and ignores the top byte; alpha comes from a. Example: 0xFF8000 gives {1,
     * 128/255 ≈ 0.502, 0, a}.
     */
    public static float[] rgb(int c, float a) {
        return new float[] {(c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f, a};
    }

    /** Per-channel lerp of two rgba arrays. */
    public static float[] mixc(float[] a, float[] b, float t) {
        return new float[] {
                Mth.lerp(t, a[0], b[0]), Mth.lerp(t, a[1], b[1]),
                Mth.lerp(t, a[2], b[2]), Mth.lerp(t, a[3], b[3])};
    }

    /**
     * Every vertex in this class passes through here, so VTX counts only these; KzBlocks.quad
     * writes straight to the consumer and is not counted.
     */
    static VertexConsumer at(VertexConsumer vc, Matrix4f m, double x, double y, double z) {
        VTX++;
        return m == ID ? vc.addVertex((float) x, (float) y, (float) z)
                : vc.addVertex(m, (float) x, (float) y, (float) z);
    }

    public static void v(VertexConsumer vc, Matrix4f m, Vec3 p, float[] c) {
        // Only alpha is clamped to 0..1; the color channels pass through as given.
        at(vc, m, p.x, p.y, p.z).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0f, 1f));
    }

    /** Same, with plain coordinates instead of a Vec3. */
    public static void v(VertexConsumer vc, Matrix4f m, double x, double y, double z, float[] c) {
        at(vc, m, x, y, z).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0f, 1f));
    }

    public static void vt(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float tv, float[] c) {
        at(vc, m, p.x, p.y, p.z).setUv(u, tv).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0f, 1f));
    }

    /** Quad a-b-c-d. */
    public static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col) {
        v(vc, m, a, col); v(vc, m, b, col); v(vc, m, c, col); v(vc, m, d, col);
    }

    /** Textured quad a-b-c-d. */
    public static void tquad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            float u0, float v0, float u1, float v1, float[] col) {
        // a and b take v1 and c and d take v0, so a→b runs along u and b→c runs along v.
        vt(vc, m, a, u0, v1, col); vt(vc, m, b, u1, v1, col);
        vt(vc, m, c, u1, v0, col); vt(vc, m, d, u0, v0, col);
    }

    /** Camera-facing quad, {@code size} radius, rotated by {@code rot} radians; fades near the camera. */
    public static void board(VertexConsumer vc, Matrix4f m, Vec3 c, double size, Vec3 left, Vec3 up,
            float rot, float u0, float v0, float u1, float v1, float[] col) {
        // Fade by the billboard's distance from the camera; skip it once nearly invisible.
        double dist = m == ID ? c.length() : m.transformPosition((float) c.x, (float) c.y, (float) c.z, TMP).length();
        float nf = Qual.nearFade(dist, size);
        if (nf < 1f) {
            if (nf * col[3] <= 0.004f) return;
            // A copy is faded so the caller's color array stays unchanged.
            col = new float[] {col[0], col[1], col[2], col[3] * nf};
        }
        // Rotates left and up within the billboard plane. l and u are half-extents: with rot 0,
        // unit axes and size 0.5, the corners are c ± 0.5·left ± 0.5·up, a quad one unit across.
        double cr = Math.cos(rot), sr = Math.sin(rot);
        Vec3 l = left.scale(cr).add(up.scale(sr)).scale(size);
        Vec3 u = up.scale(cr).subtract(left.scale(sr)).scale(size);
        tquad(vc, m, c.subtract(l).subtract(u), c.add(l).subtract(u),
                c.add(l).add(u), c.subtract(l).add(u), u0, v0, u1, v1, col);
    }

    /** Camera-facing ribbon between two points, widths wa/wb each side. */
    public static void strip(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
            double wa, double wb, float[] ca, float[] cb) {
        Vec3 d = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);  // approx view direction
        // Positions are camera-relative, so mid points from the camera to the segment, and its
        // cross with d gives a side perpendicular to both the segment and the view.
        Vec3 side = d.cross(mid);
        // Fallbacks apply when the segment points at the camera or is vertical. A zero-length
        // segment fails both crosses and ends at the fixed x axis.
        if (side.lengthSqr() < 1.0e-9) side = d.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-9) side = new Vec3(1, 0, 0);
        side = side.normalize();
        // Vertices go a+, a−, b−, b+ so the four corners trace the quad's outline without
        // crossing.
        v(vc, m, a.add(side.scale(wa)), ca);
        v(vc, m, a.subtract(side.scale(wa)), ca);
        v(vc, m, b.subtract(side.scale(wb)), cb);
        v(vc, m, b.add(side.scale(wb)), cb);
    }

    /**
     * Same ribbon, with v 0→1 across its width and {@code u0} → {@code u1} along
     * it — for textured strips.
     */
    public static void tstrip(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, double w,
            float u0, float u1, float[] ca, float[] cb) {
        Vec3 d = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);  // approx view direction
        Vec3 side = d.cross(mid);
        if (side.lengthSqr() < 1.0e-9) side = d.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-9) side = new Vec3(1, 0, 0);
        // Both ends use the same half-width w. v is 0 on the +side edge and 1 on the −side edge.
        side = side.normalize().scale(w);
        vt(vc, m, a.add(side), u0, 0f, ca);
        vt(vc, m, a.subtract(side), u0, 1f, ca);
        vt(vc, m, b.subtract(side), u1, 1f, cb);
        vt(vc, m, b.add(side), u1, 0f, cb);
    }

    /** Horizontal ring (radii r0→r1) at {@code c}, per-segment subdivided. */
    public static void ring(VertexConsumer vc, Matrix4f m, Vec3 c, double r0, double r1, int seg,
            float[] cin, float[] cout) {
        // Each segment is one quad, inner edge cin and outer edge cout. seg ≤ 0 emits nothing; seg
        // 4 gives four 90° quads.
        for (int i = 0; i < seg; i++) {
            double a0 = (Math.PI * 2 * i) / seg, a1 = (Math.PI * 2 * (i + 1)) / seg;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            v(vc, m, c.x + c0 * r0, c.y, c.z + s0 * r0, cin);
            v(vc, m, c.x + c1 * r0, c.y, c.z + s1 * r0, cin);
            v(vc, m, c.x + c1 * r1, c.y, c.z + s1 * r1, cout);
            v(vc, m, c.x + c0 * r1, c.y, c.z + s0 * r1, cout);
        }
    }

    /** Ring in an arbitrary plane spanned by unit {@code ax},{@code ay}. */
    public static void ring3(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 ax, Vec3 ay,
            double r0, double r1, int seg, float[] cin, float[] cout) {
        for (int i = 0; i < seg; i++) {
            double a0 = (Math.PI * 2 * i) / seg, a1 = (Math.PI * 2 * (i + 1)) / seg;
            // The result is a circle only when ax and ay are perpendicular and unit length;
            // otherwise it is an ellipse.
            Vec3 d0 = ax.scale(Math.cos(a0)).add(ay.scale(Math.sin(a0)));
            Vec3 d1 = ax.scale(Math.cos(a1)).add(ay.scale(Math.sin(a1)));
            v(vc, m, c.add(d0.scale(r0)), cin);
            v(vc, m, c.add(d1.scale(r0)), cin);
            v(vc, m, c.add(d1.scale(r1)), cout);
            v(vc, m, c.add(d0.scale(r1)), cout);
        }
    }

    /** Vertical cylindrical wall from y=c.y to y=c.y+h at radius r, subdivided. */
    public static void wall(VertexConsumer vc, Matrix4f m, Vec3 c, double r, double h, int seg,
            float[] lo, float[] hi) {
        for (int i = 0; i < seg; i++) {
            double a0 = (Math.PI * 2 * i) / seg, a1 = (Math.PI * 2 * (i + 1)) / seg;
            double x0 = c.x + Math.cos(a0) * r, z0 = c.z + Math.sin(a0) * r;
            double x1 = c.x + Math.cos(a1) * r, z1 = c.z + Math.sin(a1) * r;
            // lo colors the bottom edge at c.y and hi the top; a negative h builds the wall below
            // c.
            v(vc, m, x0, c.y, z0, lo); v(vc, m, x1, c.y, z1, lo);
            v(vc, m, x1, c.y + h, z1, hi); v(vc, m, x0, c.y + h, z0, hi);
        }
    }

    /** Filled horizontal disc from a center fan mid→edge. */
    public static void disc(VertexConsumer vc, Matrix4f m, Vec3 c, double r, int seg,
            float[] mid, float[] edge) {
        // With an inner radius of 0, each segment's two inner vertices meet at c, so every quad
        // collapses to a triangle.
        ring(vc, m, c, 0, r, seg, mid, edge);
    }

    /** Two axes perpendicular to {@code d}. */
    public static Vec3[] across(Vec3 d) {
        Vec3 n = d.normalize();
        // Near-vertical directions use x as the helper axis, so the cross product does not shrink
        // toward zero.
        Vec3 up = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = n.cross(up).normalize();
        // a and b are perpendicular to each other and to d.
        Vec3 b = n.cross(a).normalize();
        return new Vec3[] {a, b};
    }

    /** Smoothstep of x clamped to 0..1. */
    public static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // 3x² − 2x³. Example: 0.25 → 0.0625 · 2.5 = 0.15625.
        return x * x * (3f - 2f * x);
    }

    /** 0..1 envelope over [0, life]: ramps up over {@code in}, down over {@code out}; 0 outside. */
    public static float life(float t, float life, float in, float out) {
        if (t < 0 || t > life) return 0f;
        // The 0.001 floor keeps a zero in or out from dividing by zero and makes that ramp
        // effectively instant. Example: t 0.5, life 2, in 1, out 0.5 → min(0.5, 1) = 0.5.
        return Math.min(Math.min(1f, t / Math.max(0.001f, in)),
                Math.min(1f, (life - t) / Math.max(0.001f, out)));
    }
}
