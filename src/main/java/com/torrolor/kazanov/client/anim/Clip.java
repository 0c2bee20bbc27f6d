package com.torrolor.kazanov.client.anim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Named motion clip: per-channel keyframed values with per-key easing.
 *  Clips may affect only SOME channels — an absent channel stays 0 and is
 *  skipped entirely, which is how animations are layered rather than written. */
public final class Clip {

    // easing ids
    public static final byte SMOOTH = 0, LIN = 1, IN = 2, OUT = 3, INOUT = 4,
            BACK = 5, SNAP = 6, STEP = 7;

    public final String name;
    public final float length;
    public final boolean loop;

    // baked arrays (indexed by channel) — null when channel unused
    private final float[][] times = new float[Rig.N][];
    private final float[][] vals = new float[Rig.N][];
    private final byte[][] eases = new byte[Rig.N][];
    /** When set, only upper-body channels drive the model. */
    public boolean upperOnly;

    // builder
    private final List<float[]>[] build;
    private final List<Byte>[] buildEase;
    private float at;
    private byte ease = SMOOTH;
    private boolean baked;

    private Clip(String name, float length, boolean loop) {
        this.name = name;
        this.length = length;
        this.loop = loop;
        build = new List[Rig.N];
        buildEase = new List[Rig.N];
    }

    public static Clip of(String name, float length, boolean loop) {
        return new Clip(name, length, loop);
    }

    /** Restrict this clip to drive only the upper body (head, arms, chest). */
    public Clip upper() {
        upperOnly = true;
        return this;
    }

    // ──────────────────────────────────────────────────────── building ──

    /** Time cursor for subsequently added keys; resets easing to SMOOTH (times auto-sort). */
    public Clip at(float t) {
        at = t;
        ease = SMOOTH;
        return this;
    }

    /** Easing applied to keys added after this, until the next at(). */
    public Clip e(byte easing) {
        ease = easing;
        return this;
    }

    /** Set a channel value at the cursor (degrees → radians, px → px). */
    public Clip c(int ch, float v) {
        if (build[ch] == null) {
            build[ch] = new ArrayList<>();
            buildEase[ch] = new ArrayList<>();
        }
        // Angular channels take degrees and store radians, so 90 becomes about 1.5708; DROP, FWD
        // and SIDE keep pixels.
        float value = Rig.angular(ch) ? v * (float) (Math.PI / 180.0) : v;
        List<float[]> l = build[ch];
        for (int i = 0; i < l.size(); i++) {
            // Exact float equality: a second key at the same time on the same channel replaces
            // both the value and the easing rather than adding a duplicate.
            if (l.get(i)[0] == at) {
                l.set(i, new float[]{at, value});
                buildEase[ch].set(i, ease);
                return this;
            }
        }
        l.add(new float[]{at, value});
        buildEase[ch].add(ease);
        return this;
    }

    public Clip r(int bone, float x, float y, float z) {
        return c(Rig.rx(bone), x).c(Rig.ry(bone), y).c(Rig.rz(bone), z);
    }

    public Clip x(int bone, float v) {
        return c(Rig.rx(bone), v);
    }

    public Clip y(int bone, float v) {
        return c(Rig.ry(bone), v);
    }

    public Clip z(int bone, float v) {
        return c(Rig.rz(bone), v);
    }

    public Clip arms(float x, float y, float z, float fore) {
        return r(Rig.R_ARM, x, y, z).x(Rig.R_FORE, fore).r(Rig.L_ARM, x, -y, -z).x(Rig.L_FORE, fore);
    }

    public Clip legs(float x, float y, float z, float shin) {
        return r(Rig.R_LEG, x, y, z).x(Rig.R_SHIN, shin).r(Rig.L_LEG, x, -y, -z).x(Rig.L_SHIN, shin);
    }

    public Clip drop(float px) {
        return c(Rig.DROP, px);
    }

    public Clip pitch(float deg) {
        return c(Rig.PITCH, deg);
    }

    public Clip yaw(float deg) {
        return c(Rig.YAW, deg);
    }

    public Clip roll(float deg) {
        return c(Rig.ROLL, deg);
    }

    public Clip flip(float deg) {
        return c(Rig.FLIP, deg);
    }

    public Clip spin(float deg) {
        return c(Rig.SPIN, deg);
    }

    public Clip fwd(float px) {
        return c(Rig.FWD, px);
    }

    public Clip side(float px) {
        return c(Rig.SIDE, px);
    }

    // ─────────────────────────────────────────────────────── sampling ──

    private void bakePairs() {
        // Baking runs once, on the first uses() or value() call; keys added after that never reach
        // the sampled arrays.
        if (baked) return;
        baked = true;
        for (int ch = 0; ch < Rig.N; ch++) {
            List<float[]> l = build[ch];
            if (l == null) continue;
            int n = l.size();
            Integer[] idx = new Integer[n];
            for (int i = 0; i < n; i++) idx[i] = i;
            // sort by time, keeping values + eases in sync
            List<float[]> fl = l;
            // Sorting indices rather than the key list keeps each value and easing paired with its
            // time.
            Arrays.sort(idx, (a, b) -> Float.compare(fl.get(a)[0], fl.get(b)[0]));
            float[] t = new float[n], v = new float[n];
            byte[] e = new byte[n];
            for (int i = 0; i < n; i++) {
                t[i] = l.get(idx[i])[0];
                v[i] = l.get(idx[i])[1];
                e[i] = buildEase[ch].get(idx[i]);
            }
            times[ch] = t;
            vals[ch] = v;
            eases[ch] = e;
        }
    }

    public boolean uses(int ch) {
        bakePairs();
        // upperOnly hides every channel that Rig.upper rejects, including all global channels,
        // even when the clip keys them.
        return times[ch] != null && (!upperOnly || Rig.upper(ch));
    }

