/*
 * Attack moves for the boss as static per-tick handlers: each takes the boss and a Move.Run, reads
 * r.t as the current tick and r.target as the victim, and compares the tick with fixed numbers so
 * that marks and windups come some ticks before the calls that hurt (strike, blast, line, Wreck,
 * spawned missiles and boulders). Values that must survive between ticks live on the Run: r.b and
 * r.c hold anchor points or a direction, r.pts and r.hit gather points and already-hit entity ids,
 * and r.flag and r.obj carry a hit result or a spawned boulder. Most steps test for one exact
 * tick, so a run needs its handler called once per tick with t rising by one, and the writes on
 * early ticks must come before the reads on later ones. Two handlers steer the run themselves by
 * setting r.done or moving r.t forward. The helpers lv, flat and pred are shared by all the moves.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.entity.KzBoulder;
import com.torrolor.kazanov.entity.KzHazard;
import com.torrolor.kazanov.entity.KzMissile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Boss moves.  Each move is a timed state machine driven by the run's tick counter, with
 * telegraphed windups before the impacts.
 */
final class MovesA {
    private MovesA() {}

    /**
     * Marker value given to most Fx.warn and Fx.warnLine calls in this class; the storm and abyss
     * moves pass their own literal values instead.
     */
    static final int WARN = 0xFF2A10;

