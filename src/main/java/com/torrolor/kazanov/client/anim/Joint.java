package com.torrolor.kazanov.client.anim;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Rigid attachment of model parts to a posed parent. Rotations are the
 * ModelPart Euler triple (xRot, yRot, zRot), whose basis is
 * <b>R = Rz(z)·Ry(y)·Rx(x)</b>.
 *
 * <p>{@link #follow} re-places a child's pivot by the parent's rotation basis
 * and composes the parent's rotation into the child's own, writing the result
 * back as an Euler triple.
 */
public final class Joint {

    private Joint() {}

    // ─────────────────────────────────────────────────── basis maths ──

    /** Basis for ModelPart rotation (xRot, yRot, zRot):
     *  Rz(z)·Ry(y)·Rx(x). Row-major 3×3. */
    static float[] zyx(float x, float y, float z) {
        float ca = (float) Math.cos(x), sa = (float) Math.sin(x);
        float cb = (float) Math.cos(y), sb = (float) Math.sin(y);
        float cc = (float) Math.cos(z), sc = (float) Math.sin(z);
        // Row-major Rz·Ry·Rx. Element 6 is -sin(y), which follow() inverts to recover y.
        return new float[]{
                cb * cc, sa * sb * cc - ca * sc, ca * sb * cc + sa * sc,
                cb * sc, sa * sb * sc + ca * cc, ca * sb * sc - sa * cc,
                -sb, sa * cb, ca * cb};
    }

    /**
     * Row-major 3×3 product a·b.
     */
    static float[] mul(float[] a, float[] b) {
        float[] r = new float[9];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j]
                        + a[i * 3 + 2] * b[6 + j];
        return r;
    }

    // ───────────────────────────────────────────────────── attachment ──

    /**
     * Rigidly attach {@code part} to a posed parent. Call after the
     * parent's pose is set and after the child's own rotation is applied.
     *
     * @param restX/Y/Z child pivot at rest
     * @param px/py/pz  the parent's pivot, around which the child is rotated
     * @param chest     {@link #chest} basis of the parent's current pose
     */
    public static void follow(ModelPart part, float restX, float restY, float restZ,
                              float px, float py, float pz, float[] chest) {
        // offset of the child's rest pivot from the parent's pivot
        float vx = restX - px;
        float vy = restY - py;
        float vz = restZ - pz;
        // part = p + chest · v
        part.x = px + chest[0] * vx + chest[1] * vy + chest[2] * vz;
        part.y = py + chest[3] * vx + chest[4] * vy + chest[5] * vz;
        part.z = pz + chest[6] * vx + chest[7] * vy + chest[8] * vz;
        // Compose orientation: M = chest · zyx(child pose) = zyx(child')
        float[] m = mul(chest, zyx(part.xRot, part.yRot, part.zRot));
        // Recover the Euler angles from M
        float sinB = Math.max(-1f, Math.min(1f, -m[6]));
        float b = (float) Math.asin(sinB);
        float a, c;
        if (Math.abs(sinB) < 0.9999f) {
            // Valid while cos(y) is not near 0: m[7], m[8] and m[3], m[0] are x and z terms each
            // scaled by cos(y).
            a = (float) Math.atan2(m[7], m[8]);
            c = (float) Math.atan2(m[3], m[0]);
        } else { // gimbal lock
            // Near ±90° of y, x and z turn about the same axis, so the whole turn goes into x and
            // z is set to 0.
            a = (float) Math.atan2(-m[5], m[4]);
            c = 0;
        }
        // The part's own rotation is replaced by the composed one. A second call in the same frame
        // would compose chest twice.
        part.xRot = a;
        part.yRot = b;
        part.zRot = c;
    }

    /** Basis of the body's CURRENT pose — feed it to {@link #follow} for
     *  parts hanging off the body. */
    public static float[] chest(ModelPart body) {
        return zyx(body.xRot, body.yRot, body.zRot);
    }

}
