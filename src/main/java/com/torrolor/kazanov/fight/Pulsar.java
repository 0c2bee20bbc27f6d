package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The pulsar phase (phase 10): a two-sided beam through the chest along a slowly turning axis.
 */
public final class Pulsar {
    /**
     * Phase 10 is index 9 in Phase, the "pulsar" entry.
     */
    public static final int PHASE = 10;

    /** Ticks between pulse sounds. */
    public static final int BEAT = 16;
    public static final double BEAM_LEN = 200.0;

    public static final int CORE = 0xE8FCFF, BEAM = 0x4FE0FF, FIELD = 0xB060FF;

    private Pulsar() {}

    // The idle wobble is derived from the game time and the entity id, not from randomness.
    public static Vec3 idleAxis(long time, int seed) {
        // Tilt wobbles between 0.22 and 0.34 rad off vertical. Yaw turns once about every 140
        // ticks. The seed offsets both so separate entities drift apart.
        double tilt = 0.28 + 0.06 * Math.sin(time * 0.013 + seed);
        double yaw = time * 0.045 + seed;
        return new Vec3(Math.sin(tilt) * Math.cos(yaw), Math.cos(tilt), Math.sin(tilt) * Math.sin(yaw));
    }

    public static Vec3 axis(double tilt, double yaw) {
        // Unit vector: tilt 0 points straight up and π/2 lies flat, with yaw turning it around Y.
        return new Vec3(Math.sin(tilt) * Math.cos(yaw), Math.cos(tilt), Math.sin(tilt) * Math.sin(yaw));
    }

    /** Whether the pulsar form is active: late in scene 10, or in phase 10 outside any scene. */
    public static boolean is(KazanovEntity k, float pt) {
        int sc = k.sceneId();
        // In scene 10 the form appears only after 60 ticks. Any other scene hides it.
        if (sc == 10) return k.sceneTime(pt) >= 60f;
        if (sc > 0) return false;
        return k.phase() == PHASE;
    }

    /**
     * Per-tick upkeep. {@code held} means a move is steering the axis itself.
     */
    public static void tick(KazanovEntity k, ServerLevel l, int t, boolean held) {
        // When held, the axis is left exactly as the move set it.
        if (!held) k.setPulsar(idleAxis(l.getGameTime(), k.getId()), 1f);

        // The idle beam only burns above 30% power, every 10 ticks.
        float power = k.pulsarPower();
        // No hit set is passed, so the idle beam can strike the same entity every 10 ticks.
        if (power > 0.3f && t % 10 == 0) burn(k, k.pulsarAxis(), power, 0.25f, null);
        if (t % BEAT == 0) k.sound("pulse", k.chest(), 2.5f, 0.9f + k.getRandom().nextFloat() * 0.1f);
    }

    /** Applies beam damage along both halves of the axis and returns the combined result. */
    public static int burn(KazanovEntity k, Vec3 ax, float power, float mul, Set<UUID> once) {
        Vec3 c = k.chest();
        // Power 1 gives a 200-block beam on each side.
        double len = BEAM_LEN * power;
        // For example, scale 3 gives a width of 1.9.
        double w = 1.0 + 0.3 * k.scale();
        // Each half starts 1.5 blocks out from the chest. Both halves share the same hit set.
        int n = k.line(c.add(ax.scale(1.5)), c.add(ax.scale(len)), w, mul, 1.2, once);
        n += k.line(c.subtract(ax.scale(1.5)), c.subtract(ax.scale(len)), w, mul, 1.2, once);
        return n;
    }

}
