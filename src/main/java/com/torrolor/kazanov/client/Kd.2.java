package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Общие рисовальщики: цвета, вершины, ленты, кольца, спрайты.
 */
public final class Kd {
    private Kd() {}

    /** единичная матрица: с ней вершины пишутся без умножения на позу */
    public static final Matrix4f ID = new Matrix4f();

    /** счётчик записанных вершин */
    public static long VTX;

    /**
     * Shared scratch vector, so board() must not run concurrently.
     */
    private static final Vector3f TMP = new Vector3f(); // near-fade; reused

    /**
     * The top byte of rgb is ignored; alpha comes from a. Example: 0xFF8000 gives 1, about 0.5, 0.
     */
    public static float[] rgb(int rgb, float a) {
        return new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, a};
    }

    /**
     * t = 0 returns a and t = 1 returns b. Both arrays need four entries.
     */
    public static float[] mixc(float[] a, float[] b, float t) {
        return new float[]{Mth.lerp(t, a[0], b[0]), Mth.lerp(t, a[1], b[1]),
                Mth.lerp(t, a[2], b[2]), Mth.lerp(t, a[3], b[3])};
    }

    static VertexConsumer at(VertexConsumer vc, Matrix4f m, double x, double y, double z) {
        VTX++;
        // с ID координаты уже готовые — матрица не применяется
        return m == ID ? vc.addVertex((float) x, (float) y, (float) z)
                       : vc.addVertex(m, (float) x, (float) y, (float) z);
    }

    public static void v(VertexConsumer vc, Matrix4f m, Vec3 p, float[] c) {
        // Only alpha is clamped to [0, 1]; colour channels pass through as given.
        at(vc, m, p.x, p.y, p.z).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0, 1));
    }

    /** координаты без Vec3 */
    public static void v(VertexConsumer vc, Matrix4f m, double x, double y, double z, float[] c) {
        at(vc, m, x, y, z).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0, 1));
    }

    public static void vt(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, float[] c) {
        at(vc, m, p.x, p.y, p.z).setUv(u, v).setColor(c[0], c[1], c[2], Mth.clamp(c[3], 0, 1));
    }

    /** четырёхугольник a-b-c-d */
    public static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col) {
        v(vc, m, a, col); v(vc, m, b, col);
        v(vc, m, c, col); v(vc, m, d, col);
    }

    /** текстурированный четырёхугольник a-b-c-d */
    public static void tquad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float u0, float v0, float u1, float v1, float[] col) {
        // a and b take v1 and c and d take v0, so a-b is the texture's bottom edge.
        vt(vc, m, a, u0, v1, col); vt(vc, m, b, u1, v1, col);
        vt(vc, m, c, u1, v0, col); vt(vc, m, d, u0, v0, col);
    }

    /** спрайт в базисе {@code left/up}, повёрнутый на {@code rot}; вблизи камеры гаснет */
    public static void board(VertexConsumer vc, Matrix4f m, Vec3 c, double size, Vec3 left, Vec3 up,
                             float rot, float u0, float v0, float u1, float v1, float[] col) {
        // With ID the point is already camera-relative, so its length is the camera distance.
        // Otherwise the pose is applied first.
        double dist = m == ID
                ? Math.sqrt(c.x * c.x + c.y * c.y + c.z * c.z)
                : m.transformPosition((float) c.x, (float) c.y, (float) c.z, TMP).length();
        float nf = Qual.nearFade(dist, size);
        if (nf < 1f) { // вблизи — гасим, почти прозрачный не рисуем
            // Below 0.004 alpha, roughly one step of 255, the sprite is skipped.
            if (nf * col[3] <= 0.004f) return;
            col = new float[]{col[0], col[1], col[2], col[3] * nf};
        }
        // rot is in radians. l and u are half extents, so the sprite spans 2 * size.
        double r = Math.cos(rot), n = Math.sin(rot);
        Vec3 l = left.scale(r).add(up.scale(n)).scale(size);
        Vec3 u = up.scale(r).subtract(left.scale(n)).scale(size);
        tquad(vc, m, c.subtract(l).subtract(u), c.add(l).subtract(u),
                c.add(l).add(u), c.subtract(l).add(u), u0, v0, u1, v1, col);
    }

    /** лента между точками с шириной wa и wb на концах */
    public static void strip(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                             double wa, double wb, float[] ca, float[] cb) {
        Vec3 d = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);
        // Crossing the direction with the midpoint's position turns the ribbon toward the origin,
        // which is the camera for camera-relative coordinates.
        Vec3 side = d.cross(mid);
        // When d is parallel to mid or zero, the world up axis is used instead.
        if (side.lengthSqr() < 1e-9) side = d.cross(new Vec3(0, 1, 0));
        // The X axis is the last fallback, for vertical or zero-length d.
        if (side.lengthSqr() < 1e-9) side = new Vec3(1, 0, 0);
        side = side.normalize();
        v(vc, m, a.add(side.scale(wa)), ca);
        v(vc, m, a.subtract(side.scale(wa)), ca);
        v(vc, m, b.subtract(side.scale(wb)), cb);
        v(vc, m, b.add(side.scale(wb)), cb);
    }

    /** лента с продольным UV от u0 до u1 */
    public static void tstrip(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, double w,
                              float u0, float u1, float[] ca, float[] cb) {
        Vec3 d = b.subtract(a);
        Vec3 mid = a.add(b).scale(0.5);
        Vec3 side = d.cross(mid);
        if (side.lengthSqr() < 1e-9) side = d.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1e-9) side = new Vec3(1, 0, 0);
        // w is the half width, so the ribbon is 2w wide. V runs 0 to 1 across it.
        side = side.normalize().scale(w);
        vt(vc, m, a.add(side), u0, 0, ca);
        vt(vc, m, a.subtract(side), u0, 1, ca);
        vt(vc, m, b.subtract(side), u1, 1, cb);
        vt(vc, m, b.add(side), u1, 0, cb);
    }

    /** кольцо в горизонтальной плоскости от радиуса r0 до r1 */
    public static void ring(VertexConsumer vc, Matrix4f m, Vec3 c, double r0, double r1,
                            int seg, float[] cin, float[] cout) {
        // seg of zero or less draws nothing.
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            v(vc, m, c.x + c0 * r0, c.y, c.z + s0 * r0, cin);
            v(vc, m, c.x + c1 * r0, c.y, c.z + s1 * r0, cin);
            v(vc, m, c.x + c1 * r1, c.y, c.z + s1 * r1, cout);
            v(vc, m, c.x + c0 * r1, c.y, c.z + s0 * r1, cout);
        }
    }

    /** то же кольцо в плоскости осей ax, ay */
    public static void ring3(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 ax, Vec3 ay,
                             double r0, double r1, int seg, float[] cin, float[] cout) {
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
            // ax and ay must be unit length and perpendicular, or the ring is skewed.
            Vec3 d0 = ax.scale(Math.cos(a0)).add(ay.scale(Math.sin(a0)));
            Vec3 d1 = ax.scale(Math.cos(a1)).add(ay.scale(Math.sin(a1)));
            v(vc, m, c.add(d0.scale(r0)), cin);
            v(vc, m, c.add(d1.scale(r0)), cin);
            v(vc, m, c.add(d1.scale(r1)), cout);
            v(vc, m, c.add(d0.scale(r1)), cout);
        }
    }

    /** вертикальная стенка цилиндра радиуса r и высоты h; цвет от lo внизу к hi вверху */
    public static void wall(VertexConsumer vc, Matrix4f m, Vec3 c, double r, double h,
                            int seg, float[] lo, float[] hi) {
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
            double x0 = c.x + Math.cos(a0) * r, z0 = c.z + Math.sin(a0) * r;
            double x1 = c.x + Math.cos(a1) * r, z1 = c.z + Math.sin(a1) * r;
            v(vc, m, x0, c.y, z0, lo);
            v(vc, m, x1, c.y, z1, lo);
            v(vc, m, x1, c.y + h, z1, hi);
            v(vc, m, x0, c.y + h, z0, hi);
        }
    }

    /** диск: кольцо от центра до радиуса r */
    public static void disc(VertexConsumer vc, Matrix4f m, Vec3 c, double r,
                            int seg, float[] mid, float[] edge) {
        // With r0 = 0 the two inner corners coincide, so each segment collapses to a triangle.
        ring(vc, m, c, 0, r, seg, mid, edge);
    }

    /** плоскость ⟂ вектору: базис (a,b) для ring3 */
    public static Vec3[] across(Vec3 d) {
        Vec3 n = d.normalize();
        // The helper axis switches when d is within about 26 degrees of vertical, keeping the
        // cross product away from zero.
        Vec3 t = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = n.cross(t).normalize(), b = n.cross(a).normalize();
        return new Vec3[]{a, b};
    }

    /**
     * Smoothstep: 0.5 maps to 0.5 and 0.25 to 0.15625.
     */
    public static float smooth(float x) { x = Mth.clamp(x, 0, 1); return x * x * (3 - 2 * x); }

    /** огибающая: нарастание за in, спад за out; вне [0, life] — 0 */
    public static float life(float t, float life, float in, float out) {
        // Example with life 20, in 5, out 10: t = 2 gives 0.4 and t = 15 gives 0.5.
        if (t < 0 || t > life) return 0;
        // The 0.001 floor keeps in or out of 0 from dividing by zero, making the edge instant.
        return Math.min(Math.min(1f, t / Math.max(0.001f, in)),
                Math.min(1f, (life - t) / Math.max(0.001f, out)));
    }
}
