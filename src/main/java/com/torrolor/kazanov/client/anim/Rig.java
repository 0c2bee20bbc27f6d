package com.torrolor.kazanov.client.anim;

/** Channel map: one flat float[] pose where every channel a Clip animates
 *  is explicit and per-channel. Rotations are stored in radians, translations
 *  in pixels. */
public final class Rig {

    // ── bones ──
    public static final int HEAD = 0, BODY = 1,
            R_ARM = 2, R_FORE = 3, L_ARM = 4, L_FORE = 5,
            R_LEG = 6, R_SHIN = 7, L_LEG = 8, L_SHIN = 9,
            TAIL_R = 10, TAIL_L = 11, TAIL_B = 12, COLLAR = 13,
            BONES = 14;

    /**
     * Three channels per bone, so bones 0–13 use channels 0–41 and the global channels start at
     * DROP = 42.
     */
    public static int rx(int bone) {
        return bone * 3;
    }

    public static int ry(int bone) {
        return bone * 3 + 1;
    }

    public static int rz(int bone) {
        return bone * 3 + 2;
    }

    // ── global channels: whole-rig offsets in pixels, rotations in radians ──
    public static final int DROP = 42, PITCH = 43, YAW = 44, ROLL = 45,
            FLIP = 46, FWD = 47, SIDE = 48, SPIN = 49, N = 50;

    /**
     * Every bone channel is a rotation. Among the globals only DROP, FWD and SIDE are pixel
     * offsets.
     */
    public static boolean angular(int ch) {
        return ch < DROP || ch == PITCH || ch == YAW || ch == ROLL
                || ch == FLIP || ch == SPIN;
    }

    private Rig() {
    }

    /** Which bones belong to the upper body. */
    public static final int[] UPPER = {HEAD, BODY, R_ARM, R_FORE, L_ARM, L_FORE, COLLAR};

    /** True if channel ch drives a bone of the upper body; globals never do. */
    public static boolean upper(int ch) {
        if (ch >= DROP) return false; // globals move the whole rig
        // Each bone owns three consecutive channels, so integer division by 3 recovers the bone.
        int b = ch / 3;
        for (int u : UPPER) if (u == b) return true;
        return false;
    }
}
