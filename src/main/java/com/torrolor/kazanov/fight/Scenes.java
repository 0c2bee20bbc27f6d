/*
 * Holds hard-coded timelines for numbered cutscenes, looked up by scene number through switch
 * tables: length in ticks, title tick, spoken-line schedule, fade windows and camera keyframes.
 * Scene numbers without a case fall to defaults: 100 ticks, no title, no lines or fades, and one
 * fixed shot. at(p, tk) turns a scene's keyframe table into one camera sample. It finds the two
 * keyframes around the tick, eases the fraction between them, and then either blends or cuts
 * depending on camera mode. keys, lines and fades build new arrays on each call, so callers share
 * no arrays through this class.
 */
package com.torrolor.kazanov.fight;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Scripted cutscene data: per-scene length, title timing, spoken lines, screen
 * fades and camera keyframes, plus the keyframe sampler {@link #at(int, float)}.
 */
public final class Scenes {

    private Scenes() {}

    /**
     * Scene numbers outside the plain run 1 to 11; SHOWCASE appears only in length(), so every
     * other table gives it the defaults.
     */
    public static final int DEFEAT = 12;
    public static final int EARTH_GONE = 13;
    public static final int SHOWCASE = 99;

    /**
     * Each vector is normalized once at class load, so each has length 1.
     */
    public static final Vec3 MOON_DIR = new Vec3(0.42, 0.62, -0.66).normalize();
    public static final Vec3 EARTH_DIR = new Vec3(0.15, -0.28, 0.95).normalize();
    public static final Vec3 MOON_RUIN_DIR = new Vec3(-0.95, 0.32, 0.25).normalize();

    // camera modes, stored in column 9 of a keyframe
    public static final int M_ANCHOR = 0;
    /**
     * at() compares these against float column 9 by exact equality, which holds because small
     * integers are exact in float.
     */
    public static final int M_HIM = 1, M_LOOK_HIM = 2, M_MOON = 3, M_EARTH = 4, M_RIFT = 5, M_SPACE = 6;
    public static final int M_SKY = 7;

    /**
     * For scenes 1 to 13 the last keyframe's tick equals this length, so at() reaches the final
     * keyframe exactly at the scene's end; SHOWCASE runs 12 * 3000 = 36000 ticks.
     */
    public static int length(int p) {
        return switch (p) {
            case 1 -> 300;
            case 2 -> 290;
            case 3 -> 300;
            case 4 -> 300;
            case 5 -> 280;
            case 6 -> 290;
            case 7 -> 320;
            case 8 -> 340;
            case 9 -> 280;
            case 10 -> 400;
            case 11 -> 380;
            case DEFEAT -> 320;
            case EARTH_GONE -> 300;
            case SHOWCASE -> 12 * 3000;
            default -> 100;
        };
    }

    /** tick at which the scene title shows; -1 = no title. */
    public static int titleAt(int p) {
        // Scene 8 and DEFEAT get -1 here, while EARTH_GONE shows at tick 222 and takes its title
        // from titlePhase.
        return switch (p) {
            case 1 -> 228;
            case 2, 3, 4 -> 222;
            case 5 -> 206;
            case 6 -> 214;
            case 7 -> 244;
            case EARTH_GONE -> 222;
            case 9 -> 206;
            case 10 -> 316;
            case 11 -> 290;
            default -> -1;
        };
    }

    /** scene 13 uses scene 8's title. */
    public static int titlePhase(int p) { return p == EARTH_GONE ? 8 : p; }

    /** each entry: {start tick, line id, duration}. */
    public static int[][] lines(int p) {
        return switch (p) {
            case 1 -> new int[][]{{168, 1, 70}};
            case 2 -> new int[][]{{40, 2, 70}};
            case 3 -> new int[][]{{30, 3, 80}};
            case 4 -> new int[][]{{20, 4, 80}};
            case 5 -> new int[][]{{30, 5, 80}};
            case 6 -> new int[][]{{30, 6, 90}};
            case 7 -> new int[][]{{20, 7, 80}};
            case 8 -> new int[][]{{20, 8, 70}, {150, 81, 60}};
            case 9 -> new int[][]{{30, 9, 80}};
            case 10 -> new int[][]{{14, 10, 80}, {232, 102, 74}};
            case 11 -> new int[][]{{30, 11, 80}, {226, 101, 60}};
            case DEFEAT -> new int[][]{{90, 111, 70}, {175, 112, 70}};
            case EARTH_GONE -> new int[][]{{150, 82, 70}};
            // Returns an empty array rather than null, so callers can loop without a check.
            default -> new int[0][];
        };
    }

    /** each entry: four ticks of the fade curve followed by its RGB color. */
    public static int[][] fades(int p) {
        // The four ticks ascend in every entry, and the color is packed as 0xRRGGBB; EARTH_GONE's
        // first tick of -10 lies before the scene's tick 0.
        return switch (p) {
            case 1 -> new int[][]{{0, 0, 14, 30, 0}};
            case 8 -> new int[][]{{290, 316, 340, 360, 0xFFFFFF}};
            case 10 -> new int[][]{
                    {55, 60, 63, 92, 0xFFFFFF},
                    {166, 170, 172, 194, 0xDFF8FF}
            };
            case 11 -> new int[][]{{222, 228, 232, 262, 0xFFFFFF}};
            case DEFEAT -> new int[][]{{250, 300, 320, 330, 0xFFFFFF}};
            case EARTH_GONE -> new int[][]{{-10, 0, 10, 60, 0xFFFFFF}};
            default -> new int[0][];
        };
    }

    /** keys: {t, camX, camY, camZ, targetX, targetY, targetZ, fov, column 8, mode}; columns 1..8 are interpolated. */
    public static float[][] keys(int p) {
        // Keyframe ticks must ascend within a scene for at()'s forward search. Close pairs such as
        // ticks 40 and 42 in scene 1 change mode, so at() holds the first and cuts to the second.
        return switch (p) {
            case 1 -> new float[][]{
                    {0, 6.5f, 24, 28, 0.5f, 0.3f, 0, 50, 0, 6},
                    {40, 4.6f, 19, 20, 0.62f, 0.3f, 0, 44, 0, 6},
                    {42, 24, 2.5f, -7, 0, 58, 0, 34, 0, 0},
                    {90, 20, 3, -5, 0, 34, 0, 46, 0, 0},
                    {132, 16, 2.5f, -4, 0, 6, 0, 64, 0, 0},
                    {150, 12, 2, -3, 0, 2, 0, 68, 2, 0},
                    {168, 4.2f, 1.4f, -1.4f, 0, 2.0f, 0, 52, 0, 1},
                    {196, 4, 2.2f, 1.2f, 0, 2.8f, 0, 50, -2, 1},
                    {214, 6.5f, 1.2f, 2.2f, 0, 3, 0, 60, 0, 1},
                    {250, 13, 3.5f, 3, 0, 2.8f, 0, 66, 0, 1},
                    {300, 15, 5, 4, 0, 2.8f, 0, 68, 0, 1},
            };
            case 2 -> new float[][]{
                    {0, 5, 1.5f, -2, 0, 1.6f, 0, 55, 0, 1},
                    {40, 6, 1, 3, 0, 1.5f, 0, 60, 0, 1},
                    {70, -10, 6, -8, 30, 8, 0, 70, 0, 0},
                    {150, -14, 10, -10, 28, 30, 0, 74, 0, 0},
                    {152, 5.5f, 22, 18, 0.55f, 0.3f, 0, 46, 0, 6},
                    {178, 4.8f, 18, 26, 0.6f, 0.3f, 0, 42, 0, 6},
                    {180, -8, 3, -6, 0, 30, 0, 72, 0, 0},
                    {196, -6, 2, -4, 0, 24, 0, 74, 3, 0},
                    {214, 6, 2, 2, 0, 2.6f, 0, 56, 0, 1},
                    {290, 14, 4, 4, 0, 2.6f, 0, 66, 0, 1},
            };
            case 3 -> new float[][]{
                    {0, 6, 1.6f, -2, 0, 2.2f, 0, 58, 0, 1},
                    {50, 5, 3, 2, 0, 3, 0, 60, 0, 1},
                    {72, 0,   30,   -20,  30, 0,    0,  72, 0,  0},
                    {150, -10,  55,   -30,  50, 0,    10, 76, 0,  0},
                    {152, 6, 30, 10,  0.5f,  0.35f,  0, 48, 0, 6},
                    {196, 5.2f, 26.0f, 24,   0.6f,  0.35f,  0, 44, 0, 6},
                    {200, -6,   38,   -20,  0,    2.0f, 0, 70, 0, 0},
                    {222, 7, 2, 3, 0, 2.6f, 0, 58, 0, 1},
                    {300,  15, 5f,   5, 0, 2.6f,  0, 66, 0, 1},
            };
            case 4 -> new float[][]{
                    {0, 8, 2, -3, 0, 4, 0, 60, 0, 1},
                    {40, 12, 3,  -6, 0, 6, 0, 66, 0, 1},
                    {58,   6,    26,   -10,  0.5f,   0.3f,  0, 50, 0,  6},
                    {96,   5,    20,   12,   0.6f,   0.3f,  0, 44, 0,  6},
                    {100,  9,    0.5f, -4,   0,      40,    0, 74, 0,  1},
                    {126,  9,    0.5f, -4,   10,     90,    0, 80, 0,  1},
                    {128, -4, 1.6f, -3, 0, 0, 0, 78, 0, 5},
                    {196, -6, 1.6f, -4, 0, 0, 0, 96, 2, 5},
                    {200,  12,   2,    -5,  0,      10,    0, 74, 0,  1},
                    {222, 7, 6, 3, 0, 6.5f, 0, 58, 0, 1},
                    {300,  16,   8,    5,  0,      6.5f,  0, 66, 0,  1},
            };
            case 5 -> new float[][]{
                    {0, 5, 1, -2, 0, 1.4f, 0, 56, 0, 1},
                    {40, 14,  6,   -12,  0, 2, 0, 70, 0, 1},
                    {120,   20,   10,   8,   0, 4, 0, 74, 0, 1},
                    {122,  6.5f,  30,   34,   0.5f,  0.3f,  0, 50, 0, 6},
                    {166,   5.5f, 22,   14,   0.55f,  0.3f,  0, 46, 0, 6},
                    {170, 8, 1.2f, 2, 0, 3, 0, 58, 0, 1},
                    {280,  14,   3,    5,   0, 3, 0, 64, 0, 1},
            };
            case 6 -> new float[][]{
            		{0, 5, 2.2f,  2.5f, 0, 2.8f, 0.4f, 55, 0,  1},
            		{60, 2.5f, 3, 1.6f, 0, 3.6f, 0.6f, 46, 0,  1},
            		{100, 10,   2,    -4,   0, 30,  0,   70, 0,  1},
            		{102, 6,  20, -14, 0.5f, 0.3f,  0,   52, 0,  6},
            		{146,  5.0f,  26.0f,   16,    0.6f, 0.3f,  0,   46, 0,  6},
            		{150,  16,   3,    -6,   0, 40, 0,   74, 0,  1},
            		{200, 7, 2.5f, 3, 0, 3, 0, 56, 0, 1},
            		{290,  15,   4,    5,   0, 3, 0,   66, 0,  1},
            };
            case 7 -> new float[][]{
            		{0, 6, 1.4f,  -2,   0, 3, 0,   58, 0,  1},
            		{34, 4.5f, 0.9f, -2.5f, 0, 4.5f, 0, 54, 0, 1},
            		{44, -3, 1.2f, -1,   0.42f,  0.9f,  -0.66f,   86, 0, 7},
            		{100,-3, 1.2f, -1,   0.2f, 1.0f,  -0.36f,   94, 2, 7},
            		{104,8.5f,28, 50,0, 0, 0, 58, 0, 6},
            		{150, 7,   18,  80, 0, 0, 0,   60, 0, 6},
            		{154,  7,  0.4f,-4,   0, 9, 0,   76, 0, 1},
            		{196, 9f, 0.6f, -5, 0, 12, 0,   78, 0, 1},
            		{200, 8, 2, 3, 0, 3, 0, 60, 0, 1},
            		{226, -4, 1.6f,  -2,   0, 0, 0,   64, 0,  3},
            		{242, -5, 2, -3, 0, 0, 0,   68, 0, 3},
            		{244, 7,  2.5f, 3, 0, 3, 0,   58, 0,  1},
            		{320, 15,   5,    5,   0, 3, 0,   66, 0,  1},
                };
            // The last two keyframes are identical, so from tick 292 to the end the sample stays
            // fixed.
            case 8 -> new float[][]{
            		{0, 10, 2,    -4,  0, 8, 0, 64, 0, 1},
            		{40, -6, 2,     -3,  0,    0, 0, 72, 0, 3},
            		{146, -8, 4,     -4,  0,    0, 0, 82, 0, 3},
            		{150, 7.5f, 12,    100,  0.6f,  0.3f,  0,   56, 0, 6},
            		{198, 6, 8,     95, 0.6f,  0.35f,  0,   52, 0, 6},
            		{200, 12,   1,     -6,   0,  18,  0,  80, 0, 1},
            		{222, -20,  10,    0,   0,  0,  0,  86, 0, 3},
            		{224, 3.2f, 6,     84, 0.68f, 0.38f, 0.14f, 50, 0,   6},
            		{246, 3.4f, 8,     92, 0.64f, 0.35f, 0.10f, 54, 1,   6},
            		{290, 3.9f, 12,    104,0.5f, 0.3f,  0.06f,   58, 3,   6},
            		{292, -24,  14,    0,   0, -0.1f,  0, 90,  4,   3},
            		{340, -24,  14,    0,   0, -0.1f,  0, 90,  4,   3},
            };
            case 9 -> new float[][]{
            		{0, 7, 2, -3, 0, 2.6f, 0, 58, 0, 1},
            		{60, 16,   4,    8,  0,   4.0f,  0,   72, 0, 1},
            		{92,     6.5f, 14,   30, 1.6f, 0.4f,  0.60f, 52, 0, 6},
            		{136,   5.2f, 8,    50, 1.9f, 0.45f, 0.80f, 46, 0, 6},
            		{140, 22, 8, -10,  0, 6, 0,   78, 0, 1},
            		{190, 7, 2.4f, 3, 0, 3, 0, 56, 0, 1},
            		{280, 15,   5,    5,   0, 3, 0,   66, 0,  1},
            };
            case 10 -> new float[][]{
            		{0, 6, 1.6f, -2.6f, 0, 2, 0, 54, 0, 1},
            		{44, 3.4f, 2.3f,  1.2f, 0, 2.5f, 0, 44, 0, 1},
            		{60, 10f,  2.5f,  -5,   0, 2.2f, 0, 70, 0, 1},
            		{96, 26, 3, -16, 0, 1.6f, 0, 70, 0, 2},
            		{150, 34, 2, -22, 0, 1.4f, 0, 72, 0, 2},
            		{152, 9, 18,  20,   1.6f,  0.4f,   0.6f,  64, 0, 6},
            		{176, 8,  12, 40,   1.8f,  0.4f,   0.7f,  70, 0, 6},
            		{178, 46, 1.5f, -12,  0,   1.4f,  0,   88, 0, 2},
            		{250, 52, 4, 26,  0,   1.4f,  0,   92, 3, 2},
            		{286, 16,   3,    8,   0, 1.3f,  0,   72,  0,   1},
            		{320, 11,   1.8f, -5,  0, 1.3f,  0,   64,  0,   1},
            		{400, 18,   4,    7,   0,   1.3f,  0, 72, 0, 1},
            };
            case 11 -> new float[][]{
            		{0, 8, 2, -3, 0, 3.0f, 0, 60, 0, 1},
            		{60, 26, 6, -14, 0, 4.0f, 0, 78, 0, 1},
            		{100, 14, 22, 10, 2.2f, 0.6f, 1.0f, 70, 0, 6},
            		{156, 10, 14, 35, 2.2f, 0.6f, 1.0f, 64, 0, 6},
            		{160, 40, 14, 20, 0, 4.0f, 0, 86, 0, 1},
            		{216, 10, 3, 4, 0, 3.0f, 0, 64, 0, 1},
            		{236, 4.5f, 2.8f, 1.8f, 0, 3.4f, 0, 50, 0, 1},
            		{280, 7, 3, 3, 0, 3.4f, 0, 56, 0, 1},
            		{380, 17, 6, 6, 0, 3.4f, 0, 68, 0, 1},
            };
            case DEFEAT -> new float[][]{
            		{0, 8, 2.5f, -3, 0, 2.0f, 0, 60, 0, 1},
            		{80, 4.5f, 1.2f, -1.5f, 0, 1.3f, 0, 50, 0, 1},
            		{170, 3.6f, 1.1f, 1.2f, 0, 1.3f, 0, 46, 0, 1},
            		{192, 12, 18, 25, 2.0f, 0.5f, 0.9f, 64, 0, 6},
            		{238, 16, 22, 45, 2.0f, 0.5f, 0.9f, 70, 0, 6},
            		{240, 10,   4,    3,   0, 2.0f,  0,   62, 0,   1},
            		{320, 14,   8,    4,   0, 2.0f, 0,    66, 0,   1},
            };
            case EARTH_GONE -> new float[][]{
            		{0, 5, 10, 140, 0, 0, 0, 60, 0, 6},
            		{96, 6.8f, 16, 178, 0, 0, 0, 64, 0, 6},
            		{100, -30, 10, 0, 0, 0, 0, 70, 0, 4},
            		{148, -36, 14, 6, 0, 0.05f, 0, 64, 0, 4},
            		{150, 10, 3, -6, 0, 2, 0, 64, 0, 1},
            		{200, 6, 2.2f, 3, 0, 3, 0, 56, 0, 1},
            		{300, 16, 5, 6, 0, 3, 0, 66, 0, 1},
            };
            // a single keyframe: a fixed shot
            default -> new float[][]{
                    {0, 8, 3, 3, 0, 2.0f, 0, 60, 0, 1},
            };
        };
    }

    /** Samples scene p at tick tk. Within a run of keyframes sharing a mode the
     * values follow a Catmull-Rom curve, eased at the run's edges; across a mode
     * change the earlier keyframe is held and then cut to the next one. */
    public static float[] at(int p, float tk) {
        float[][] keys = keys(p);
        // With one keyframe, or at or before the first tick, the first keyframe is returned as is,
        // its column 0 holding its own tick rather than tk.
        if (keys.length == 1 || tk <= keys[0][0]) return keys[0];
        int i = 0;
        while (i < keys.length - 1 && keys[i + 1][0] < tk) i++;
        // Past the last keyframe's tick the loop stops at the final index, so the last keyframe is
        // held.
        if (i >= keys.length - 1) return keys[keys.length - 1];
        // The neighbours p0 and p3 are clamped to the table ends so the spline always gets four
        // points.
        float[] p0 = keys[Math.max(0, i - 1)];
        float[] p1 = keys[i];
        float[] p2 = keys[i + 1];
        float[] p3 = keys[Math.min(keys.length - 1, i + 2)];
        // Fraction of the way from p1 to p2; the 0.001 floor avoids dividing by zero if two keys
        // share a tick. For scene 1 at tk 100: (100 - 90) / 42 ≈ 0.238.
        float a = (tk - p1[0]) / Math.max(0.001f, p2[0] - p1[0]);
        // A run edge is the table's first or last segment, or a neighbour keyframe in a different
        // mode.
        boolean easeIn = i == 0 || p0[9] != p1[9];
        boolean easeOut = i + 1 == keys.length - 1 || p3[9] != p2[9];
        // Smoothstep is used when both ends are edges. The one-sided curves 2a² - a³ and a + a² -
        // a³ have slope 0 at the edge and slope 1 at the other end, so the speed there matches the
        // neighbouring spline segment.
        if (easeIn && easeOut) a = a * a * (3.0f - 2.0f * a);
        else if (easeIn) a = a * a * (2.0f - a);
        else if (easeOut) a *= 1.0f + a - a * a;
        float[] r = new float[10];
        r[0] = tk;
        // Blends columns 1 to 8. Within one mode, a neighbour from another mode is replaced by the
        // segment's own endpoint, so the curve never bends toward a shot it will cut away from.
        for (int j = 1; j < 9; j++) {
            r[j] = p1[9] != p2[9] ? Mth.lerp(a, p1[j], p2[j]) : catmullRom(
                    p0[9] == p1[9] ? p0[j] : p1[j],
                    p1[j],
                    p2[j],
                    p3[9] == p2[9] ? p3[j] : p2[j],
                    a);
        }
        // r[9] takes p2's mode whenever p1 and p2 share one.
        r[9] = a < 1.0f && p1[9] != p2[9] ? (a < 0.5f ? p1[9] : p2[9]) : p2[9];
        // On a mode change the whole earlier keyframe is returned until a reaches 0.999, then the
        // later one, giving a hard cut. E.g. scene 1 at tk 41 has no easing, gets a = 0.5 and
        // returns the tick-40 keyframe.
        return p1[9] != p2[9] ? (a < 0.999f ? p1 : p2) : r;
    }

    /**
     * Uniform Catmull-Rom segment: returns start at a = 0 and end at a = 1. The tangent at start
     * is half of end minus before, and at end it is half of after minus start.
     */
    private static float catmullRom(float before, float start, float end, float after, float a) {
        float a2 = a * a;
        float a3 = a2 * a;
        return 0.5f * (2.0f * start + (-before + end) * a
                + (2.0f * before - 5.0f * start + 4.0f * end - after) * a2
                + (-before + 3.0f * start - 3.0f * end + after) * a3);
    }
}
