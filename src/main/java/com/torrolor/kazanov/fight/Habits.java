/*
 * Tracks a foe's fighting traits as values eased toward 0 or 1 over time. watch runs periodically
 * with the ticks elapsed and updates the guard, aerial, distance and pressure values. struck runs
 * when this entity is hit and updates ranged and the hit streak, while blow records whether its
 * own attacks landed and so drives dodge. strongest names the highest trait that passes a
 * threshold.
 */
package com.torrolor.kazanov.fight;

import java.lang.reflect.Method;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/** Pattern memory of how a foe fights. */
public final class Habits {
    public double guard, ranged, aerial, distance, pressure, dodge;
    private int landed, missed;
    public int streak;
    public long lastStruck = -1000;

    // Optional combat mod: its guard check is looked up once by reflection, null without it.
    private static Method combatGuard;
    private static boolean looked;

    /** Vanilla blocking, or for players the optional combat mod's guard. */
    public static boolean guarding(LivingEntity foe) {
        if (foe.isBlocking()) return true;
        if (foe instanceof Player pl) {
            // The lookup is attempted once per run and shared by every instance, and a failed
            // lookup is never retried.
            if (!looked) {
                looked = true;
                try {
                    combatGuard = Class.forName("com.torrolor.combat.server.CombatServer")
                            .getMethod("guarding", Player.class);
                } catch (Throwable ignored) {}
            }
            // Invoked statically, with no receiver, and any failure counts as not guarding.
            try { return combatGuard != null && (boolean) combatGuard.invoke(null, pl); }
            catch (Throwable t) { return false; }
        }
        return false;
    }

    /**
     * Moves v a fraction k of the way toward the target; for example, 0 toward 1 with k 0.12 gives
     * 0.12.
     */
    private static double ease(double v, double to, double k) { return v + (to - v) * k; }

    public void watch(LivingEntity self, LivingEntity foe, int step) {
        double k = 0.012 * step; // slow
        // Gap measured from this entity's edge rather than its centre.
        double d = self.distanceTo(foe) - self.getBbWidth() * 0.5;
        guard = ease(guard, guarding(foe) ? 1 : 0, k);
        aerial = ease(aerial, (!foe.onGround() && !foe.isInWater()) ? 1 : 0, k);
        distance = ease(distance, d > 12 ? 1 : 0, k);
        // Between 5 and 12 blocks, both distance and pressure decay toward 0.
        pressure = ease(pressure, d < 5 ? 1 : 0, k);
    }

    public void struck(DamageSource s, long now) {
        // Updated before the merge check, so every hit shifts ranged.
        ranged = ease(ranged, s.getDirectEntity() instanceof Projectile ? 1 : 0, 0.12);
        if (now - lastStruck < 5) return; // hits within 5 ticks count as one blow
        // A blow within 40 ticks of the last one extends the streak. The initial -1000 makes the
        // first blow start at 1.
        streak = now - lastStruck <= 40 ? streak + 1 : 1;
        lastStruck = now;
    }

    public void blow(boolean hit) {
        if (hit) landed++; else missed++;
        if (landed + missed >= 6) {
            // Example: 2 landed and 4 missed move dodge halfway toward 0.667. Halving the counts
            // to 1 and 2 lets older outcomes fade.
            dodge = ease(dodge, (double) missed / (landed + missed), 0.5);
            landed /= 2; missed /= 2;
        }
    }

    public String strongest() {
        // Ties go to the earlier trait, and the method returns an empty string when nothing
        // exceeds 0.55. Pressure is never named.
        String w = ""; double b = 0.55; // minimum level to name a habit
        if (guard > b) { b = guard; w = "guard"; }
        if (ranged > b) { b = ranged; w = "ranged"; }
        if (aerial > b) { b = aerial; w = "aerial"; }
        if (distance > b) { b = distance; w = "distance"; }
        if (dodge > b) w = "dodge";
        return w;
    }
}
