package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.entity.KzMissile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class MovesC {
    static final int CORE = 0xE8FCFF, BEAM = 0x4FE0FF, FIELD = 0xB060FF;

    private MovesC() {}

    /**
     * Smoothstep: clamps s to 0..1, then returns 3s² − 2s³, so speed is zero at both ends. For
     * example, 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    static float ease(float s) { s = Mth.clamp(s, 0f, 1f); return s * s * (3 - 2 * s); }
    /**
     * Eased progress of tick t across a..b. It is 0 before a and 1 after b, and max(1, …) stops a
     * division by zero when b <= a. For example, span(10, 0, 20) = 0.5.
     */
    static float span(int t, int a, int b) { return ease((t - a) / (float) Math.max(1, b - a)); }
    /**
     * Angle in radians in the XZ plane, measured from +X toward +Z. This matches the cos/sin yaw
     * layout of Pulsar.axis.
     */
    static double yawTo(Vec3 from, Vec3 to) { return Math.atan2(to.z - from.z, to.x - from.x); }

    // PULSAR SWEEP. Settles level with the target, tips the beam flat over 20 ticks, then sweeps it
    // around; the hit set is cleared every 22 ticks so each arc can strike again.
    static void pulsarSweep(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = MovesA.lv(k);
        if (t == 0) {
            k.say("sweep"); k.bright(true); k.sound("energy", k.chest(), 5f, 0.5f);
            r.a = k.pulsarAxis();
            // A quarter turn off the line to the target, so the beam starts beside it rather than
            // on it. With no target, the yaw is 0.
            r.f = (float) (tg != null ? yawTo(k.position(), tg.position()) + Math.PI / 2 : 0);
            // Chosen so that 0.68 of the body's height lines up with the target's mid-height.
            double y = tg != null ? tg.getY() + tg.getBbHeight() * 0.5 - k.getBbHeight() * 0.68 : k.getY();
            r.b = new Vec3(k.getX(), y, k.getZ());
        }
        k.axisHeld = true;
        // Eases toward the chosen height while the beam tips over.
        if (t <= 20) k.place(k.position().lerp(r.b, 0.2));
        // Tips from the axis's current angle off vertical to flat over ticks 0–20, then back to
        // vertical over 86–96. The clamp keeps acos inside its domain.
        double tilt = Mth.lerp(span(t, 0, 20), Math.acos(Mth.clamp(r.a.y, -1, 1)), Math.PI / 2)
                * (1f - span(t, 86, 96));
        // Sweeps only once the beam is standing.
        double yaw = r.f + (t > 20 ? (t - 20) * 0.142 : 0);
        Vec3 ax = Pulsar.axis(tilt, yaw);
        k.setPulsar(ax, 1f);
        if (t < 22 && t % 7 == 0) { Fx.ring(l, k.chest(), 44f, 1.2f, BEAM, 10); Fx.warn(l, k.chest(), 8f, BEAM, 8); }
        if (t == 20) {
            k.sound("beam", k.chest(), 8f, 0.6f); k.sound("split", k.chest(), 4f, 1.6f);
            Fx.shake(l, k.chest(), 1.2f, 200, 70);
        }
        if (t > 20 && t <= 86) {
            // Clears at ticks 42, 64 and 86.
            if ((t - 20) % 22 == 0) r.hit.clear();      // a fresh strike each arc of the sweep
            Pulsar.burn(k, ax, 1f, 1.6f, r.hit);
            if (t % 8 == 0) k.sound("whoosh", k.chest(), 3f, 0.5f);
        }
        if (t == 96) k.bright(false);
    }

    // PULSE WAVES. No beam at all — five expanding shock rings at the target's height. Each ring
    // hits an entity once, only when it stands on the moving edge.
    static void pulseWaves(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = MovesA.lv(k); int life = 26, top = 46;
        if (t == 0) { r.obj = new ArrayList<Object[]>(); k.sound("energy", k.chest(), 4f, 0.8f); }
        @SuppressWarnings("unchecked") List<Object[]> waves = (List<Object[]>) r.obj;
        // Fires at ticks 10, 24, 38, 52 and 66.
        if (t >= 10 && t <= 66 && (t - 10) % 14 == 0) {     // five waves, 14 ticks apart
            Vec3 at = new Vec3(k.getX(), tg != null ? tg.getY() : k.getY(), k.getZ());
            // Layout: origin, spawn tick, hit set. The casts below depend on this order.
            waves.add(new Object[] { at, t, new HashSet<UUID>() });
            // Alternating ring colours.
            Fx.ring(l, at, top, 1.6f, ((t % 28) == 10) ? BEAM : FIELD, 26);
            Fx.sphere(l, k.chest(), 4.5f, CORE, 6); Fx.flash(l, k.chest(), 0.25f, 120, 0xDFF8FF, 5);
            k.sound("pulse", k.chest(), 5f, 1f); k.sound("boom", at, 2.5f, 1.4f);
        }
        for (Object[] w : waves) {
            Vec3 at = (Vec3) w[0]; int age = t - (int) w[1];
            // Finished waves are skipped rather than removed; the list never holds more than five.
            if (age < 0 || age > life) continue;
            float s = age / (float) life;
            // Ease-out: at half its life (s = 0.5) the radius is 46 × 0.75 = 34.5.
            double rad = top * (1f - (1f - s) * (1f - s));  // the ring slows as it spreads
            @SuppressWarnings("unchecked") Set<UUID> once = (Set<UUID>) w[2];
            for (LivingEntity e : k.around(at, rad + 2)) {
                if (once.contains(e.getUUID())) continue;
                double dh = Math.sqrt(Mth.square(e.getX() - at.x) + Mth.square(e.getZ() - at.z));
                // A hit needs the feet within 1.4 blocks of the edge horizontally and within 1
                // block of the ring's height, so jumping clears it.
                if (Math.abs(dh - rad) > 1.4 || Math.abs(e.getY() - at.y) > 1.0) continue;
                // Marked before the strike, so a failed strike still uses up this wave's hit.
                once.add(e.getUUID());
                if (k.strike(e, 1.3f)) k.push(e, new Vec3(e.getX() - at.x, 0, e.getZ() - at.z).normalize().scale(0.9).add(0, 0.5, 0));
            }
        }
    }

    // MAGNETAR. Drags everything in range toward the core, then detonates at tick 56 and throws
    // whatever is left outward.
    static void magnetar(KazanovEntity k, Move.Run r) {
        int t = r.t; ServerLevel l = MovesA.lv(k);
        if (t == 0) { k.bright(true); k.sound("black_hole", k.chest(), 5f, 1.3f); k.sound("energy", k.chest(), 4f, 0.6f); }
        if (t >= 6 && t <= 52) {
            for (LivingEntity e : k.around(k.chest(), 52)) {
                Vec3 d = k.chest().subtract(e.position().add(0, e.getBbHeight() * 0.5, 0));
                // Anything within 4 blocks is left alone. Nothing is dragged through the core, and
                // 0.11/len never grows large.
                double len = d.length(); if (len < 4) continue;
                // Keeps 85% of the old velocity and adds 0.11 per tick toward the core. Speed
                // settles near 0.11 / 0.15 ≈ 0.73 blocks per tick.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.85).add(d.scale(0.11 / len)));
                // Makes the server send the changed velocity to the client.
                e.hurtMarked = true;
                if (t % 4 == 0) Fx.bolt(l, k.chest(), e.position().add(0, e.getBbHeight() * 0.5, 0),
                        0.25f, ((t / 4) % 2 == 0) ? FIELD : BEAM, 4);
            }
            if (t % 6 == 0) Fx.swirl(l, k.chest(), 10f, -0.6f, FIELD, 8);
        }
        // Warns 20 ticks before the detonation at tick 56.
        if (t == 36) Fx.warn(l, new Vec3(k.getX(), k.getY() - 4, k.getZ()), 11f, FIELD, 20);
        if (t == 40) Fx.sphere(l, k.chest(), 11f, FIELD, 16);
        if (t == 56) {                                      // the inversion
            Fx.sphere(l, k.chest(), 13f, CORE, 16);
            Fx.ring(l, k.chest(), 52f, 3f, FIELD, 22); Fx.ring(l, k.chest(), 36f, 2f, BEAM, 18);
            Fx.flash(l, k.chest(), 0.7f, 220, 0xE8D8FF, 10); Fx.shake(l, k.chest(), 2.4f, 200, 30);
            k.blast(k.chest(), 12, 2.4f, 3.2, 1.2);
            k.sound("boom_big", k.chest(), 7f, 0.9f); k.sound("pulse", k.chest(), 7f, 0.6f);
        }
        if (t > 56 && t <= 68) {                            // whatever is still in range gets thrown
            for (LivingEntity e : k.around(k.chest(), 40)) {
                // The max(1, …) caps the push for entities within 1 block of the core.
                Vec3 d = e.position().subtract(k.chest()); double len = Math.max(1, d.length());
                k.push(e, d.scale(0.12 / len).add(0, 0.03, 0));
            }
        }
        if (t == 80) k.bright(false);
    }

    // NEUTRON STORM. Fires a spiral of missiles out of the chest, pitched toward the target's
    // height; every fourth one homes in on the target.
    static void neutronStorm(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = MovesA.lv(k);
        if (t == 0) { k.sound("galaxy_pull", k.chest(), 4f, 1.8f); k.bright(true); }
        // Ticks 8, 10, …, 62 give 28 missiles.
        if (t >= 8 && t <= 62 && t % 2 == 0) {
            // Consecutive missiles are 1.24 rad apart, about five per turn.
            double angle = t * 0.62;                        // a spiral, not a coin-flip — readable
            double ty = tg != null ? tg.getY() + 1 - k.chest().y : -2;
            // The vertical slope is clamped to -0.5..0.3 before ±0.06 jitter. For example, a
            // target 6 blocks lower gives -0.2.
            Vec3 dir = new Vec3(Math.cos(angle), Mth.clamp(ty / 30, -0.5, 0.3) + (k.getRandom().nextDouble() - 0.5) * 0.12,
                    Math.sin(angle)).normalize();
            Vec3 from = k.chest().add(dir.scale(2.2));
            KzMissile m = KzMissile.spawn(k, 7, from, dir.scale(1.05));
            m.size(0.75f);
            m.impact(2.4f, 0.9f, 0, Wreck.Style.VOID);
            // Only ticks 8, 16, …, 56 home in: 7 of the 28 missiles.
            if (t % 8 == 0 && tg != null) m.homing(0.045f, tg);
            if (t % 6 == 0) k.sound("whoosh", k.chest(), 2f, 1.4f + k.getRandom().nextFloat() * 0.3f);
        }
        // Also fires at ticks 0 and 5, before any missile.
        if (t % 5 == 0 && t <= 62) Fx.sparks(l, k.chest(), 10, 0.5f, BEAM, 12);
        if (t == 70) k.bright(false);
    }

    // STAR CRASH. Climbs 26 blocks with the beam pointing up, marks the target's predicted spot,
    // then dives onto it and cratres the ground on impact.
    static void starCrash(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = MovesA.lv(k);
        if (t == 0) {
            k.say("crash"); k.bright(true);
            r.a = k.position();
            k.sound("energy", k.chest(), 5f, 0.4f);
        }
        k.axisHeld = true;
        if (t <= 24) {
            // Climbs 26 blocks above the start point, eased over 24 ticks.
            k.place(r.a.add(0, 26 * span(t, 0, 24), 0));
            k.setPulsar(new Vec3(0, 1, 0), 1f);             // the beam turns straight up
        }
        if (t >= 22 && t <= 42 && tg != null) {
            // Refreshed every tick up to 42. The value at tick 42 is where the dive lands.
            r.b = MovesA.pred(tg, 6);                       // predicted landing spot
            if (t % 4 == 2) Fx.warn(l, r.b.add(0, 0.1, 0), 10f, BEAM, 6);
            k.face(r.b);
        }
        // Start of the dive, captured on the same tick as the last prediction.
        if (t == 42) { r.c = k.position(); k.sound("whoosh", k.position(), 6f, 0.4f); k.sound("beam", k.position(), 5f, 0.8f); }
        // No dive or impact while r.b is null or zero.
        if (t > 42 && t <= 50 && r.b != null && !r.b.equals(Vec3.ZERO)) {
            // The axis follows the dive so the beam moves with the body.
            Vec3 d = r.b.subtract(r.c);
            // Falls back to straight up when start and target nearly coincide, instead of
            // normalizing a near-zero vector.
            k.setPulsar(d.lengthSqr() < 1e-4 ? new Vec3(0, 1, 0) : d.normalize(), 1f);
            // At tick 50 the body sits exactly on r.b, where the impact is centred.
            k.place(r.c.lerp(r.b, span(t, 42, 50)));
            Fx.streak(l, r.c.add(0, 2, 0), k.chest(), 1.4f, BEAM, 8);
        }
        if (t == 50 && r.b != null && !r.b.equals(Vec3.ZERO)) {
            Vec3 c = r.b;
            Fx.sphere(l, c.add(0, 1, 0), 14f, CORE, 18);
            Fx.ring(l, c.add(0, 0.3, 0), 56f, 4f, BEAM, 28); Fx.ring(l, c.add(0, 0.3, 0), 32f, 2.5f, FIELD, 20);
            Fx.flash(l, c, 0.9f, 260, 0xFFFFFF, 14); Fx.shake(l, c, 3f, 260, 40);
            k.blast(c.add(0, 1, 0), 10, 3f, 2.8, 1.2);
            k.sound("boom_big", c, 8f, 0.6f); k.sound("moon_impact", c, 6f, 1.6f);
            Wreck.crater(l, BlockPos.containing(c).below(), 5, Wreck.Style.VOID);
        }
        if (t > 50) k.setPulsar(new Vec3(0, 1, 0), 1f);    // the beam returns to vertical
        if (t == 70) k.bright(false);
    }
}