    /** Sample one channel at clip time t (wraps if looping). Catmull-Rom
     *  between keys, each key's easing shaping the segment it ends. */
    public float value(int ch, float t) {
        bakePairs();
        float[] ts = times[ch];
        if (ts == null) return 0;
        float[] vs = vals[ch];
        byte[] es = eases[ch];
        int n = ts.length;
        if (n == 1) return vs[0];

        if (loop) {
            // Java % keeps the sign of t, so t = -1 with length 20 gives -1, which is then moved
            // to 19.
            t %= length;
            if (t < 0) t += length;
        }
        if (t <= ts[0] && !loop) return vs[0];
        if (t >= ts[n - 1] && !loop) return vs[n - 1];
        // Reachable only when looping. This is the segment from the last key to the first key
        // shifted by one length. n is at least 2 here, so vs[n - 2] exists.
        if (t < ts[0] || t >= ts[n - 1]) { // loop wrap segment
            float t0 = ts[n - 1], t1 = ts[0] + length;
            float tt = t < ts[0] ? t + length : t;
            float p1 = vs[n - 1], p2 = vs[0];
            float p0 = vs[n - 2], p3 = vs[Math.min(1, n - 1)];
            // The wrap segment ends on the first key, so that key's easing shapes it.
            byte ease = es[0];
            // The 1e-4 floor avoids dividing by zero when the last key sits exactly one length
            // after the first, e.g. keys at 0 and 20 in a 20-long loop.
            return interp(ease, (tt - t0) / Math.max(1e-4f, t1 - t0),
                    p0, p1, p2, p3, ts[n - 2], t0, t1, ts[Math.min(1, n - 1)] + length);
        }
        // The scan stops at n - 2, so ts[i + 1] is always valid; a t past the last key uses the
        // final segment.
        int i = 0;
        while (i < n - 2 && t >= ts[i + 1]) i++;
        float t0 = ts[i], t1 = ts[i + 1];
        float p1 = vs[i], p2 = vs[i + 1];
        // Missing outer neighbours: non-looping ends repeat the end value at a mirrored time, and
        // looping ends borrow the key from the other end shifted by length.
        int d = ts[n - 1] >= ts[0] + length ? 1 : 0; // last key duplicates the first
        float tm = i > 0 ? ts[i - 1] : (loop ? ts[n - 1 - d] - length : t0 - (t1 - t0));
        float p0 = i > 0 ? vs[i - 1] : (loop ? vs[n - 1 - d] : p1);
        float tp = i + 2 < n ? ts[i + 2] : (loop ? ts[d] + length : t1 + (t1 - t0));
        float p3 = i + 2 < n ? vs[i + 2] : (loop ? vs[d] : p2);
        byte ease = es[i + 1];
        return interp(ease, (t - t0) / Math.max(1e-4f, t1 - t0),
                p0, p1, p2, p3, tm, t0, t1, tp);
    }

    static float interp(byte ease, float s, float p0, float p1, float p2, float p3,
                        float tm, float t0, float t1, float tp) {
        // s is clamped, so every easing returns exactly p1 at 0 and p2 at 1, apart from the
        // overshoot inside BACK.
        s = Math.max(0, Math.min(1, s));
        switch (ease) {
            case LIN:
                return p1 + (p2 - p1) * s;
            case IN:
                return p1 + (p2 - p1) * s * s;
            case OUT:
                return p1 + (p2 - p1) * (1 - (1 - s) * (1 - s));
            case INOUT:
                return p1 + (p2 - p1) * s * s * (3 - 2 * s);
            case BACK: {
                // BACK overshoots past p2 before settling: s = 0.8 gives a factor of about 1.047.
                float c = 1.70158f, u = s - 1;
                return p1 + (p2 - p1) * (1 + 2.70158f * u * u * u + c * u * u);
            }
            case SNAP:
                // At s just under 1 the curve is at about 0.998. The explicit 1 makes the segment
                // land exactly on p2.
                return p1 + (p2 - p1) * (s >= 1 ? 1 : 1 - (float) Math.pow(2, -9 * s));
            case STEP:
                // STEP holds p1 for the whole segment and switches only at its end.
                return s < 1 ? p1 : p2;
            default: { // SMOOTH (cardinal)
                float dt = t1 - t0;
                // Tangents are slopes over the neighbouring time span scaled by this segment's
                // length, so unevenly spaced keys stay smooth.
                float m1 = (p2 - p0) / Math.max(1e-4f, t1 - tm) * dt;
                float m2 = (p3 - p1) / Math.max(1e-4f, tp - t0) * dt;
                float s2 = s * s, s3 = s2 * s;
                return (2 * s3 - 3 * s2 + 1) * p1 + (s3 - 2 * s2 + s) * m1
                        + (-2 * s3 + 3 * s2) * p2 + (s3 - s2) * m2;
            }
        }
    }

    // ──────────────────────────────────────────────── compositing ops ──

    /** Add this clip (× weight) onto a pose: channels it doesn't affect stay. */
    public void addTo(float[] pose, float t, float w) {
        // Additive: the caller sums weighted clips onto a zeroed pose. over() lerps toward the
        // clip instead.
        if (w <= 0) return;
        for (int ch = 0; ch < Rig.N; ch++)
            if (uses(ch)) pose[ch] += value(ch, t) * w;
    }

    /** Overlay (lerp this clip over the pose by weight on its channels). */
    public void over(float[] pose, float t, float w) {
        if (w <= 0) return;
        for (int ch = 0; ch < Rig.N; ch++)
            if (uses(ch)) pose[ch] += (value(ch, t) - pose[ch]) * w;
    }
}
