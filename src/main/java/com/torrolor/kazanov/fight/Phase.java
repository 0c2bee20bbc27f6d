/*
 * Holds per-phase tuning arrays with one entry per phase, read through idx, which turns a phase
 * number (1 to 11) into an array index and clamps anything outside that range to the first or last
 * entry. realHp scales the base HP by player count, and power, roman and num turn a phase or value
 * into display forms.
 */
package com.torrolor.kazanov.fight;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Per-phase tuning tables, indexed by {@link #idx}. Real HP scales with the number of players;
 * the other values do not.
 */
public final class Phase {
    /**
     * Must match the length of every array below, because idx clamps to COUNT - 1.
     */
    public static final int COUNT = 11;
    private Phase() {}

    public static final String[] KEY = {
            "chained_fury", "mountain_breaker", "city_burner", "skysplitter", "hellfire_warden",
            "royal_wrath", "moon_taker", "world_ender", "void_king", "pulsar", "universe_splitter"};

    /** Real HP for a single player, before the per-player bonus. */
    public static final float[] REAL_HP = {
            160f, 190f, 220f, 250f, 280f, 310f, 350f, 390f, 430f, 470f, 520f};

    public static final int[] MIN_HITS = {15, 18, 21, 24, 28, 32, 36, 40, 45, 50, 60};

    /** What the bar shows — not the real HP. */
    public static final long[] SHOWN_HP = {
            2_000L, 10_000L, 50_000L, 200_000L, 1_000_000L, 5_000_000L,
            20_000_000L, 80_000_000L, 300_000_000L, 600_000_000L, 1_000_000_000L};

    public static final float[] DMG = {
            5f, 6f, 7f, 8f, 9f, 10f, 11f, 12f, 13f, 13.5f, 14f};

    /** Primary and accent colours. */
    public static final int[] COLOR = {
            0xFF7A1C, 0xFF4A10, 0xE0101E, 0xBFE4FF, 0xFF2020, 0x6FB0FF,
            0xE8ECFF, 0xFFB43C, 0xA64CFF, 0x4FE0FF, 0xFFFFFF};
    public static final int[] COLOR2 = {
            0xFFD27A, 0xA0582E, 0x2A0006, 0xFF8A2A, 0x140004, 0xFFFFFF,
            0x8A90B8, 0xFF5A00, 0x12001E, 0xB060FF, 0x7AE8FF};

    public static final boolean[] DARK = {
            false, false, false, false, true, false, false, false, true, false, false};

    /** Body scale. */
    public static final float[] SCALE = {
            1.9f, 2.0f, 2.1f, 2.2f, 2.3f, 2.45f, 2.6f, 2.8f, 3.0f, 3.15f, 3.3f};

    /** Chain length. */
    public static final float[] CHAIN = {
            1.0f, 1.6f, 2.0f, 2.4f, 2.8f, 3.2f, 3.8f, 4.6f, 5.4f, 6.0f, 6.5f};

    /**
     * Takes the raw phase number, not idx, so this is true for phases 8 through 11 and for any
     * larger number.
     */
    public static boolean ruin(int phase) { return phase >= 8; }
    /**
     * Phase 1 gives 0 and phase 11 gives 10; phase 0 or below gives 0, and phase 12 or above gives
     * 10.
     */
    public static int idx(int phase) { return Math.max(0, Math.min(COUNT - 1, phase - 1)); }

    public static float realHp(int phase, int players) {
        // Phase 3 with three players gives 220 * (1 + 0.6 * 2) = 484; zero or one player leaves
        // the base value.
        return REAL_HP[idx(phase)] * (1.0f + 0.6f * Math.max(0, players - 1));
    }

    /**
     * Returns 10 to the power phase - 1, so phase 1 gives 1 and phase 4 gives 1000; phase 0 or
     * below also gives 1, and there is no idx clamp here.
     */
    public static long power(int phase) {
        long p = 1L;
        for (int i = 1; i < phase; i++) p *= 10L;
        return p;
    }

    public static String roman(int phase) {
        return switch (phase) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V";
            case 6 -> "VI"; case 7 -> "VII"; case 8 -> "VIII"; case 9 -> "IX";
            // Any phase outside 1 to 11 shows as "?".
            case 10 -> "X"; case 11 -> "XI"; default -> "?";
        };
    }

    /** Comma-grouped integer. */
    public static String num(long v) {
        // Locale.US keeps comma grouping whatever the server locale is, so 1000000 becomes
        // "1,000,000".
        return NumberFormat.getIntegerInstance(Locale.US).format(v);
    }
}