    /**
     * The cast has no check, so every move assumes the boss is in a server level when it runs.
     */
    static ServerLevel lv(KazanovEntity k) { return (ServerLevel) k.level(); }
    /**
     * Projects a vector onto the horizontal plane and normalizes it; for example (3, 5, 4) becomes
     * (0.6, 0, 0.8).
     */
    static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.x, 0, v.z);
        // A vector with almost no horizontal part, such as a target straight above, gives no
        // usable direction, so below 1.0E-6 squared length the fixed +Z unit vector is returned
        // instead.
        return f.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : f.normalize();
    }
    /**
     * Straight-line guess of where an entity will stand after the given number of ticks, from its
     * current motion.
     */
    static Vec3 pred(LivingEntity e, int ticks) {
        Vec3 v = e.getDeltaMovement();
        // Only x and z are extrapolated, so a falling or jumping target is predicted at its
        // current height; velocity (0.2, -0.08, 0) over 4 ticks moves the guess 0.8 along x.
        return e.position().add(v.x * ticks, 0, v.z * ticks);
    }

    // 1 — three chain whips, alternating hands.
    static void chainLash(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        if (tg != null && t % 8 == 0) k.face(tg.getEyePosition());
        // Lash ticks 8, 18 and 28; each chain is thrown five ticks earlier (3, 13, 23) and pulled
        // in four ticks later (12, 22, 32).
        int[] at = {8, 18, 28};
        for (int i = 0; i < at.length; i++) {
            // Lashes 0 and 2 use the right hand and lash 1 the left, which gives the alternation.
            boolean right = i != 1;
            int s = at[i];
            // The aim uses the target four ticks ahead at half its height, and both chain ends go
            // into r.pts, so the lash five ticks later strikes the line the chain was thrown
            // along, not where the target has moved since.
            if (t == s - 5 && tg != null) {                       // throw the chain ahead of the swing
                Vec3 h = k.hand(right);
                Vec3 aim = pred(tg, 4).add(0, tg.getBbHeight() * 0.5, 0);
                Vec3 dir = aim.subtract(h).normalize();
                r.pts.add(h); r.pts.add(h.add(dir.scale(14 * k.chainK())));
                k.chain(right, h.add(dir.scale(14 * k.chainK())));
                k.sound("chain_throw", h, 1f, 1.1f);
            }
            // Lash i reads points 2i and 2i+1, so it runs only once 2(i+1) points exist; a throw
            // skipped for a null target leaves the count short for that lash and for the ones
            // after it.
            if (t == s && r.pts.size() >= 2 * (i + 1)) {           // the lash
                Vec3 a = r.pts.get(2 * i), b = r.pts.get(2 * i + 1);
                // The third lash passes 1.5 instead of 1.0 to k.line, making it the heavy finisher
                // of the combo.
                float mul = (i == 2) ? 1.5f : 1.0f;
                k.line(a, b, 1.4, mul, 0.9, null);
                Fx.slash(lv(k), a, b.subtract(a), 6f, right ? 0.5f : -0.5f, k.phaseColor(), 10);
                Fx.sparks(lv(k), b, 14, 0.4f, k.phaseColor(), 16);
                k.sound("chain_whip", a, 1.6f, 0.8f + i * 0.1f);
            }
            if (t == s + 4) k.chainIn(right);
        }
        // While more than 4 blocks away he glides toward a point 0.2 blocks along the flat
        // direction to the target, at a height from k.atHeight, so the combo creeps forward.
        if (tg != null && k.distanceTo(tg) > 4) k.glide(k.atHeight(k.position().add(flat(tg.position().subtract(k.position())).scale(0.2)), tg), 0.2);
    }

    // 2 — shoots one chain and, on a hit, yanks the target in for an uppercut.
    static void hook(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        // With no target there is nothing to hook, so the run is marked done at once.
        if (tg == null) { r.done = true; return; }
        if (t <= 8) k.face(tg.getEyePosition());
        if (t == 2) {
            Vec3 h = k.hand(true);
            Vec3 aim = pred(tg, 6).add(0, tg.getBbHeight() * 0.5, 0);
            Vec3 dir = aim.subtract(h).normalize();
            // The chain reaches 3 blocks past the aimed point, capped at 24 times chainK; with
            // chainK 1 and the aim 10 blocks off, the reach is 13.
            double reach = Math.min(24 * k.chainK(), h.distanceTo(aim) + 3);
            // The chain end stored in r.b is what the hit test at tick 8 measures against.
            r.b = h.add(dir.scale(reach));
            k.chain(true, r.b);
            k.sound("chain_throw", h, 1.4f, 0.9f);
        }
        if (t == 8) {
            Vec3 h = k.hand(true);
            Vec3 ab = r.b.subtract(h);
            Vec3 ep = tg.position().add(0, tg.getBbHeight() * 0.5, 0);
            // Projects the target's centre onto the segment from the hand to r.b: s is the clamped
            // fraction along it, so h + ab*s is the nearest point on the chain. A target halfway
            // along a 12-block chain gives s = 0.5 and is compared with the point 6 blocks out.
            double s = Mth.clamp(ep.subtract(h).dot(ab) / ab.lengthSqr(), 0, 1);
            // A hit needs that nearest point within 2.6 blocks and k.victim to accept the target;
            // the result in r.flag gates the yank and the uppercut.
            r.flag = h.add(ab.scale(s)).distanceTo(ep) < 2.6 && k.victim(tg);
            // On a miss r.t is set to 30, past the yank (ticks 9 to 19) and the uppercut (tick
            // 22), so the run goes straight to its end.
            if (r.flag) {
                k.sound("chain_clank", ep, 1.6f, 0.8f);
                Fx.sparks(lv(k), ep, 20, 0.5f, k.phaseColor(), 14);
                k.strike(tg, 0.4f);
            } else { k.chainIn(true); r.t = 30; }          // missed — retract cleanly
        }
        if (r.flag && t > 8 && t < 20) {                    // the yank
            Vec3 to = k.position().add(k.fwd().scale(1.6)).add(0, 0.6, 0);
            Vec3 pull = to.subtract(tg.position());
            double d = pull.length();
            // Velocity is replaced, not added: it points at a spot 1.6 blocks in front of him and
            // 0.6 up, with speed min(1.6, d) * 0.9, at most 1.44 per tick; within 1.2 blocks the
            // pull stops so the target is not jerked back and forth. Setting hurtMarked has the
            // server send the new motion to the client.
            if (d > 1.2) { tg.setDeltaMovement(pull.scale(Math.min(1.6, d) / d * 0.9)); tg.hurtMarked = true; }
            // During the yank the chain end follows the target's centre each tick.
            k.chain(true, tg.position().add(0, tg.getBbHeight() * 0.5, 0));
        }
        if (t == 20) k.chainIn(true);
        if (t == 22 && r.flag) {                           // the uppercut
            Vec3 c = k.position().add(k.fwd().scale(1.8)).add(0, 1.2, 0);
            // Damage and the upward launch land only if the yank brought the target within 5
            // blocks; the slash, sphere and sound play either way.
            if (tg.distanceTo(k) < 5) { k.strike(tg, 1.6f); k.push(tg, new Vec3(0, 1.35, 0).add(k.fwd().scale(0.3))); }
            Fx.slash(lv(k), c, new Vec3(0, 1, 0).add(k.fwd().scale(0.2)), 3.5f, 1.57f, k.phaseColor(), 10);
            Fx.sphere(lv(k), c, 2.2f, k.phaseColor(), 8);
            k.sound("boom", c, 1.6f, 1.3f);
        }
    }

    // 3 — the Forged Blades: six blades fan out behind him, wait, then home on the target.
    static void forgedBlades(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        if (tg != null) k.face(tg.getEyePosition());
        // One blade every other tick from 4 to 14, six in all, indexed i = 0 to 5.
        if (t >= 4 && t <= 14 && t % 2 == 0) {
            int i = (t - 4) / 2;
            // Fan angles of -75, -45, -15, 15, 45 and 75 degrees.
            double ang = Math.toRadians(-75 + i * 30);
            Vec3 f = k.fwd(), r2 = k.right();
            // sin(ang) spreads the blades sideways, up to about 4.06 blocks; the forward offset
            // -0.8 + 0.8cos(ang) is at most zero, so each blade sits level with or behind him, the
            // outer pair about 0.59 back. sin(2 ang) shifts the heights by -0.4, -0.8, -0.4, 0.4,
            // 0.8 and 0.4, lower on one side than the other.
            Vec3 p = k.position().add(0, k.getBbHeight() * 1.05 + Math.sin(ang * 2) * 0.8, 0)
                    .add(r2.scale(Math.sin(ang) * 4.2)).add(f.scale(-0.8 + Math.cos(ang) * 0.8));
            KzMissile m = KzMissile.spawn(k, 0, p, Vec3.ZERO);
            // The delay argument works out to 24 + 3i, from 24 for the first blade to 39 for the
            // last, while each blade spawns 2 ticks after the one before.
            m.size(2.2f); m.delay(24 - (t - 4) + i * 5, tg, 1.55); m.homing(0.07f, tg);
            m.impact(1.6f, 1.1f, 0, Wreck.Style.FIRE); m.setYRot(k.getYRot());
            Fx.sparks(lv(k), p, 18, 0.25f, k.phaseColor(), 18);
            Fx.sphere(lv(k), p, 0.9f, k.phaseColor(), 8);
            k.sound("forge", p, 1.2f, 0.8f + i * 0.08f);
        }
    }

    // 4 — the Cyclone: two chains orbit him, lashing everything in radius.
    static void cyclone(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        // The radius grows with chainK but stops at chainK 1.6, which is 10.4 blocks.
        double rad = 6.5 * Math.min(1.6, k.chainK());
        // The chains hold their angle for the first 8 ticks while they extend, then turn 0.55
        // radians per tick, a full turn in about 11.4 ticks.
        double ang = t < 8 ? 0 : (t - 8) * 0.55;
        double base = Math.toRadians(k.getYRot());
        Vec3 c = k.position().add(0, k.getBbHeight() * 0.5, 0);
        if (t <= 50) {
            // e stretches the chains from zero length at tick 0 to full radius at tick 8.
            double e = Math.min(1.0, t / 8.0);
            k.chain(true, c.add(Math.cos(base + ang) * rad * e, 0, Math.sin(base + ang) * rad * e));
            // The second chain is offset by pi, so the two ends stay on opposite sides.
            k.chain(false, c.add(Math.cos(base + ang + Math.PI) * rad * e, 0, Math.sin(base + ang + Math.PI) * rad * e));
        }
        if (t >= 8 && t <= 48) {
            // Hits come every 4 ticks from 8 to 48, eleven pulses; the search uses rad + 1, but
            // the distance from his feet must be within rad + 0.8.
            if (t % 4 == 0) {
                for (LivingEntity e : k.around(c, rad + 1)) {
                    double d = e.position().distanceTo(k.position());
                    if (d <= rad + 0.8 && k.strike(e, 0.55f)) {
                        // A struck entity is pulled 0.35 toward him plus 0.2 up, which keeps it in
                        // reach of the next pulse.
                        Vec3 in = k.position().subtract(e.position()).normalize().scale(0.35);
                        k.push(e, in.add(0, 0.2, 0));
                    }
                }
                Fx.ring(lv(k), k.position().add(0, 0.2, 0), (float) rad + 1, 1f, k.phaseColor(), 10);
            }
            // t is a multiple of 8 here, so t % 16 is 0 or 8 and the pitch alternates between 0.7
            // and 0.86.
            if (t % 8 == 0) k.sound("chain_whip", c, 1.4f, 0.7f + (t % 16) * 0.02f);
            if (tg != null) k.glide(k.atHeight(tg.position(), tg), 0.16);           // tracks, slowly
        }
        // At tick 50 the chains are pulled in and a closing blast of radius 4.5 goes off around
        // his centre.
        if (t == 50) {
            k.chainsIn();
            k.blast(c, 4.5, 1.0f, 1.2, 0.4);
            Fx.sphere(lv(k), c, 4f, k.phaseColor(), 10);
            k.sound("boom", c, 1.4f, 1.1f);
        }
    }

    // 5 — the Burning Leap: a ballistic crash onto the target's predicted position.
    static void burningLeap(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        // Tick 0 fixes the start in r.b and the landing in r.c, on the ground under where the
        // target should be 18 ticks later, or 8 blocks ahead with no target; the landing does not
        // follow the target after this.
        if (t == 0) {
            r.b = k.position();
            Vec3 land = tg != null ? pred(tg, 18) : k.position().add(k.fwd().scale(8));
            r.c = k.ground(land);
            Fx.warn(lv(k), r.c.add(0, 0.1, 0), 5.5f, WARN, 26);
            k.sound("chain_clank", k.position(), 1f, 0.6f);
        }
        if (t < 6) return;                                 // crouch + telegraph
        if (t <= 24) {
            // s runs from 0 to 1 over ticks 6 to 24 and e is its smoothstep, so the horizontal
            // travel starts and ends slowly; the sine adds an arc that peaks 13 blocks up at tick
            // 15, where s and e are both 0.5.
            float s = (t - 6) / 18f;
            double e = s * s * (3 - 2 * s);
            Vec3 p = r.b.lerp(r.c, e).add(0, Math.sin(s * Math.PI) * 13.0, 0);
            k.place(p);
            k.face(r.c.add(0, 1, 0));
            if (t % 2 == 0) Fx.sparks(lv(k), p.add(0, 1, 0), 6, 0.2f, k.phaseColor(), 12);
        }
        // At tick 24 s is 1, so the flight block above has just placed him on r.c before the
        // impact runs in the same call.
        if (t == 24) {
            Vec3 c = r.c;
            // The inner blast, radius 5.5, carries the heavy hit; the second, radius 10, adds a
            // weaker outer ring.
            k.blast(c.add(0, 1, 0), 5.5, 1.7f, 1.3, 0.9);
            k.blast(c.add(0, 1, 0), 10, 0.45f, 0.6, 0.6);
            Wreck.crater(lv(k), BlockPos.containing(c), 3, Wreck.Style.FIRE);
            Fx.ring(lv(k), c.add(0, 0.2, 0), 14f, 2f, k.phaseColor(), 18);
            Fx.sphere(lv(k), c.add(0, 1, 0), 4.5f, k.phaseColor(), 12);
            Fx.pillar(lv(k), c, 3.5f, 14f, k.phaseColor(), 14);
            Fx.shake(lv(k), c, 1.2f, 40, 16);
            k.sound("boom_big", c, 3f, 1f);
        }
    }

    // 6 — the Uprooting: tears a boulder from the ground, lifts it overhead, then throws it.
    static void uproot(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        // He keeps facing the target until the throw at tick 46.
        if (tg != null && t < 46) k.face(tg.getEyePosition());
        if (t == 0) {
            // The tear point lies 5 + chainK blocks ahead on the ground; both chains hook it, the
            // left one 1.2 blocks to the side.
            r.b = k.ground(k.position().add(k.fwd().scale(5 + k.chainK())));
            k.chain(true, r.b); k.chain(false, r.b.add(k.right().scale(-1.2)));
            k.sound("chain_throw", k.position(), 1.6f, 0.7f);
            Fx.crack(l, r.b.add(k.right().scale(4)), r.b.add(k.right().scale(-4)), 1.2f, k.phaseColor(), 60);
        }
        if (t == 12) {
            // Boulder radius is 9 plus up to 4 from chainK: chainK 1 gives 10, and from about 2.67
            // up it stays at 13.
            int rad = 9 + Math.min(4, (int) (k.chainK() * 1.5));
            // The tear is centred 0.4 radius below the ground point, so a radius-10 boulder is
            // centred 4 blocks down; the boulder is kept in r.obj for the later ticks.
            KzBoulder b = KzBoulder.tear(k, BlockPos.containing(r.b.add(0, -rad * 0.4, 0)), rad);
            r.obj = b;
            Fx.shake(l, r.b, 1f, 50, 20);
            k.sound("quake", r.b, 3f, 0.7f);
            k.sound(SoundEvents.GENERIC_EXPLODE.value(), r.b, 2f, 0.5f);
        }
        // Everything after the tear depends on the boulder still being alive; once it is gone the
        // lift, the aim and the throw all stop.
        if (r.obj instanceof KzBoulder b && b.isAlive()) {
            // The overhead point rises with the boulder radius, so a bigger boulder still clears
            // his head.
            Vec3 over = k.position().add(0, k.getBbHeight() + 4.5 + b.radius(), 0);
            if (t > 12 && t < 46) {
                // The lift is a smoothstep over ticks 13 to 30; from tick 30 s stays clamped at 1
                // and the boulder is held overhead until the throw.
                float s = Mth.clamp((t - 12) / 18f, 0, 1);
                Vec3 p = r.b.lerp(over, s * s * (3 - 2 * s));
                b.hold(p);
                k.chain(true, p.add(k.right().scale(0.8)));
                k.chain(false, p.add(k.right().scale(-0.8)));
            }
            if (t > 12 && t < 46 && t % 6 == 0) {
                Fx.shake(l, k.position(), 0.7f, 60, 8);
                Fx.ring(l, k.ground(k.position()).add(0, 0.2, 0), 6f + b.radius(), 1f, 0xA0582E, 8);
                k.sound("quake", k.position(), 2f, 0.5f);
            }
            // The landing is read 16 ticks before the throw, aimed at where the target should be
            // 22 ticks on, and marked with a radius that grows with the boulder.
            if (t == 30 && tg != null) {                   // read the target, show the landing
                r.c = k.ground(pred(tg, 22));
                Fx.warn(l, r.c.add(0, 0.1, 0), 6.5f + b.radius() * 0.7f, WARN, 38);
            }
            if (t == 46) {
                // The throw aims 1 block over the marked spot, and the impact size uses the same
                // 6.5 + 0.7 radius as the marker.
                b.throwAt(r.c.add(0, 1, 0), 20, 0.05);
                b.impact(6.5f + b.radius() * 0.7f, 2.2f, 6 + (int) (b.radius() * 0.6f), Wreck.Style.PLAIN);
                k.chainsIn();
                k.sound("whoosh", over, 2f, 0.6f);
            }
        }
    }

    // 7 — Earth Splitter: a trench splits the ground toward the target, with a travelling front.
    static void earthSplitter(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) {
            // Horizontal direction to the target, or his facing with no target; both ends are
            // fixed here, so the split does not turn to follow.
            Vec3 f = flat((tg != null ? tg.position() : k.position().add(k.fwd())).subtract(k.position()));
            r.b = k.ground(k.position().add(f.scale(2)));
            // The far end is 40 blocks past the start and not snapped to the ground; the front
            // re-grounds each point as it travels.
            r.c = r.b.add(f.scale(40));
            k.face(r.c.add(0, 1, 0));
            Fx.warnLine(l, r.b.add(0, 0.1, 0), r.c.add(0, 0.1, 0), 2.5f, WARN, 16);
        }
        if (t == 14) {
            k.chain(true, r.b.add(k.right().scale(0.6)));
            k.chain(false, r.b.add(k.right().scale(-0.6)));
            Wreck.trench(l, r.b, r.c, 2f, 6, Wreck.Style.PLAIN, 0.5);   // fissure sinks once
            k.sound("boom_big", r.b, 3f, 0.8f);
            Fx.shake(l, r.b, 1.4f, 60, 30);
        }
        if (t >= 14 && t <= 34) {                          // the front travels the path
            // The front moves 2 blocks per tick, s going from 0 at tick 14 to 40 at tick 34, so it
            // reaches r.c on the last tick.
            double s = (t - 14) * 2.0;
            Vec3 f = r.c.subtract(r.b).normalize();
            Vec3 front = k.ground(r.b.add(f.scale(s)));
            // The blast runs every tick at the front, so anyone on the path is caught as it
            // passes; the effects run only every other tick.
            k.blast(front.add(0, 1, 0), 2.8, 1.4f, 0.4, 1.0);
            if (t % 2 == 0) {
                Fx.pillar(l, front, 1.6f, 5f, k.phaseColor2(), 10);
                Fx.crack(l, front.subtract(f.scale(2)), front.add(f.scale(2)), 1f, k.phaseColor(), 50);
            }
        }
        // The chains come in at tick 24, with the front halfway along.
        if (t == 24) k.chainsIn();
    }

    // 8 — Boulder Rain: arcing boulders thrown around the target.
    static void boulderRain(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        // All ten boulders launch in the single tick 6, and only when there is a target.
        if (t == 6 && tg != null) {
            Fx.ring(l, k.position().add(0, 0.2, 0), 12f, 2f, k.phaseColor2(), 14);
            Fx.shake(l, k.position(), 1f, 40, 12);
            k.sound("quake", k.position(), 2f, 0.9f);
            for (int i = 0; i < 10; i++) {
                // Launch points are random within 4 blocks of him on the ground, landing points
                // random within 7 blocks of the target.
                Vec3 from = k.ground(k.position().add((k.getRandom().nextDouble() - 0.5) * 8, 0,
                        (k.getRandom().nextDouble() - 0.5) * 8)).add(0, 0.5, 0);
                Vec3 to = k.ground(tg.position().add((k.getRandom().nextDouble() - 0.5) * 14, 0,
                        (k.getRandom().nextDouble() - 0.5) * 14));
                // The first boulder swaps its random spot for the target's predicted position 30
                // ticks on, the length of its own flight.
                if (i == 0) to = k.ground(pred(tg, 30));
                // Flight time is 30 + 3i ticks, from 30 to 57, so the landings come staggered.
                int T = 30 + i * 3;
                BlockState s = l.getBlockState(BlockPos.containing(from).below());
                // The same 0.06 is given to KzMissile.ballistic and to the missile's gravity, and
                // the landing marker gets the flight time T.
                KzMissile m = KzMissile.spawn(k, 1, from, KzMissile.ballistic(from, to, T, 0.06));
                m.gravity(0.06);
                // The boulder takes the block state under its launch point, with cobblestone where
                // that block is air.
                m.state(s.isAir() ? Blocks.COBBLESTONE.defaultBlockState() : s);
                m.size(1.4f + k.getRandom().nextFloat() * 1f);
                m.impact(2.8f, 1f, 2, Wreck.Style.PLAIN);
                Fx.warn(l, to.add(0, 0.1, 0), 2.8f, WARN, T);
            }
        }
    }

    // 9 — Quake Rings: three expanding shockwaves that only hit grounded targets.
    static void quakeRings(KazanovEntity k, Move.Run r) {
        int t = r.t; ServerLevel l = lv(k);
        // Rings start at ticks 10, 26 and 42; each spreads for 18 ticks after its start.
        int[] at = {10, 26, 42};
        for (int i = 0; i < 3; i++) {
            int s = at[i];
            if (t == s) {
                Vec3 c = k.ground(k.position());
                // Each ring stores its centre in r.pts and clears r.hit, so an entity can be hit
                // once per ring.
                r.pts.add(c); r.hit.clear();
                Fx.ring(l, c.add(0, 0.2, 0), 24f, 1.6f, k.phaseColor2(), 18);
                Fx.shake(l, c, 1f, 40, 10);
                k.sound("quake", c, 2f, 0.8f + i * 0.1f);
                k.sound("boom", c, 1.4f, 0.7f);
            }
            // r.pts.size() > i keeps a ring from being read before its centre was stored.
            if (t > s && t <= s + 18 && r.pts.size() > i) {
                Vec3 c = r.pts.get(i);
                // The front grows 1.35 blocks per tick, to 24.3 on the ring's last tick, about the
                // 24 passed to its ring effect.
                double front = (t - s) * 1.35;
                for (LivingEntity e : k.around(c, front + 2)) {
                    if (r.hit.contains(e.getUUID())) continue;
                    // Distance is horizontal only, since the entity's own Y is used for the
                    // centre.
                    double d = Math.sqrt(e.distanceToSqr(c.x, e.getY(), c.z));
                    // A hit needs the entity within 1.3 blocks of the front and on the ground, so
                    // being in the air as the front passes avoids it.
                    if (Math.abs(d - front) < 1.3 && e.onGround()) {
                        r.hit.add(e.getUUID());
                        // Struck entities are pushed 0.5 outward from the centre and 0.8 up.
                        if (k.strike(e, 0.8f)) k.push(e, flat(e.position().subtract(c)).scale(0.5).add(0, 0.8, 0));
                    }
                }
            }
        }
        // He faces r.tpos() every 4 ticks; the rings themselves do not use the target.
        if (t % 4 == 0) k.face(r.tpos().add(0, 1, 0));
    }

    // 10 — the Titan's Fist: a chained fist tracks the target from above, then drops.
    static void titanFist(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        // r.b starts on the target, or on him with no target, and the fist is switched on.
        if (t == 0) { r.b = (tg != null ? tg.position() : k.position()); k.fistOn(true, true);
            k.sound("chain_throw", k.position(), 1.6f, 0.6f); }
        if (t < 30) {
            // Each tick r.b closes 12% of its distance to the target, so a moving target outruns
            // the mark: one standing 10 blocks away is 8.8 away after one tick and about 2.8 after
            // ten.
            if (tg != null) r.b = r.b.lerp(tg.position(), 0.12);   // brief tracking
            Vec3 g = k.ground(r.b);
            // rise goes from 0 to 1 over ticks 0 to 10; the fist point climbs from 4 to 16 blocks
            // over the ground spot while the chain end moves from his hand up to it.
            float rise = Mth.clamp(t / 10f, 0, 1);
            Vec3 over = g.add(0, 4 + 12 * rise, 0);
            k.chain(true, k.hand(true).lerp(over, rise));
            k.face(over);
            if (t % 8 == 0) Fx.warn(l, g.add(0, 0.1, 0), 5.5f, WARN, 9);
            // r.c takes the ground point each tick, so it keeps tick 29's spot when the tracking
            // ends.
            r.c = g;
        }
        if (t >= 30 && t <= 33) {                                 // the drop
            // s is 0, 1/3, 2/3 and 1 over ticks 30 to 33, dropping the chain end from 16 blocks to
            // the ground; the impact comes on tick 33.
            float s = (t - 30) / 3f;
            k.chain(true, r.c.add(0, 16 * (1 - s), 0));
        }
        if (t == 33) {
            k.blast(r.c.add(0, 1, 0), 6, 2.2f, 1.0, 0.8);
            Wreck.crater(l, BlockPos.containing(r.c), 5, Wreck.Style.PLAIN);
            Fx.ring(l, r.c.add(0, 0.2, 0), 16f, 2f, k.phaseColor2(), 18);
            Fx.sphere(l, r.c.add(0, 1, 0), 5f, k.phaseColor(), 12);
            Fx.shake(l, r.c, 1.6f, 60, 20);
            k.sound("boom_big", r.c, 3.5f, 0.8f);
        }
        // The fist is switched off and the chain pulled in 11 ticks after the impact.
        if (t == 44) { k.fistOn(true, false); k.chainIn(true); }
    }

    // 11 — the Inferno Wave: a cone of fire rolls outward toward the target, igniting what it hits.
    static void infernoWave(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) {
            // Here r.b holds a flat unit direction, not a point; it fixes the cone for the whole
            // move.
            r.b = flat((tg != null ? tg.position() : k.position().add(k.fwd())).subtract(k.position()));
            k.face(k.position().add(r.b).add(0, 1, 0));
            k.bright(true);
            k.sound("roar", k.position(), 2f, 0.9f);
        }
        // Ticks 0, 3, ..., 15 give six rounds of markers before the wave.
        if (t < 16 && t % 3 == 0) {                       // telegraph the sector
            for (int i = -2; i <= 2; i++) {
                // Five markers 10 blocks out, 0.4 radians apart, so the marked sector spans 1.6
                // radians around the aim.
                double a = Math.atan2(r.b.z, r.b.x) + i * 0.4;
                Fx.warn(l, k.ground(k.position().add(Math.cos(a) * 10, 0, Math.sin(a) * 10)).add(0, 0.1, 0), 3f, WARN, 4);
            }
            Fx.sparks(l, k.hand(true), 10, 0.3f, k.phaseColor(), 12);
            Fx.sparks(l, k.hand(false), 10, 0.3f, k.phaseColor(), 12);
        }
        if (t == 16) {
            Vec3 c = k.ground(k.position());
            Fx.wave(l, c, r.b, 46f, 7f, 0.95f, k.phaseColor(), 34);
            Wreck.scorch(l, BlockPos.containing(c), 46, r.b, 0.95, Wreck.Style.FIRE, 1.5);
            k.sound("boom_big", c, 3f, 0.7f);
            Fx.shake(l, c, 1f, 60, 30);
            // r.c keeps the wave's ground origin for the hit checks on later ticks.
            r.c = c;
        }
        if (t > 16 && t <= 48) {                           // the wall advances 1.5 blocks/tick
            // The front reaches 48 blocks at tick 48.
            double front = (t - 16) * 1.5;
            for (LivingEntity e : k.around(r.c, front + 3)) {
                if (r.hit.contains(e.getUUID())) continue;
                Vec3 d = e.position().subtract(r.c);
                double dist = Math.sqrt(d.x * d.x + d.z * d.z);
                // With r.b unit and flat, the dot product over the horizontal distance is the
                // cosine of the angle from the aim; the clamp keeps rounding from pushing acos out
                // of range, and the max keeps an entity at the origin from dividing by zero.
                double ang = Math.acos(Mth.clamp((d.x * r.b.x + d.z * r.b.z) / Math.max(1e-6, dist), -1, 1));
                // A hit needs the entity within 1.0 radian of the aim and within 2.2 blocks of the
                // front; r.hit limits each entity to one hit, which sets it burning for 6 seconds
                // and pushes it outward.
                if (ang < 1.0 && Math.abs(dist - front) < 2.2) {
                    r.hit.add(e.getUUID());
                    if (k.strike(e, 1.3f)) { e.igniteForSeconds(6); k.push(e, flat(d).scale(0.9).add(0, 0.5, 0)); }
                }
            }
        }
        if (t == 50) k.bright(false);
    }

    // 12 — Meteor Storm: falling meteors scattered around the target, some aimed at it.
    static void meteorStorm(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 4) {
            k.chain(true, k.position().add(0, 80, 0));
            k.sound("chain_throw", k.position(), 2f, 0.6f);
            // Each cast raises red by 0.1, capped at 1.
            k.red = Math.min(1f, k.red + 0.1f); k.skyChanged();      // the sky turns redder
        }
        // Meteors fall on ticks 14, 19, ..., 74, thirteen in all, each only with a target.
        if (t >= 14 && t <= 74 && t % 5 == 4 && tg != null) {
            Vec3 to = k.ground(tg.position().add((k.getRandom().nextDouble() - 0.5) * 18, 0,
                    (k.getRandom().nextDouble() - 0.5) * 18));
            // t % 15 == 4 holds on 19, 34, 49 and 64, so four meteors aim at the predicted
            // position and the rest land within 9 blocks of the target.
            if (t % 15 == 4) to = k.ground(pred(tg, 16));
            // Each meteor starts 60 blocks up and 8 to 14 blocks toward -x, 2 to 8 toward -z, so
            // all of them fall slanted from the same side.
            Vec3 from = to.add(-14 + k.getRandom().nextDouble() * 6, 60, -8 + k.getRandom().nextDouble() * 6);
            // The velocity covers the start-to-target offset in 18 ticks at a constant pace, the
            // same 18 given to the landing marker.
            Vec3 v = to.subtract(from).scale(1.0 / 18.0);
            KzMissile m = KzMissile.spawn(k, 2, from, v);
            m.size(1.8f + k.getRandom().nextFloat());
            m.impact(3.6f, 1.2f, 3, Wreck.Style.FIRE);
            Fx.warn(l, to.add(0, 0.1, 0), 3.6f, WARN, 18);
        }
        if (t == 76) k.chainIn(true);
    }

    // 13 — the Hell Pillars: five eruptions at the target's predicted positions.
    static void hellPillars(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (tg != null) k.face(tg.getEyePosition());
        for (int i = 0; i < 5; i++) {
            // Marks at ticks 6, 16, 26, 36 and 46; each erupts 12 ticks later, from 18 to 58.
            int s = 6 + i * 10;
            if (t == s && tg != null) {
                // Each spot is the target's ground point predicted 6 ticks ahead at the moment of
                // marking, so moving after the mark escapes it.
                Vec3 g = k.ground(pred(tg, 6));
                r.pts.add(g);
                Fx.warn(l, g.add(0, 0.1, 0), 3.2f, WARN, 12);
                Fx.crack(l, g.add(-2, 0, -1), g.add(2, 0, 1), 0.8f, k.phaseColor(), 20);
            }
            // The size check keeps an eruption from reading a mark that was never stored.
            if (t == s + 12 && r.pts.size() > i) {
                Vec3 g = r.pts.get(i);
                Fx.pillar(l, g, 3.2f, 32f, k.phaseColor(), 18);
                Fx.sphere(l, g.add(0, 1, 0), 3f, k.phaseColor(), 8);
                for (LivingEntity e : k.around(g, 4)) {
                    // The hit region is a column of horizontal radius 3.4 reaching from 3 below to
                    // 30 above the ground spot; the 4-block search covers it sideways.
                    if (Math.sqrt(e.distanceToSqr(g.x, e.getY(), g.z)) < 3.4 && e.getY() < g.y + 30 && e.getY() > g.y - 3
                            && k.strike(e, 1.4f)) { k.push(e, new Vec3(0, 1.5, 0)); e.igniteForSeconds(5); }
                }
                Wreck.crater(l, BlockPos.containing(g), 2, Wreck.Style.FIRE);
                k.sound("boom", g, 2f, 0.9f);
                k.sound(SoundEvents.BLAZE_SHOOT, g, 2f, 0.6f);
            }
        }
    }

    // 14 — the Tornado: spawns a tornado hazard in front of him.
    static void tornado(KazanovEntity k, Move.Run r) {
        int t = r.t;
        // One action at tick 10: a KzHazard is spawned on the ground 4 blocks ahead and given its
        // color.
        if (t == 10) {
            Vec3 p = k.ground(k.position().add(k.fwd().scale(4)));
            KzHazard h = KzHazard.spawn(k, 0, p, 3.6f, 150);
            h.setColor(0xFF4A14);
            k.sound("roar", k.position(), 2f, 1.1f);
            Fx.ring(lv(k), p.add(0, 0.2, 0), 8f, 1.5f, k.phaseColor(), 14);
        }
    }

    // 15 — City-Ender: a 72-block charge that leaves a burning trench and a huge arrival blast.
    static void cityEnder(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) {
            // Direction to the target, or his facing; the end point r.c, 72 blocks along it, is
            // fixed at tick 0.
            Vec3 f = flat((tg != null ? tg.position() : k.position().add(k.fwd())).subtract(k.position()));
            r.b = k.position();
            r.c = k.ground(k.position().add(f.scale(72)));                 // 72 blocks, announced
            k.face(r.c.add(0, 1.5, 0));
            Fx.warnLine(l, k.ground(r.b).add(0, 0.1, 0), r.c.add(0, 0.1, 0), 6.5f, WARN, 22);
            k.bright(true);
            k.sound("roar_big", k.position(), 4f, 0.9f);
        }
        // The ring radius grows from 4 at tick 0 to 11.2 at tick 18.
        if (t < 20 && t % 2 == 0) {                                        // charge up
            Fx.sparks(l, k.position().add(0, 1.5, 0), 26, 0.6f, k.phaseColor(), 10);
            Fx.ring(l, k.ground(k.position()).add(0, 0.2, 0), 4f + t * 0.4f, 0.8f, k.phaseColor(), 6);
        }
        if (t >= 20 && t <= 30) {                                          // the charge — 7.2 bl/tick
            // s runs from 0 to 1 over ticks 20 to 30, so each tick moves him a tenth of the 72
            // blocks; y is snapped to the ground under each point plus 0.5.
            float s = (t - 20) / 10f;
            Vec3 p = r.b.lerp(r.c, s);
            p = new Vec3(p.x, k.groundY(p.x, p.z) + 0.5, p.z);
            // prev is read before the move, giving each tick's segment for the streak and the
            // scar.
            Vec3 prev = k.position();
            k.place(p);
            Fx.streak(l, prev.add(0, 1.5, 0), p.add(0, 1.5, 0), 4f, k.phaseColor(), 16);
            Fx.scar(l, k.ground(prev), k.ground(p), 4.5f, k.phaseColor(), 200);
            // Anyone within 6.5 blocks of his new position is struck once for the whole charge,
            // kept track of through r.hit.
            for (LivingEntity e : k.around(p, 6.5)) {
                if (r.hit.contains(e.getUUID())) continue;
                r.hit.add(e.getUUID());
                if (k.strike(e, 2f)) k.push(e, flat(e.position().subtract(p)).scale(1.6).add(0, 1, 0));
            }
            // The whole trench from r.b to r.c is dug at once on the first charge tick.
            if (t == 20) Wreck.trench(l, r.b, r.c, 6f, 8, Wreck.Style.FIRE, 7.2);   // the trench, dug once
            // The wave's direction is the charge direction reversed, so it trails behind him.
            if (t % 2 == 0) Fx.wave(l, p, flat(r.c.subtract(r.b)).scale(-1), 26f, 9f, 1.4137167f, k.phaseColor(), 34);
        }
        // Explosions on ticks 33, 36, ..., 54, eight in all, walk the path from near the start (s
        // = 1/22) to the end (s = 1).
        if (t >= 32 && t <= 54 && t % 3 == 0) {                            // explosions along the path
            double s = (t - 32) / 22.0;
            Vec3 q = k.ground(r.b.lerp(r.c, s));
            Wreck.crater(l, BlockPos.containing(q), 5, Wreck.Style.FIRE);
            Fx.sphere(l, q.add(0, 2, 0), 7f, k.phaseColor(), 12);
            Fx.pillar(l, q, 3.5f, 26f, k.phaseColor2(), 16);
            Fx.shake(l, q, 1f, 60, 10);
            k.blast(q.add(0, 1, 0), 6, 1f, 1.0, 0.9);
            k.sound("boom", q, 3.5f, 0.6f + (float) s * 0.3f);
            // The flank scorch runs on ticks 36, 42, 48 and 54.
            if (t % 6 == 0) {                                              // scorch both flanks
                // side is the path direction turned 90 degrees in the horizontal plane; the two
                // scorches sit 10 blocks to each side and face away from the path.
                Vec3 side = new Vec3(-(r.c.z - r.b.z), 0, r.c.x - r.b.x).normalize();
                Wreck.scorch(l, BlockPos.containing(q.add(side.scale(10))), 14, side, 2.199114857512855, Wreck.Style.FIRE, 1.5);
                Wreck.scorch(l, BlockPos.containing(q.add(side.scale(-10))), 14, side.scale(-1), 2.199114857512855, Wreck.Style.FIRE, 1.5);
            }
        }
        // Though written after the explosions, this runs before them in time: tick 31 follows the
        // charge's last placement at tick 30, so his position here is the end point.
        if (t == 31) {                                                     // the arrival
            Vec3 c = k.position();
            Wreck.crater(l, BlockPos.containing(c), 12, Wreck.Style.FIRE);
            Wreck.scorch(l, BlockPos.containing(c), 40, new Vec3(1, 0, 0), Math.PI, Wreck.Style.FIRE, 1.6);
            k.blast(c.add(0, 1, 0), 13, 2f, 2.0, 1.2);
            Fx.sphere(l, c.add(0, 1, 0), 15f, k.phaseColor(), 18);
            Fx.sphere(l, c.add(0, 1, 0), 6f, 0xFFFFFF, 8);
            Fx.ring(l, c.add(0, 0.2, 0), 40f, 3.5f, k.phaseColor(), 24);
            Fx.wave(l, c, new Vec3(1, 0, 0), 60f, 14f, (float) Math.PI, k.phaseColor(), 60);
            Fx.pillar(l, c, 9f, 60f, k.phaseColor(), 26);
            Fx.shake(l, c, 2.8f, 120, 34);
            Fx.flash(l, c, 0.65f, 90, 0xFFB080, 10);
            Fx.burst(l, c, 0.9f, 90, k.phaseColor(), 16);
            k.sound("boom_big", c, 7f, 0.5f);
            k.sound("impact", c, 6f, 0.6f);
        }
        if (t == 56) k.bright(false);
    }

    // 16 — the Sky Crack: lightning strikes on marked spots around the target.
    static void skyCrack(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 8) {
            k.chain(true, k.position().add(-6, 90, 3));
            k.chain(false, k.position().add(6, 90, -3));
            // Each cast raises crack by 0.12, capped at 1.
            k.crack = Math.min(1f, k.crack + 0.12f); k.skyChanged();
            Fx.flash(l, k.position(), 0.35f, 200, 0xD8ECFF, 8);
            k.sound("sky_crack", k.position(), 6f, 1f);
        }
        // Marks every 6 ticks from 16 to 58, eight in all, each needing a target; ticks 16, 28, 40
        // and 52 use the predicted position, the others random points within 4.5 blocks.
        if (t >= 16 && t <= 58 && (t - 16) % 6 == 0 && tg != null) {
            Vec3 g = k.ground(tg.position().add((k.getRandom().nextDouble() - 0.5) * 9, 0,
                    (k.getRandom().nextDouble() - 0.5) * 9));
            if ((t - 16) % 12 == 0) g = k.ground(pred(tg, 10));
            r.pts.add(g);
            Fx.warn(l, g.add(0, 0.1, 0), 3f, 0xBFE4FF, 10);
        }
        for (int i = 0; i < r.pts.size(); i++) {
            // The strike for the i-th stored mark is due at 26 + 6i, ten ticks after its mark when
            // none was skipped, the same 10 passed to its marker.
            int s = 16 + i * 6 + 10;
            if (t == s) {
                Vec3 g = r.pts.get(i);
                Fx.beam(l, g.add(0, 100, 0), g, 1.9f, 0xD8ECFF, 10);
                Fx.bolt(l, g.add(0, 60, 0), g, 0.5f, 0xFFFFFF, 6);
                Fx.sphere(l, g.add(0, 1, 0), 3f, 0xBFE4FF, 8);
                k.blast(g.add(0, 1, 0), 3.2, 1.3f, 0.6, 0.6);
                Wreck.crater(l, BlockPos.containing(g), 2, Wreck.Style.STORM);
                k.sound("thunder", g, 4f, 1f + k.getRandom().nextFloat() * 0.3f);
            }
        }
        if (t == 64) k.chainsIn();
    }

    // 17 — Great Quake: knocks up grounded targets within 30 blocks and opens three fissures.
    static void greatQuake(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 10) {
            Vec3 c = k.ground(k.position());
            Fx.ring(l, c.add(0, 0.2, 0), 32f, 3f, k.phaseColor2(), 24);
            Fx.shake(l, c, 2.5f, 120, 40);
            k.sound("quake", c, 6f, 0.6f);
            k.sound("boom_big", c, 4f, 0.5f);
            // Each grounded entity within 30 blocks that the strike accepts is launched 1.25
            // straight up; entities in the air are left alone.
            for (LivingEntity e : k.around(c, 30)) if (e.onGround() && k.strike(e, 1f))
                k.push(e, new Vec3(0, 1.25, 0));
            // The fissure fan is aimed along the direction to the target, or his facing.
            Vec3 f = flat((tg != null ? tg.position() : c.add(k.fwd())).subtract(c));
            for (int i = 0; i < 3; i++) {                  // three fissures radiating outward
                // Angles of -2.1, 0 and +2.1 radians from the aim, close to a third of a turn
                // apart; each fissure starts 3 blocks out and runs 36 blocks.
                double a = Math.atan2(f.z, f.x) + (i - 1) * 2.1;
                Wreck.fissure(l, c.add(Math.cos(a) * 3, 0, Math.sin(a) * 3), new Vec3(Math.cos(a), 0, Math.sin(a)), 36, Wreck.Style.STORM);
                Fx.crack(l, c, c.add(Math.cos(a) * 36, 0, Math.sin(a) * 36), 1.6f, k.phaseColor(), 80);
            }
        }
        // Two weaker aftershocks follow, each a radius-12 blast around him.
        if (t == 24 || t == 36) {
            Vec3 c = k.ground(k.position());
            Fx.ring(l, c.add(0, 0.2, 0), 20f, 1.5f, k.phaseColor2(), 16);
            Fx.shake(l, c, 1f, 80, 14);
            k.sound("quake", c, 3f, 0.9f);
            k.blast(c.add(0, 0.5, 0), 12, 0.5f, 0.4, 0.6);
        }
    }

    // 18 — Thunder Chains: lightning runs down a thrown chain, then jumps from point to point.
    static void thunderChains(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (tg != null && t < 14) k.face(tg.getEyePosition());
        // The chain is thrown at the target's position predicted 6 ticks ahead, 1 block up.
        if (t == 6 && tg != null) {
            r.b = pred(tg, 6).add(0, 1, 0);
            k.chain(true, r.b);
            k.sound("chain_throw", k.position(), 1.4f, 1.2f);
        }
        if (t == 12) {                                    // lightning runs down the chain
            Fx.bolt(l, k.hand(true), r.b, 0.45f, 0xE8F4FF, 8);
            k.line(k.hand(true), r.b, 1.4, 1f, 0.6, null);
            // The chain end becomes the first point the lightning jumps from.
            r.pts.add(r.b);
            k.sound("thunder", r.b, 3f, 1.4f);
        }
        // Jumps at ticks 16, 20, ..., 40, seven in all, each from the last stored point; the
        // isEmpty check keeps jumps from starting before tick 12 stored a point.
        if (t > 12 && t <= 40 && (t - 12) % 4 == 0 && !r.pts.isEmpty()) {
            Vec3 last = r.pts.get(r.pts.size() - 1);
            // The list holds one point at the first jump, so that jump goes to a random ground
            // point within 6 blocks; the size grows by one per jump, so with a target the jumps
            // alternate between a random point and the target itself.
            Vec3 next = tg != null && r.pts.size() % 2 == 0 ? tg.position().add(0, 1, 0)
                    : k.ground(last.add((k.getRandom().nextDouble() - 0.5) * 12, 0,
                    (k.getRandom().nextDouble() - 0.5) * 12)).add(0, 0.5, 0);
            Fx.bolt(l, last, next, 0.4f, 0xBFE4FF, 6);
            Fx.sphere(l, next, 2f, 0xBFE4FF, 6);
            k.blast(next, 2.4, 0.9f, 0.4, 0.4);
            r.pts.add(next);
            k.sound("thunder", next, 2f, 1.6f);
        }
        if (t == 20) k.chainIn(true);
    }

    // 19 — Heaven's Rend: a line of sky beams cuts a trench toward the target.
    static void heavenRend(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) {
            Vec3 f = flat((tg != null ? tg.position() : k.position().add(k.fwd())).subtract(k.position()));
            r.b = k.ground(k.position().add(f.scale(2)));
            // Both ends are ground points along one flat direction, 2 and 56 blocks out, fixed at
            // tick 0.
            r.c = k.ground(k.position().add(f.scale(56)));
            k.face(r.c.add(0, 1, 0));
            Fx.warnLine(l, r.b.add(0, 0.1, 0), r.c.add(0, 0.1, 0), 3.2f, 0xBFE4FF, 20);
            k.crack = Math.min(1f, k.crack + 0.08f); k.skyChanged();
            k.chain(true, k.position().add(0, 30, 0));           // both chains rise into the sky
            k.chain(false, k.position().add(0, 30, 0));
        }
        if (t == 20) {
            Vec3 f = r.c.subtract(r.b).normalize();
            // Fifteen beams every 4 blocks from 0 to 56 along the line; the last argument grows
            // from 14 to 28 going outward.
            for (int i = 0; i <= 56; i += 4) {
                Vec3 g = k.ground(r.b.add(f.scale(i)));
                Fx.beam(l, g.add(0, 120, 0), g, 1.6f, 0xE8F4FF, 14 + i / 4);
            }
            // The trench covers the whole line at once, and the chains are pulled in on the same
            // tick.
            Wreck.trench(l, r.b, r.c, 2.2f, 12, Wreck.Style.STORM, 4);
            k.line(r.b.add(0, 1, 0), r.c.add(0, 1, 0), 2.6, 2.4f, 1.2, null);
            Fx.flash(l, k.position(), 0.6f, 120, 0xE8F4FF, 10);
            Fx.shake(l, k.position(), 1.8f, 100, 24);
            k.sound("split", k.position(), 5f, 1.2f);
            k.sound("thunder", r.c, 5f, 0.7f);
            k.chainsIn();
        }
    }

    // 20 — Storm Dive: rise into the sky, mark the target, then dive onto the marked point.
    static void stormDive(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) r.b = k.position();
        if (t <= 16) {                                           // 0–16: rise 22 blocks
            // The height follows 22 times the sine of a quarter turn scaled by t/16, quick at
            // first and easing near the top; at tick 8 he is about 15.6 blocks up.
            k.place(r.b.add(0, 22 * Mth.sin((float) ((t / 16.0) * Math.PI / 2)), 0));
            if (t % 3 == 0) Fx.bolt(l, k.position().add(0, 1.5, 0),
                    k.position().add((k.getRandom().nextDouble() - 0.5) * 6, -3, (k.getRandom().nextDouble() - 0.5) * 6), 0.3f, 0xE8F4FF, 4);
        }
        // The landing is read at tick 18 from the target's position predicted 10 ticks ahead.
        if (t == 18 && tg != null) {
            r.c = k.ground(pred(tg, 10));                         // the target is marked
            Fx.warn(l, r.c.add(0, 0.1, 0), 6.5f, 0xBFE4FF, 12);
            k.face(r.c);
        }
        if (t >= 26 && t <= 30 && r.c != null) {                 // 26–30: the dive
            Vec3 from = k.position();
            // s is 0.2, 0.4, ..., 1.0 over ticks 26 to 30, so he goes from the apex above r.b to
            // r.c by tick 30; the r.c checks skip the dive and the landing when no landing was
            // set.
            float s = (t - 25) / 5f;
            Vec3 p = r.b.add(0, 22, 0).lerp(r.c, s);
            k.place(p);
            Fx.streak(l, from.add(0, 1.5, 0), p.add(0, 1.5, 0), 2f, 0xE8F4FF, 10);
        }
        if (t == 31 && r.c != null) {                            // the landing
            Vec3 c = r.c;
            k.blast(c.add(0, 1, 0), 6.5, 2f, 1.4, 0.9);
            Wreck.crater(l, BlockPos.containing(c), 5, Wreck.Style.STORM);
            // Eight bolts at 45-degree steps, each to the ground 12 blocks out.
            for (int i = 0; i < 8; i++) {                        // eight bolts radiate outward
                double a = i * Math.PI / 4;
                Fx.bolt(l, c.add(0, 1, 0), k.ground(c.add(Math.cos(a) * 12, 0, Math.sin(a) * 12)), 0.4f, 0xE8F4FF, 8);
            }
            Fx.ring(l, c.add(0, 0.2, 0), 18f, 2.2f, 0xBFE4FF, 18);
            Fx.sphere(l, c.add(0, 1, 0), 6f, 0xE8F4FF, 10);
            Fx.flash(l, c, 0.5f, 80, 0xE8F4FF, 8);
            Fx.shake(l, c, 2f, 80, 20);
            k.sound("thunder", c, 6f, 0.6f);
            k.sound("boom_big", c, 4f, 0.8f);
        }
    }

    // 21 — Chain Cage: a ring of chains with one gap around the target, then an eruption inside.
    static void chainCage(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        // Cage radius; the wall band, the eruption and the ring sizes are all measured from it.
        double R = 9;
        if (t == 0) {
            // The centre is the ground under the target at tick 0 and stays fixed.
            r.b = k.ground(tg != null ? tg.position() : k.position());
            r.f = (float) (k.getRandom().nextDouble() * Math.PI * 2);   // the open gap's direction
            Vec3 top = r.b.add(0, 13, 0);
            // Sixteen slots 22.5 degrees apart, starting at r.f; slot 0 is skipped, so 15 chains
            // rise from just under the ground to a common top 13 blocks above the centre, and the
            // unchained stretch spans 45 degrees between its neighbours.
            for (int i = 0; i < 16; i++) {                       // the dome of chains
                double a = r.f + i * Math.PI * 2 / 16;
                if (i == 0) continue;                            // the gap stays open
                Vec3 g = k.ground(r.b.add(Math.cos(a) * R, 0, Math.sin(a) * R));
                Fx.chain(l, g.add(0, -1, 0), top, 1.6f, 10, 1, 66);
            }
            Fx.warn(l, r.b.add(0, 0.1, 0), (float) R, 0x400008, 60);
            k.sound("chain_clank", r.b, 3f, 0.5f);
            k.sound(SoundEvents.CHAIN_PLACE, r.b, 3f, 0.5f);
        }
        if (t > 10 && t < 58) {                                  // the chain wall burns and repels
            for (LivingEntity e : k.around(r.b, R + 2)) {
                double dx = e.getX() - r.b.x, dz = e.getZ() - r.b.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Angle of the entity around the centre relative to r.f, in degrees, wrapped to
                // the range -180 to 180.
                double a = Mth.wrapDegrees(Math.toDegrees(Math.atan2(dz, dx) - r.f));
                // Within 13 degrees of r.f counts as the gap, narrower than the 45-degree
                // unchained stretch.
                boolean gap = Math.abs(a) < 13;
                // The wall hurts on ticks 15, 20, ..., 55 and only in a band 8.1 to 9.9 blocks
                // from the centre, so d is not zero in the divisions below.
                if (!gap && Math.abs(d - R) < 0.9 && t % 5 == 0) {
                    if (k.strike(e, 0.5f)) {
                        e.igniteForSeconds(3);
                        double dir = d < R ? -1 : 1;            // inside is pushed toward the centre, outside pushed away
                        // The push is 0.6 sideways and 0.2 up.
                        k.push(e, new Vec3(dx / d * 0.6 * dir, 0.2, dz / d * 0.6 * dir));
                    }
                }
            }
        }
        if (t == 58) {                                           // the eruption
            // The eruption fills the inside of the cage with radius R - 0.5, 8.5 blocks.
            k.blast(r.b.add(0, 1, 0), R - 0.5, 2.6f, 0.8, 1.0);
            Fx.pillar(l, r.b, (float) R - 1, 26f, 0x16060A, 20);
            Fx.pillar(l, r.b, 3f, 30f, 0xFF2020, 16);
            Fx.ring(l, r.b.add(0, 0.2, 0), (float) R + 6, 2f, 0xFF2020, 16);
            Wreck.crater(l, BlockPos.containing(r.b), 4, Wreck.Style.BLACK);
            Fx.shake(l, r.b, 1.6f, 60, 20);
            k.sound("boom_big", r.b, 4f, 0.6f);
        }
    }

    // 22 — Black-Iron Lances: three volleys of five homing lances.
    static void blackLances(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target;
        if (tg != null) k.face(tg.getEyePosition());
        // Volleys at ticks 10, 22 and 34.
        if (t == 10 || t == 22 || t == 34) {
            if (tg == null) return;
            for (int i = 0; i < 5; i++) {                        // a five-lance fan from the chest
                // Five origins across his chest 1.2 blocks apart; the outer ones drop 0.3 per step
                // from the middle, the outermost pair 0.6 lower.
                Vec3 p = k.position().add(0, k.getBbHeight() * 0.85, 0)
                        .add(k.right().scale((i - 2) * 1.2)).add(0, Math.abs(i - 2) * -0.3, 0);
                // Aim points are spread 1.5 apart around the target's position 8 ticks ahead,
                // wider than the 1.2 spacing at the start, so the lances fan out slightly; each
                // starts at speed 2.1 and homes weakly.
                Vec3 aim = pred(tg, 8).add(0, tg.getBbHeight() * 0.5, 0)
                        .add(k.right().scale((i - 2) * 1.5));
                KzMissile m = KzMissile.spawn(k, 3, p, aim.subtract(p).normalize().scale(2.1));
                m.homing(0.025f, tg);
                m.impact(2.2f, 1f, 1, Wreck.Style.BLACK);
            }
            k.sound(SoundEvents.BLAZE_SHOOT, k.position(), 2f, 0.5f);
            k.sound("whoosh", k.position(), 1.4f, 1.3f);
        }
    }

    // 23 — Soul-Drain: a long tether that drags the target in and heals him on each hit.
    static void soulDrain(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        // With no target the run ends at once.
        if (tg == null) { r.done = true; return; }
        k.face(tg.getEyePosition());
        if (t == 4) {
            Vec3 h = k.hand(false);
            // The latch needs the target within 28 blocks and k.victim; on a miss the chain flies
            // 20 blocks straight ahead and r.t jumps to 60, skipping the drain and leaving only
            // the retraction at 64.
            r.flag = tg.distanceTo(k) < 28 && k.victim(tg);
            k.chain(false, r.flag ? tg.position().add(0, tg.getBbHeight() * 0.5, 0) : h.add(k.fwd().scale(20)));
            k.sound("chain_throw", h, 1.6f, 0.6f);
            if (!r.flag) r.t = 60;
        }
        // The drain lasts ticks 5 to 63, while r.flag holds.
        if (r.flag && t > 4 && t < 64) {
            // Beyond 32 blocks or once the target is dead the tether breaks: clearing r.flag stops
            // later ticks, and the return skips the rest of this call.
            if (tg.distanceTo(k) > 32 || !tg.isAlive()) { r.flag = false; k.chainIn(false); return; }
            k.chain(false, tg.position().add(0, tg.getBbHeight() * 0.5, 0));
            if (t % 10 == 0) {                                 // a streak of life into his chest
                // A strike every 10 ticks; the heal call runs only when the strike returns true.
                if (k.strike(tg, 0.6f)) k.healFrac(0.03f);
                Fx.streak(l, tg.position().add(0, 1, 0), k.chest(), 0.8f, 0xFF2020, 12);
                k.sound(SoundEvents.SOUL_ESCAPE.value(), tg.position(), 2f, 0.6f);
            }
            Vec3 pull = k.position().subtract(tg.position());   // hauls, never flings
            // While the target is more than 3 blocks off, 0.07 toward him is added to its own
            // motion each tick, unlike the hook, which replaces the motion.
            if (pull.length() > 3) { tg.setDeltaMovement(tg.getDeltaMovement().add(pull.normalize().scale(0.07))); tg.hurtMarked = true; }
        }
        if (t == 64) k.chainIn(false);
    }

    // 24 — the Gate of the Abyss: a marked circle at the target's predicted spot, then an eruption.
    static void abyssGate(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 0) {
            // The spot is picked once at tick 0: the target's position 8 ticks ahead, or 6 blocks
            // in front; the eruption comes at tick 18, the same number given to its marker.
            r.b = k.ground(tg != null ? pred(tg, 8) : k.position().add(k.fwd().scale(6)));
            Fx.warn(l, r.b.add(0, 0.1, 0), 5.5f, 0x400008, 18);
            Fx.swirl(l, r.b.add(0, 0.15, 0), 5.5f, -0.2f, 0x16060A, 24);
            k.sound(SoundEvents.WITHER_AMBIENT, r.b, 2f, 0.5f);
        }
        if (t == 18) {
            Wreck.crater(l, BlockPos.containing(r.b), 5, Wreck.Style.BLACK);
            Fx.pillar(l, r.b, 4.5f, 28f, 0x16060A, 24);
            Fx.pillar(l, r.b, 2f, 30f, 0xFF2020, 18);
            Fx.sphere(l, r.b.add(0, 1, 0), 5f, 0xFF2020, 10);
            // Entities within 5.5 blocks of the centre horizontally, at any height the 6-block
            // search returns, are struck, launched 1.3 up and set burning for 5 seconds.
            for (LivingEntity e : k.around(r.b, 6))
                if (Math.sqrt(e.distanceToSqr(r.b.x, e.getY(), r.b.z)) < 5.5 && k.strike(e, 2f))
                { k.push(e, new Vec3(0, 1.3, 0)); e.igniteForSeconds(5); }
            Fx.shake(l, r.b, 1.4f, 50, 16);
            k.sound("boom_big", r.b, 3f, 0.5f);
            k.sound(SoundEvents.WITHER_SHOOT, r.b, 2f, 0.4f);
        }
    }

    // 25 — the Hundred Chains: random chains criss-cross the target; each one lashes three
    //      ticks after it appears.
    static void hundredChains(KazanovEntity k, Move.Run r) {
        int t = r.t; LivingEntity tg = r.target; ServerLevel l = lv(k);
        if (t == 4) k.sound("roar", k.position(), 2f, 0.8f);
        if (t >= 10 && t <= 58 && t % 2 == 0 && tg != null) {      // a random chain through the target
            // The aim point is the target's centre pushed 3 ticks along its motion.
            Vec3 c = tg.position().add(0, tg.getBbHeight() * 0.5, 0).add(tg.getDeltaMovement().scale(3));
            // A chain every even tick from 10 to 58, 25 in all, each adding its two ends to r.pts.
            double th = k.getRandom().nextDouble() * Math.PI * 2;
            double ph = Math.toRadians(10 + k.getRandom().nextDouble() * 60);
            // Unit direction with a random heading and an elevation of 10 to 70 degrees, so each
            // chain slants through the aim point.
            Vec3 d = new Vec3(Math.cos(th) * Math.cos(ph), Math.sin(ph), Math.sin(th) * Math.cos(ph));
            // Ends 16 blocks to each side, a 32-block chain centred on c.
            Vec3 a = c.add(d.scale(16)), b = c.subtract(d.scale(16));
            Fx.chain(l, a, b, 1.1f, 4, 1, 16);
            r.pts.add(a); r.pts.add(b);
            if (t % 6 == 0) k.sound("chain_throw", a, 1.2f, 0.8f + k.getRandom().nextFloat() * 0.5f);
        }
        // Pair i is lashed at tick 13 + 2i, three ticks after tick 10 + 2i created it, the last of
        // 25 at tick 61; the size check keeps a lash from reading a pair not yet stored, as when a
        // tick without a target added none.
        int i = (t - 13) / 2;                                    // the lash along chain pair i
        if (t >= 13 && (t - 13) % 2 == 0 && 2 * i + 1 < r.pts.size())
            k.line(r.pts.get(2 * i), r.pts.get(2 * i + 1), 0.9, 0.45f, 0.5, null);
    }

    static List<Vec3> unused() { return List.of(); }
}
