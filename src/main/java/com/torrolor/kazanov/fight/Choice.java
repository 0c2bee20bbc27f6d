/*
 * Scores each available move and draws one at random in proportion to its score. A move's weight
 * starts from how near the distance is to the middle of its range, gains a bias for its kind from
 * the foe's Habits, and is damped if it was used recently. used must be called with each chosen
 * move's id, because the recent-use damping reads only what used has recorded; clear forgets that
 * history.
 */
package com.torrolor.kazanov.fight;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/** Weighted move pick: base weight from range, habits add biases. */
public final class Choice {
    public static final int CLOSE = 0, REACH = 1, GROUND = 2, SKY = 3;

    // Sorts a move into one of the four kinds by its animation.
    public static int kind(Move m) {
        return switch (m.anim) {
            case 5, 2, 12, 15, 18 -> REACH;
            case 6, 7, 8, 16, 17, 20 -> GROUND;
            case 1, 4, 9, 10, 13, 21 -> CLOSE;
            default -> SKY;
        };
    }

    /**
     * Newest id sits at index 0, and -1 marks an empty slot.
     */
    private final int[] recent = {-1, -1, -1};
    private static final double[] NOVELTY = {0.12, 0.45, 0.75};

    public double score(Move m, double dist, Habits h, boolean ready) {
        if (!ready) return 0;
        double s = 1.0;
        // In range: bonus peaking at the middle of the range; out of range: damped.
        if (dist >= m.minRange && dist <= m.maxRange) {
            double mid = (m.minRange + m.maxRange) * 0.5;
            double half = Math.max(1, (m.maxRange - m.minRange) * 0.5);
            // Example: range 2 to 6 and distance 5 give mid 4 and half 2, so the bonus is 0.6 × (1
            // − 0.5) = 0.3 and the score is 1.3.
            s += 0.6 * (1 - Math.min(1, Math.abs(dist - mid) / half));
        } else s *= 0.30;
        s += switch (kind(m)) {
            case CLOSE -> 1.2 * h.pressure + 0.4 * (1 - h.guard) - 0.6 * h.distance;
            case REACH -> 1.4 * h.distance + 1.0 * h.ranged + 0.4 * h.dodge;
            case GROUND -> 1.0 * h.dodge + 0.9 * h.guard + 0.6 * h.pressure;
            default -> 0.9 * h.aerial + 0.8 * h.guard + 0.5 * h.distance;
        };
        // Recently used moves are damped, the most recent the most.
        for (int i = 0; i < recent.length; i++) if (recent[i] == m.id) s *= NOVELTY[i];
        return Math.max(0, s);
    }

    @Nullable
    public Move pick(Move[] ms, int[] cds, double dist, Habits h, RandomSource r) {
        double[] sc = new double[ms.length]; double total = 0;
        for (int i = 0; i < ms.length; i++) {
            Move m = ms[i];
            // cds is indexed by move id, and a cooldown of zero or less makes the move ready.
            sc[i] = m == null ? 0 : score(m, dist, h, cds[m.id] <= 0);
            total += sc[i];
        }
        if (total <= 0) return null;
        double x = r.nextDouble() * total;
        // Roulette-wheel draw that skips moves scoring zero.
        for (int i = 0; i < ms.length; i++) { x -= sc[i]; if (x <= 0 && sc[i] > 0) return ms[i]; }
        // Catches rounding that leaves x just above zero after the first loop.
        for (int i = ms.length - 1; i >= 0; i--) if (sc[i] > 0) return ms[i];
        return null;
    }

    public void used(int id) {
        // Shifts entries one slot toward the end, dropping the oldest.
        System.arraycopy(recent, 0, recent, 1, recent.length - 1);
        recent[0] = id;
    }

    public void clear() { Arrays.fill(recent, -1); }
}
