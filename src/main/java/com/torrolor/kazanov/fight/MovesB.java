/*
 * Boss attack routines: each static method drives one move of a KazanovEntity tick by tick,
 * reading the tick count r.t and the target from a Move.Run and acting only at chosen tick values
 * or ranges, so one move spans many successive calls. State that must survive between ticks (aim
 * points, wave centres, spawned boulders and hazards, and the set of UUIDs already struck) lives
 * in the Run record, not in this class. Most moves lay down a warning first and deal damage later
 * through the boss's strike, blast and line helpers or through missiles, boulders and hazards,
 * with Fx for visuals and Wreck for terrain. ruin(k) switches terrain handling: floor stops
 * snapping to the ground, and many Wreck calls are skipped in that phase.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.entity.KzBoulder;
import com.torrolor.kazanov.entity.KzHazard;
import com.torrolor.kazanov.entity.KzMissile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Holds only static members and a private constructor; every move takes the boss k and its Run r,
 * keeping per-move state in r.b, r.c, r.f, r.pts, r.hit, r.obj and r.flag.
 */
final class MovesB {

    /**
     * Hex RGB colours passed to Fx calls and hazards; several moves also pass literal colour
     * values inline.
     */
    static final int BLUE = 0x6FB0FF;
    static final int WHITE = 0xFFFFFF;
    static final int MOON = 0xE8ECFF;
    static final int GOLD = 0xFFB43C;
    static final int VOID = 0xA64CFF;

    private MovesB() {
    }

    /**
     * True in the ruin phase as decided by Phase.ruin; moves use it to skip block-breaking Wreck
     * calls and to stop snapping positions to the ground.
     */
    static boolean ruin(KazanovEntity k) {
        return Phase.ruin(k.phase());
    }

    /**
     * Snaps the point to the ground outside the ruin phase; in the ruin phase it returns the point
     * unchanged, so a marker stays at whatever height the caller gave it.
     */
    static Vec3 floor(KazanovEntity k, Vec3 p) {
        return ruin(k) ? p : k.ground(p);
    }

    /**
     * Три горящие сферы над полем. Дальше — из каждой отдельный кинжальный луч в цель.
     */
    static void threeStars(KazanovEntity k, Move.Run r) {
        // Setup runs at t=0 only with a target: three points 120 degrees apart on a circle of
        // radius 11 around the target and 6 above it, starting from a random angle; a point's
        // index in r.pts decides its firing tick.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0 && target != null) {
            k.bright(true);
            double a0 = k.getRandom().nextDouble() * Math.PI * 2;
            for (int i = 0; i < 3; i++) {
                double a = a0 + i * Math.PI * 2 / 3;
                Vec3 p = target.position().add(Math.cos(a) * 11, 6, Math.sin(a) * 11);
                r.pts.add(p);
                Fx.sigil(level, p, 2.2F, 6, BLUE, 38, true);
                Fx.sphere(level, p, 1.6F, WHITE, 38);
            }
            k.sound("energy", k.position(), 2f, 1.3f);
        }

        // Star i fires at tick 24 + 4i, so at 24, 28 and 32; without a target at t=0, r.pts stays
        // empty and nothing fires.
        for (int i = 0; i < r.pts.size(); i++) {
            int tFire = 24 + i * 4;
            if (t == tFire && target != null) {
                Vec3 s = r.pts.get(i);
                // The shot aims at the target's mid-height and is then stretched to a fixed 40
                // blocks from the star, so the beam runs on past the target, which sits about 12.5
                // blocks from each star.
                Vec3 e = target.position().add(0, target.getBbHeight() * 0.5, 0);
                Vec3 dir = e.subtract(s).normalize().scale(40);
                Vec3 end = s.add(dir);

                Fx.beam(level, s, end, 1.3F, BLUE, 10);
                k.line(s, end, 1.5, 1.5F, 0.8, null);

                if (!ruin(k)) {
                    // Crater, scars and shake happen only when the ground below the beam end lies
                    // no more than 2 blocks under it, i.e. when the beam actually reaches the
                    // floor.
                    Vec3 g = k.ground(end);
                    if (g.y > end.y - 2) {
                        Wreck.crater(level, BlockPos.containing(g), 3, Wreck.Style.ROYAL);
                        for (int j = 0; j < 5; j++) {
                            double a = j * Math.PI * 2 / 5 + k.getRandom().nextDouble() * 0.5;
                            Fx.scar(level, g, k.ground(g.add(Math.cos(a) * 6, 0, Math.sin(a) * 6)), 0.9F, BLUE, 140);
                        }
                        Fx.sphere(level, g.add(0, 1, 0), 4F, BLUE, 10);
                        Fx.shake(level, g, 0.9F, 60, 10);
                    }
                }
                k.sound("beam", s, 3f, 1.2f);
            }
        }
        // Clears the brightness set at t=0, once the last star (t=32) has fired.
        if (t == 40) k.bright(false);
    }

    /**
     * Королевская комета: три рывка сквозь цель.
     */
    static void royalComet(KazanovEntity k, Move.Run r) {
        // Three dashes start at ticks 8, 26 and 44; each is aimed six ticks earlier (2, 20, 38)
        // and ends with a burst at start+6 (14, 32, 50).
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        int[] starts = {8, 26, 44};
        for (int s = 0; s < 3; s++) {
            int ts = starts[s];

            if (t == ts - 6 && target != null) {
                // r.b is the dash start and r.c the end point 12 blocks past the target along the
                // boss-to-target line; outside the ruin phase that line is flattened and the end
                // is set 0.8 above the ground, while in the ruin phase the dash can climb or dive.
                r.b = k.position();
                Vec3 dir = target.position().add(0, 0.5, 0).subtract(k.position());
                if (!ruin(k)) dir = new Vec3(dir.x, 0, dir.z);
                r.c = target.position().add(dir.normalize().scale(12));
                if (!ruin(k)) r.c = k.ground(r.c).add(0, 0.8, 0);
                Fx.warnLine(level, r.b, r.c, 2.0F, BLUE, 6);
                k.face(r.c);
                // Clearing r.hit lets each dash strike an entity once, independently of the
                // earlier dashes.
                r.hit.clear();
            }

            // The dash covers six ticks with lerp fractions 1/6 through 6/6, so the boss lands
            // exactly on r.c at ts+5, one tick before the burst.
            if (t >= ts && t < ts + 6) {
                Vec3 prev = k.position();
                Vec3 p = r.b.lerp(r.c, (t - ts + 1) / 6.0);
                k.place(p);
                Fx.streak(level, prev.add(0, 1.5, 0), p.add(0, 1.5, 0), 2.2F, BLUE, 16);

                for (LivingEntity e : k.around(p, 3.5)) {
                    // r.hit.add is false for an entity already hit in this dash; the knockback,
                    // along the dash direction plus a 0.5 lift, is applied only when k.strike
                    // reports success.
                    if (r.hit.add(e.getUUID()) && k.strike(e, 1.4F)) {
                        k.push(e, p.subtract(prev).normalize().scale(1.2).add(0, 0.5, 0));
                    }
                }
                if (t == ts) k.sound("whoosh", p, 2f, 0.8f);
            }

            if (t == ts + 6) {
                Fx.sphere(level, k.position().add(0, 1, 0), 3.5F, BLUE, 10);
                if (!ruin(k)) Wreck.crater(level, BlockPos.containing(k.position()), 3, Wreck.Style.ROYAL);
                k.sound("boom", k.position(), 2f, 1.3f);
            }
        }
    }

    /**
     * Печать впечатана в камень под целью, секунду тлеет, потом мертвая колонна света.
     */
    static void sigilBrand(KazanovEntity k, Move.Run r) {
        // At t=0 the mark is fixed at MovesA.pred(target, 6), or under the boss without a target;
        // the blast comes 22 ticks later at that same stored r.b, so leaving the mark in time
        // avoids it.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.b = floor(k, target != null ? MovesA.pred(target, 6) : k.position());
            Fx.sigil(level, r.b.add(0, 0.12, 0), 8F, 6, BLUE, 28, false);
            Fx.warn(level, r.b.add(0, 0.1, 0), 8F, BLUE, 22);
            k.sound("energy", r.b, 2f, 0.8f);
        }

        if (t == 22) {
            Fx.pillar(level, r.b, 7F, 44F, 0xBFE0FF, 22);
            Fx.pillar(level, r.b, 3F, 50F, WHITE, 18);
            Fx.ring(level, r.b.add(0, 0.2, 0), 20F, 2.5F, BLUE, 18);
            k.blast(r.b.add(0, 1.5, 0), 8.5, 2.4F, 1.0, 1.1);
            if (!ruin(k)) Wreck.crater(level, BlockPos.containing(r.b), 6, Wreck.Style.ROYAL);
            Fx.flash(level, r.b, 0.45F, 80F, 0xBFE0FF, 8);
            Fx.shake(level, r.b, 1.6F, 70, 18);
            k.sound("boom_big", r.b, 4f, 1.1f);
            k.sound("beam", r.b, 3f, 0.7f);
        }
    }

    /**
     * Faces the target every tick and fires one missile every third tick from 6 to 51, sixteen
     * shots, alternating hands: t/3 even (t=6, 12, ...) uses the right hand, t/3 odd (9, 15, ...)
     * the left.
     */
    static void wrathBarrage(KazanovEntity k, Move.Run r) {
        int t = r.t;
        LivingEntity target = r.target;
        if (target != null) k.face(target.getEyePosition());

        if (t >= 6 && t <= 52 && t % 3 == 0 && target != null) {
            boolean right = (t / 3) % 2 == 0;
            Vec3 from = k.hand(right).add(k.fwd().scale(0.8));
            // The aim is MovesA.pred(target, 5) at mid-height, jittered by up to ±1.25
            // horizontally and ±0.75 vertically so the volley spreads around the target.
            Vec3 to = MovesA.pred(target, 5).add(0, target.getBbHeight() * 0.5, 0)
                    .add((k.getRandom().nextDouble() - 0.5) * 2.5, (k.getRandom().nextDouble() - 0.5) * 1.5,
                            (k.getRandom().nextDouble() - 0.5) * 2.5);
            KzMissile m = KzMissile.spawn(k, 4, from, to.subtract(from).normalize().scale(1.9));
            // The third impact argument drops to 0 in the ruin phase, the same ruin switch that
            // guards the Wreck calls elsewhere.
            m.impact(2.2F, 0.7F, ruin(k) ? 0 : 1, Wreck.Style.ROYAL);
            m.size(0.9F);
            // The sound plays on every other shot, when t is a multiple of 6.
            if (t % 6 == 0) k.sound("whoosh", from, 1f, 1.5f);
        }
    }

    /**
     * Буря молний по кругу арены.
     */
    static void crownLightning(KazanovEntity k, Move.Run r) {
        // Timeline: rise and crackle for t<14, a sky bolt at 12, an outward ring from 16 to 46, a
        // pause at 47 to 49, an inward ring from 50 to 60, brightness off at 62.
        int t = r.t;
        ServerLevel level = MovesA.lv(k);
        RandomSource rnd = k.getRandom();

        if (t == 0) {
            r.b = k.position();
            k.bright(true);
            k.sound("thunder", k.position(), 5f, 0.6f);
        }

        // crown is read before this tick's placement below, so it trails the rising boss by one
        // tick.
        Vec3 crown = k.position().add(0, k.getBbHeight() + 0.4, 0);
        if (t < 14) {
            // The boss is placed 0.3 higher each tick above the start point r.b, reaching 3.9 at
            // t=13 and staying there, because later ticks no longer place it.
            k.place(r.b.add(0, t * 0.3, 0));
            if (t % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    double a = rnd.nextDouble() * Math.PI * 2;
                    Vec3 s = crown.add(Math.cos(a) * 2.5, 1.5 + rnd.nextDouble() * 2, Math.sin(a) * 2.5);
                    Fx.bolt(level, crown, s, 0.22F, WHITE, 4);
                }
            }
        }
        if (t == 12) {
            Fx.bolt(level, crown.add(0, 90, 0), crown, 1.4F, 0xE8F4FF, 10);
            Fx.bolt(level, crown.add(6, 90, -4), crown, 0.7F, 0xC8E0FF, 8);
            Fx.skyFlash(level, crown, 200F, 4);
            Fx.sphere(level, crown, 5F, WHITE, 10);
            Fx.burst(level, crown, 0.8F, 60F, 0xD8ECFF, 12);
            Fx.shake(level, crown, 1.2F, 80, 14);
            k.sound("thunder", crown, 8f, 0.5f);
            k.sound("boom_big", crown, 4f, 1.3f);
        }

        // кольцо удара расходится от центра, затем сходится обратно
        Vec3 core = k.position();
        // rad stays -1 outside the two ring phases and switches off the block below. Outward: 2 +
        // (t-16), so 2 at t=16 and 32 at t=46. Inward: 32 - 3(t-50), so 32 at t=50 and 2 at t=60.
        double rad = -1;
        if (t >= 16 && t <= 46) rad = 2 + (t - 16) * 1.0;
        if (t >= 50 && t <= 60) rad = 32 - (t - 50) * 3.0;
        // Clearing r.hit at the start of each phase lets one entity be struck once by the outward
        // ring and once more by the inward ring.
        if (t == 16 || t == 50) {
            r.hit.clear();
            k.sound("thunder", core, 6f, t == 16 ? 0.8f : 1.2f);
        }

        if (rad > 0) {
            if (t % 3 == 0) {
                Fx.ring(level, new Vec3(core.x, floor(k, core).y + 0.2, core.z), (float) rad + 1, 1.4F,
                        0xD8ECFF, 5);
                // Bolt count grows with the radius: 7 at rad 2, 15 at rad 32 (7 + 32/4). The
                // angles drift by 0.13 radians per tick plus jitter, so successive bursts do not
                // land on the same spots.
                int bolts = 7 + (int) (rad / 4);
                for (int i = 0; i < bolts; i++) {
                    double a = i * Math.PI * 2 / bolts + t * 0.13 + rnd.nextDouble() * 0.3;
                    Vec3 g = new Vec3(core.x + Math.cos(a) * rad, core.y, core.z + Math.sin(a) * rad);
                    g = floor(k, g);
                    // Each bolt starts up to 10 blocks off sideways and 70 to 100 blocks up and
                    // ends on the floored ring point; every third bolt takes the warm colour, and
                    // every second adds a sphere, sparks and a 3-block scar.
                    Vec3 s = g.add((rnd.nextDouble() - 0.5) * 20, 70 + rnd.nextDouble() * 30,
                            (rnd.nextDouble() - 0.5) * 20);
                    Fx.bolt(level, s, g, 0.45F + rnd.nextFloat() * 0.25F, i % 3 == 0 ? 0xFFE8A0 : WHITE, 5);
                    if (i % 2 == 0) {
                        Fx.sphere(level, g.add(0, 0.5, 0), 1.8F, WHITE, 5);
                        Fx.sparks(level, g.add(0, 0.4, 0), 8, 0.6F, 0xD8ECFF, 10);
                        double a2 = rnd.nextDouble() * Math.PI * 2;
                        Fx.scar(level, g, floor(k, g.add(Math.cos(a2) * 3, 0, Math.sin(a2) * 3)), 0.5F,
                                0xBFD8FF, 80);
                    }
                }
                if (t % 6 == 0) Fx.skyFlash(level, core, 160F, 2);
                k.sound("thunder", core.add((rnd.nextDouble() - 0.5) * rad, 0, (rnd.nextDouble() - 0.5) * rad),
                        3f, 0.9f + rnd.nextFloat() * 0.5f);
            }

            // Damage checks run every tick, not only on visual ticks: an entity is hit when its
            // horizontal distance from the centre is within 2 of rad and it is less than 10 blocks
            // above or below the boss; the push is flat away from the centre with a 0.6 lift.
            for (LivingEntity e : k.around(core, rad + 3)) {
                double dd = Math.sqrt(e.distanceToSqr(core.x, e.getY(), core.z));
                if (Math.abs(dd - rad) < 2 && Math.abs(e.getY() - core.y) < 10 && r.hit.add(e.getUUID())
                        && k.strike(e, 1.1F)) {
                    k.push(e, MovesA.flat(e.position().subtract(core)).scale(0.6).add(0, 0.6, 0));
                    Fx.bolt(level, e.position().add(0, 60, 0), e.position(), 0.6F, WHITE, 6);
                }
            }
        }

        if (t == 62) k.bright(false);
    }

    /**
     * Выжигает след на земле под лучом: шрам, траншея, искры, дым и обломки.
     */
    static void groundBurn(KazanovEntity k, Move.Run r, Vec3 spot, float width, Wreck.Style style, int color) {
        // It keeps its own state in r.flag and r.c, so a caller must not use those fields for
        // anything else during the same run.
        ServerLevel level = MovesA.lv(k);
        Vec3 g = floor(k, spot);
        // The first call only records the floored start point, flashes and returns; nothing is
        // scarred until a later call has a previous point to connect to.
        if (!r.flag) {
            r.flag = true;
            r.c = g;
            Fx.sphere(level, g.add(0, 0.5, 0), width * 1.4F, WHITE, 8);
            return;
        }
        // Scar and trench are drawn from the last anchor only once the burn point has moved more
        // than 0.7 blocks, then the anchor advances, so short steps merge rather than vanish.
        // Example with width 3.2: scar width 2.56, trench width max(1, 1.76) = 1.76.
        if (r.c.distanceTo(g) > 0.7) {
            Fx.scar(level, r.c, g, width * 0.8F, color, 170);
            if (!ruin(k)) Wreck.trench(level, r.c, g, Math.max(1F, width * 0.55F), 2, style, 0);
            r.c = g;
        }
        // These key off r.t, the run's tick, not a call count; since both callers in this class
        // call only on even ticks, %3 and %6 fire every sixth tick, %4 every fourth, %8 every
        // eighth.
        if (r.t % 3 == 0) Fx.sparks(level, g.add(0, 0.6, 0), 12, 0.7F, color, 14);
        if (r.t % 4 == 0) Fx.sphere(level, g.add(0, 0.8, 0), width * 1.1F, color, 6);

        if (r.t % 6 == 0) {
            Fx.smoke(level, g, width * 1.2F, 12F, 0x1E1612, 34);
            if (!ruin(k)) {
                // Debris material comes from six random blocks about 1.2 below the burn point
                // within ±1.5 horizontally; air and blocks holding any fluid are dropped, and no
                // debris spawns if all six samples were rejected.
                List<BlockState> mat = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    BlockState b = level.getBlockState(
                            BlockPos.containing(g.add((k.getRandom().nextDouble() - 0.5) * 3, -1.2,
                                    (k.getRandom().nextDouble() - 0.5) * 3)));
                    if (!b.isAir() && b.getFluidState().isEmpty()) mat.add(b);
                }
                if (!mat.isEmpty()) Fx.debris(level, g.add(0, 0.6, 0), 0.55F, 0.9F, mat, 40);
            }
        }
        if (r.t % 8 == 0) Fx.shake(level, g, 0.45F, 50, 8);
    }

    /**
     * Обломки луны падают на игроков.
     */
    static void moonShards(KazanovEntity k, Move.Run r) {
        // Chains go out toward Scenes.MOON_DIR at t=6 and are pulled in at t=74; shards fall at t
        // = 16, 22, ..., 70, ten in all.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);
        Vec3 sky = Scenes.MOON_DIR;

        if (t == 6) {
            k.chain(true, k.hand(true).add(sky.scale(300)));
            k.chain(false, k.hand(false).add(sky.scale(300)));
            k.sound("chain_throw", k.position(), 3f, 0.5f);
        }

        if (t >= 16 && t <= 70 && (t - 16) % 6 == 0 && target != null) {
            Vec3 at = floor(k, target.position().add((k.getRandom().nextDouble() - 0.5) * 12, 0,
                    (k.getRandom().nextDouble() - 0.5) * 12));
            // Every third shard (t = 16, 34, 52, 70) is a lead shard aimed at MovesA.pred(target,
            // 18); the others land at a random spot within ±6 blocks of the target.
            boolean lead = (t - 16) % 18 == 0;
            if (lead) at = floor(k, MovesA.pred(target, 18));

            // Each shard starts 90 units out along the moon direction with one twentieth of the
            // offset to its landing point as velocity, so at constant velocity it would arrive in
            // 20 ticks.
            Vec3 from = at.add(sky.scale(90));
            KzMissile m = KzMissile.spawn(k, 5, from, at.subtract(from).scale(0.05));
            m.size(2f + k.getRandom().nextFloat() * 1.4f);
            // The third impact argument stays 3 whatever ruin(k) says.
            m.impact(4F, 1.3F, 3, Wreck.Style.MOON);
            Fx.warn(level, at.add(0, 0.1, 0), 4F, MOON, 20);
        }
        if (t == 74) k.chainsIn();
    }

    /**
     * Лунная гравитация. Все в радиусе взлетают в воздух, застывают, потом рушатся на землю.
     */
    static void lunarGravity(KazanovEntity k, Move.Run r) {
        // Levitation given at t=8 lasts 34 ticks and so runs out at t=42, the slam tick, where the
        // effect is also removed directly before the downward push.
        int t = r.t;
        ServerLevel level = MovesA.lv(k);

        if (t == 8) {
            for (LivingEntity e : k.around(k.position(), 42)) {
                if (!k.victim(e)) continue;
                // Amplifier 3 is level IV; the booleans are ambient off, particles off and icon
                // on, and k is passed as the effect's source.
                e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 34, 3, false, false, true), k);
                Fx.sparks(level, e.position(), 10, 0.2F, MOON, 30);
            }
            Fx.ring(level, k.ground(k.position()).add(0, 0.3, 0), 42F, 3F, MOON, 26);
            k.sound("energy", k.position(), 4f, 0.5f);
            k.sound(SoundEvents.BEACON_ACTIVATE, k.position(), 4f, 0.5f);
        }

        if (t == 42) {
            // The slam radius 60 is wider than the lift radius 42, so victims who drifted outward
            // while floating are still caught; k.victim filters both passes.
            for (LivingEntity e : k.around(k.position(), 60)) {
                if (!k.victim(e)) continue;
                e.removeEffect(MobEffects.LEVITATION);
                k.push(e, new Vec3(0, -2.6, 0));
                k.strike(e, 1.0F);
            }
            Fx.shake(level, k.position(), 1.8F, 80, 20);
            k.sound("boom_big", k.position(), 4f, 0.6f);
        }
    }

    /**
     * Приливная волна. Два кольца со смещением по фазам, каждое отбрасывает игроков
     */
    static void tidalQuake(KazanovEntity k, Move.Run r) {
        // Rings start at t=12 and t=36 from the boss's floored position at that moment, stored in
        // r.pts at index 0 and 1; each grows 1.6 per tick for 28 ticks, up to 44.8, and the size
        // check makes sure ring s has a recorded centre.
        int t = r.t;
        ServerLevel level = MovesA.lv(k);
        int[] fs = {12, 36};

        for (int s = 0; s < 2; s++) {
            int t0 = fs[s];
            if (t == t0) {
                Vec3 c = floor(k, k.position());
                r.pts.add(c);
                r.hit.clear();
                Fx.ring(level, c.add(0, 0.2, 0), 44F, 3F, MOON, 28);
                Fx.shake(level, c, 1.6F, 100, 26);
                k.sound("quake", c, 5f, 0.6f + s * 0.1f);
            }
            if (t > t0 && t <= t0 + 28 && r.pts.size() > s) {
                Vec3 c = r.pts.get(s);
                double rad = (t - t0) * 1.6;

                // Outside the ruin phase, every third tick throws debris from one random point on
                // the front, using the block just under the ground there as material.
                if (!ruin(k) && t % 3 == 0) {
                    double a = k.getRandom().nextDouble() * Math.PI * 2;
                    Vec3 g = k.ground(c.add(Math.cos(a) * rad, 0, Math.sin(a) * rad));
                    List<BlockState> mat = new ArrayList<>();
                    mat.add(level.getBlockState(BlockPos.containing(g).below()));
                    Fx.debris(level, g, 0.6F, 0.4F, mat, 40);
                }
                for (LivingEntity e : k.around(c, rad + 2)) {
                    double dd = Math.sqrt(e.distanceToSqr(c.x, e.getY(), c.z));
                    // && binds tighter than ||, so this reads: on the ground, or in the ruin phase
                    // and within 3 blocks of ring height; on normal ground a jump over the front
                    // avoids it. The band is ±1.6 around rad, and r.hit is cleared when the second
                    // ring starts, so it can strike entities the first one already hit.
                    if (Math.abs(dd - rad) < 1.6 && (e.onGround() || ruin(k) && Math.abs(e.getY() - c.y) < 3)
                            && r.hit.add(e.getUUID()) && k.strike(e, 1.2F)) {
                        k.push(e, MovesA.flat(e.position().subtract(c)).scale(0.6).add(0, 1.3, 0));
                    }
                }
            }
        }
    }

    /**
     * Затмение. Небо гаснет, луч бьет со стороны луны и ползет за целью.
     */
    static void eclipseBeam(KazanovEntity k, Move.Run r) {
        // r.f keeps the previous k.eclipse value so that t=66 can restore it; skyChanged follows
        // each change.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.f = k.eclipse;
            k.eclipse = 1;
            k.skyChanged();
            // The beam point r.b starts 6 blocks off the target along +x, then creeps toward the
            // target's floored position until t=63.
            r.b = floor(k, target != null ? target.position().add(6, 0, 0) : k.position());
            k.chain(true, k.hand(true).add(Scenes.MOON_DIR.scale(300)));
            k.sound("energy", k.position(), 4f, 0.4f);
        }
        if (target != null && t < 64) {
            Vec3 want = floor(k, target.position());
            Vec3 d = want.subtract(r.b);
            // Speed is 0.15 per tick during the 24-tick warning and 0.32 once the beam fires;
            // within one step it snaps onto the target, so a target standing still is caught.
            // Example: from 6 blocks off, the warning closes 24 × 0.15 = 3.6 of the gap.
            double sp = t < 24 ? 0.15 : 0.32;
            if (d.length() > sp) r.b = r.b.add(d.normalize().scale(sp));
            else r.b = want;
        }

        // Warnings for t<24; beam, periodic blast and ground burn from 24 to 62; a single crater
        // where the beam first lands at 24.
        if (t < 24) {
            if (t % 4 == 0) Fx.warn(level, r.b.add(0, 0.1, 0), 4.5F, MOON, 5);
        } else if (t <= 62) {
            Vec3 top = r.b.add(Scenes.MOON_DIR.scale(140));
            if (t % 2 == 0) Fx.beam(level, top, r.b, 4.2F, MOON, 3);
            if (t % 4 == 0) k.blast(r.b.add(0, 1, 0), 4.2, 0.5F, 0.3, 0.2);
            // groundBurn's first call here, at t=24, only records its anchor; from then on this
            // move leaves r.flag and r.c to it.
            if (t % 2 == 0) groundBurn(k, r, r.b, 3.2F, Wreck.Style.MOON, MOON);
            if (t == 24 && !ruin(k)) Wreck.crater(level, BlockPos.containing(r.b), 4, Wreck.Style.MOON);
            if (t % 10 == 0) k.sound("beam", r.b, 3f, 0.6f);
        }

        if (t == 66) {
            k.eclipse = r.f;
            k.skyChanged();
            k.chainIn(true);
        }
    }

    /**
     * Глыба на цепи. Крутит над головой, потом бросает в точку.
     */
    static void moonChainSlam(KazanovEntity k, Move.Run r) {
        // The boulder is kept in r.obj, and every later step runs only while that boulder is
        // alive, so if it dies early the orbit and the throw are skipped.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            Vec3 s = k.position().add(0, k.getBbHeight() + 10, 0);
            KzBoulder b = KzBoulder.make(k, s, 5, 0);
            r.obj = b;
            k.sound("chain_throw", k.position(), 2f, 0.5f);
            Fx.sphere(level, s, 6F, MOON, 12);
        }

        if (r.obj instanceof KzBoulder b && b.isAlive()) {
            if (t > 0 && t < 36) {
                // The boulder orbits on a radius-10 circle 9 above head height at 0.32 radians per
                // tick, about one lap per 19.6 ticks, with the chain end following it.
                double a = t * 0.32;
                Vec3 o = k.position().add(Math.cos(a) * 10, k.getBbHeight() + 9, Math.sin(a) * 10);
                b.hold(o);
                k.chain(true, o);
                if (t % 9 == 0) k.sound("whoosh", o, 2f, 0.5f);
            }
            // The landing point is fixed at t=22, 14 ticks before the throw, from
            // MovesA.pred(target, 16) floored; the warning marks it from then on.
            if (t == 22 && target != null) {
                r.c = floor(k, MovesA.pred(target, 16));
                Fx.warn(level, r.c.add(0, 0.1, 0), 8F, MOON, 30);
            }
            if (t == 36) {
                // throwAt aims one block above the mark; the third impact argument is 0 in the
                // ruin phase and 7 otherwise.
                b.throwAt(r.c.add(0, 1, 0), 14, 0.08);
                b.impact(8.5F, 2.6F, ruin(k) ? 0 : 7, Wreck.Style.MOON);
                k.chainIn(true);
            }
        }
    }

    /**
     * Материк. Цепи вытаскивают глыбу земли из-за спины, поднимают над головой,
     * и кусок тверди летит в цель.
     */
    static void continentHurl(KazanovEntity k, Move.Run r) {
        // The boulder starts 14 blocks behind the boss and 8 below it, is hauled up to 9 above
        // head height, and is thrown at t=40.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);
        if (target != null) k.face(target.getEyePosition());

        if (t == 0) {
            Vec3 s = k.position().add(k.fwd().scale(-14)).add(0, -8, 0);
            KzBoulder b = KzBoulder.make(k, s, 6, 1);
            r.obj = b;
            k.chain(true, s);
            k.chain(false, s);
            k.sound("chain_throw", k.position(), 2.5f, 0.5f);
        }

        if (r.obj instanceof KzBoulder b && b.isAlive()) {
            if (t > 0 && t < 40) {
                // f goes from 0 to 1 over the first 20 ticks, then stays 1; f*f*(3-2f) is
                // smoothstep, easing both ends: t=10 gives 0.5, t=5 gives 0.15625. Both endpoints
                // are recomputed from the boss's current position and facing each tick.
                float f = Mth.clamp((float) t / 20, 0, 1);
                Vec3 at = k.position().add(k.fwd().scale(-14)).add(0, -8, 0);
                Vec3 up = k.position().add(0, k.getBbHeight() + 9, 0);
                Vec3 o = at.lerp(up, f * f * (3 - 2 * f));
                b.hold(o);
                // The two chains attach one block to either side of the boulder along k.right().
                k.chain(true, o.add(k.right().scale(1)));
                k.chain(false, o.add(k.right().scale(-1)));
            }
            if (t == 40 && target != null) {
                // The aim leads the target by ten ticks of its current velocity, one block up; the
                // throw is a straight line at speed 2.1, and the warning line runs from the
                // boulder to that aim.
                Vec3 aim = target.position().add(target.getDeltaMovement().scale(10)).add(0, 1, 0);
                Vec3 v = aim.subtract(b.position()).normalize().scale(2.1);
                b.throwStraight(v);
                b.impact(8F, 2.4F, 5, Wreck.Style.MOLTEN);
                k.chainsIn();
                Fx.warnLine(level, b.position(), aim, 3F, GOLD, 14);
                k.sound("whoosh", b.position(), 3f, 0.4f);
            }
        }
    }

    /**
     * Извержение ядра. Одновременный залп из 18 сфер во все стороны.
     */
    static void coreEruption(KazanovEntity k, Move.Run r) {
        // A roar at t=0 and a single volley of 18 missiles at t=10; no other tick does anything.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) k.sound("roar", k.position(), 3f, 0.7f);

        if (t == 10) {
            Vec3 ctr = k.chest();
            int n = 18;
            for (int i = 0; i < n; i++) {

                // The directions form a Fibonacci sphere: y steps evenly from 1-1/18 down to
                // -(1-1/18), rr is the matching circle radius, and the angle advances by the
                // golden angle of 2.39996 radians, spreading 18 unit vectors evenly. Example i=0:
                // y = 0.944, rr = 0.329.
                double y = 1 - (2.0 * (i + 0.5)) / n;
                double rr = Math.sqrt(1 - y * y);
                double th = i * 2.39996;
                Vec3 dir = new Vec3(Math.cos(th) * rr, y, Math.sin(th) * rr);
                // Missiles start 1.5 out from the chest moving outward at 0.9; delay and homing
                // both get the same target reference, which is null when the move has no target.
                KzMissile m = KzMissile.spawn(k, 6, ctr.add(dir.scale(1.5)), dir.scale(0.9));
                m.delay(14, target, 1.4);
                m.homing(0.06F, target);
                m.impact(2.6F, 0.9F, 1, Wreck.Style.MOLTEN);
                m.size(1f + k.getRandom().nextFloat() * 0.6f);
            }
            Fx.sphere(level, ctr, 5F, GOLD, 12);
            Fx.flash(level, ctr, 0.3F, 60F, GOLD, 6);
            k.sound("boom_big", ctr, 3f, 0.9f);
        }
    }

    /**
     * Галактическая пила. Цепь описывает полный круг на высоте цели и бьет тех,
     * кого задевает.
     */
    static void galaxySweep(KazanovEntity k, Move.Run r) {
        // r.b and r.f fix the centre and sweep height at t=0 (target feet plus 0.8, or the boss's
        // feet). From t=22 to 40 the chain end circles once at radius 42, 20 degrees per tick.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);
        double rad = 42;

        if (t == 0) {
            r.b = k.position();
            r.f = (float) (target != null ? target.getY() + 0.8 : k.getY());
            Fx.warn(level, new Vec3(r.b.x, r.f, r.b.z), (float) rad, GOLD, 22);
            Fx.ring(level, new Vec3(r.b.x, r.f, r.b.z), (float) rad, 2F, GOLD, 22);
            k.sound("chain_clank", k.position(), 3f, 0.4f);
        }
        if (t >= 22 && t <= 40) {
            double sweep = Math.PI * 2;
            // The start angle is read from the boss's current yaw every tick, so turning the boss
            // mid-sweep shifts the chain end.
            double a = Math.toRadians(k.getYRot()) + (t - 22) / 18.0 * sweep;

            Vec3 c = new Vec3(r.b.x, r.f, r.b.z);
            Vec3 at = c.add(Math.cos(a) * rad, 0, Math.sin(a) * rad);
            k.chain(true, at);

            // положение конца цепи на 20 градусов раньше
            Vec3 prev = c.add(Math.cos(a - 0.3490658503988659) * rad, 0, Math.sin(a - 0.3490658503988659) * rad);
            if (t % 2 == 0) Fx.slash(level, c, at.subtract(c), (float) rad * 0.6F, 0, GOLD, 6);
            for (LivingEntity e : k.around(c, rad + 2)) {
                // Skips entities whose body middle is more than 2.6 above or below the sweep
                // height.
                if (Math.abs((e.getY() + e.getBbHeight() * 0.5) - r.f) > 2.6) continue;
                double ang = Math.atan2(e.getZ() - c.z, e.getX() - c.x);
                // rel is the entity's angle relative to the chain end, wrapped to -180..180; the
                // window (-22, 0] covers the 20 degrees crossed since the last tick plus 2, and
                // r.hit allows one hit each. Example: chain at 100, entity at 85 gives rel -15, a
                // hit; entity at 105 gives +5, not yet.
                double rel = Mth.wrapDegrees(Math.toDegrees(ang - a));
                if (rel > -22 && rel <= 0 && e.position().distanceTo(c) <= rad + 1 && r.hit.add(e.getUUID())) {
                    if (k.strike(e, 2.2F)) k.push(e, at.subtract(prev).normalize().scale(1.4));
                }
            }
            if (t % 6 == 0) k.sound("chain_whip", at, 3f, 0.5f);
        }
        if (t == 42) k.chainsIn();
    }

    /**
     * Рывок-кулак. Босс рывком встает перед игроком и бьет.
     */
    static void shatterFist(KazanovEntity k, Move.Run r) {
        // Without a target the move marks itself done at once through r.done.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);
        if (target == null) {
            r.done = true;
            return;
        }

        if (t == 4) {
            Vec3 from = k.position();
            // At t=4 the boss jumps 3.2 blocks ahead of where the target looks, horizontally,
            // grounded outside the ruin phase, and keeps facing the target until the punch at
            // t=12.
            Vec3 ahead = target.getLookAngle();
            Vec3 to = target.position().add(ahead.x * 3.2, 0, ahead.z * 3.2);
            if (!ruin(k)) to = k.ground(to);
            k.place(to);
            k.face(target.getEyePosition());
            Fx.streak(level, from.add(0, 1.5, 0), to.add(0, 1.5, 0), 1.6F, GOLD, 8);
            k.sound("whoosh", to, 2f, 1.6f);
        }
        if (t > 4 && t < 12) k.face(target.getEyePosition());
        if (t == 12) {
            // Punch cone: entities within 7 of a point 1.5 ahead of the chest that, measured from
            // the boss's feet, are under 7.5 away with a direction dot product above 0.55, about
            // 57 degrees either side of the line to the target.
            Vec3 fwd = target.position().subtract(k.position()).normalize();
            Vec3 c = k.chest().add(fwd.scale(1.5));
            for (LivingEntity e : k.around(c, 7)) {
                Vec3 rel = e.position().subtract(k.position());
                if (rel.normalize().dot(fwd) > 0.55 && rel.length() < 7.5) {
                    if (k.strike(e, 2.4F)) k.push(e, fwd.scale(3).add(0, 0.5, 0));
                }
            }
            Fx.sphere(level, c, 3F, GOLD, 8);
            Fx.ring(level, c, 10F, 1.5F, GOLD, 14);
            Fx.shake(level, c, 1.8F, 50, 14);
            k.sound("boom_big", c, 3f, 1.2f);
        }
    }

    /**
     * Луч ядра. Медленно отслеживает цель, сверлит землю под лучом.
     */
    static void earthcoreBeam(KazanovEntity k, Move.Run r) {
        // r.b is the aim point: 6 blocks back from the target along the boss's facing, or 10 ahead
        // of the chest without a target, then eased toward one block above the target's feet.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.b = target != null ? target.position().add(0, 1, 0).add(k.fwd().scale(-6))
                    : k.chest().add(k.fwd().scale(10));
            k.bright(true);
            k.sound("energy", k.position(), 3f, 0.6f);
        }
        // Charge spheres at t = 0, 4, ..., 16 grow from 0.6 to 1.88.
        if (t < 20 && t % 4 == 0) Fx.sphere(level, k.chest(), 0.6F + t * 0.08F, GOLD, 5);
        if (target != null) {
            Vec3 want = target.position().add(0, 1, 0);
            // Each tick the aim closes 20% of the gap while charging (t<20) and 7.5% afterwards,
            // so the beam trails a moving target. Example: a 10-block gap becomes 8 after one
            // charge tick, 9.25 after one firing tick.
            r.b = r.b.add(want.subtract(r.b).scale(t < 20 ? 0.2 : 0.075));
            k.face(r.b);
        }

        if (t >= 20 && t <= 66) {
            Vec3 s = k.chest();
            // The beam runs a fixed 70 blocks from the chest toward the aim, however far the aim
            // point is.
            Vec3 end = s.add(r.b.subtract(s).normalize().scale(70));
            if (t % 2 == 0) Fx.beam(level, s, end, 2.3F, GOLD, 3);
            if (t % 3 == 0) k.line(s, end, 2.0, 0.5F, 0.3, null);
            if (t % 2 == 0) {
                // On even ticks a ray cast along the beam against block colliders, ignoring
                // fluids, finds where it meets terrain, and groundBurn scorches that spot; a miss
                // leaves the burn anchor where it was.
                BlockHitResult hr = level.clip(new ClipContext(s, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                if (hr.getType() == HitResult.Type.BLOCK) {
                    groundBurn(k, r, hr.getLocation(), 2.4F, Wreck.Style.MOLTEN, GOLD);
                }
            }
            if (t % 10 == 0) k.sound("beam", s, 3f, 0.5f);
        }
        if (t == 68) k.bright(false);
    }

    /**
     * Черная дыра между боссом и целью.
     */
    static void blackHole(KazanovEntity k, Move.Run r) {
        // At t=10 only, a hazard is spawned 7 above the midpoint between boss and target, or 8
        // ahead of the boss when there is no target.
        int t = r.t;
        LivingEntity target = r.target;

        if (t == 10) {
            Vec3 p = target != null ? target.position().add(k.position()).scale(0.5).add(0, 7, 0)
                    : k.position().add(k.fwd().scale(8)).add(0, 7, 0);
            KzHazard.spawn(k, 1, p, 30F, 120);
            k.sound("black_hole", p, 4f, 1f);
        }
    }

    /**
     * Разрывы. Меж двух точек натягивается нить из темноты, потом по ней бьет разряд,
     * ломая все поперек.
     */
    static void voidRifts(KazanovEntity k, Move.Run r) {
        // Rift lines are laid at t = 6, 14, ..., 46, six in all, each as a pair of endpoints
        // appended to r.pts; pair n discharges at t = 16 + 8n, ten ticks after its warning.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t >= 6 && t <= 46 && (t - 6) % 8 == 0 && target != null) {
            // The centre is the target's mid-height plus six ticks of its velocity; the direction
            // has a random yaw and an elevation within ±0.8 radians, and each end lies 11 out, a
            // 22-block line.
            Vec3 mid = target.position().add(0, target.getBbHeight() * 0.5, 0)
                    .add(target.getDeltaMovement().scale(6));
            double a = k.getRandom().nextDouble() * Math.PI * 2;
            double el = (k.getRandom().nextDouble() - 0.5) * 1.6;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(el), Math.sin(el), Math.sin(a) * Math.cos(el));
            Vec3 p1 = mid.add(dir.scale(11));
            Vec3 p2 = mid.subtract(dir.scale(11));
            r.pts.add(p1);
            r.pts.add(p2);
            Fx.warnLine(level, p1, p2, 1.8F, VOID, 10);
        }

        // rift is the pair index for this tick; the size check stops reading past the pairs
        // actually stored.
        int rift = (t - 16) / 8;
        if (t >= 16 && (t - 16) % 8 == 0 && r.pts.size() > rift * 2 + 1) {
            Vec3 p1 = r.pts.get(rift * 2);
            Vec3 p2 = r.pts.get(rift * 2 + 1);
            // A wide dark beam with a thin VOID beam on top; damage comes from k.line along the
            // same segment.
            Fx.beam(level, p1, p2, 1.5F, 0x12001E, 8);
            Fx.beam(level, p1, p2, 0.6F, VOID, 8);
            k.line(p1, p2, 1.8, 1.5F, 0.7, null);
            k.sound("split", p1.lerp(p2, 0.5), 2f, 1.6f);
        }
    }

    /**
     * звезды летят из черного неба
     */
    static void starEater(KazanovEntity k, Move.Run r) {
        // Stars spawn at t = 6, 10, ..., 62, fifteen in all, with a sound on every third one (t =
        // 14, 26, 38, 50, 62).
        int t = r.t;
        LivingEntity target = r.target;

        if (t >= 6 && t <= 62 && t % 4 == 2 && target != null) {
            double a = k.getRandom().nextDouble() * Math.PI * 2;
            // Each spawns 60 blocks from the target at a random yaw and an elevation of 20 to 80
            // degrees, heads at speed 1.7 for a point one block above the target's feet, and homes
            // weakly.
            double el = Math.toRadians(20 + k.getRandom().nextDouble() * 60);
            Vec3 s = target.position()
                    .add(Math.cos(a) * Math.cos(el) * 60, Math.sin(el) * 60, Math.sin(a) * Math.cos(el) * 60);
            Vec3 to = target.position().add(0, 1, 0);
            KzMissile m = KzMissile.spawn(k, 7, s, to.subtract(s).normalize().scale(1.7));
            m.homing(0.05F, target);
            m.impact(2.6F, 1.0F, 0, Wreck.Style.VOID);
            m.size(1.2f);
            if (t % 12 == 2) k.sound("whoosh", s, 3f, 1.8f);
        }
    }

    /**
     * четыре сгустка бьются об игрока по очереди
     */
    static void voidShadows(KazanovEntity k, Move.Run r) {
        // At t=10 only, four hazards sit 90 degrees apart on a radius-14 circle around the target,
        // 2 up, from a random start angle; the second dashAt argument is 14, 22, 30, 38, staggered
        // by 8.
        int t = r.t;
        LivingEntity target = r.target;
        if (t == 10 && target != null) {
            double a0 = k.getRandom().nextDouble() * Math.PI * 2;
            for (int i = 0; i < 4; i++) {
                double a = a0 + i * Math.PI / 2;
                Vec3 p = target.position().add(Math.cos(a) * 14, 2, Math.sin(a) * 14);
                KzHazard h = KzHazard.spawn(k, 2, p, 1.2F, 60);
                h.dashAt(target, 14 + i * 8, 7);
                h.setColor(VOID);
            }
            k.sound("black_hole", target.position(), 2f, 1.6f);
            k.sound(SoundEvents.ENDERMAN_SCREAM, target.position(), 1f, 0.5f);
        }
    }

    /**
     * черный фронт кольца идет от периметра к ядру, собирая игроков на пути
     */
    static void eventHorizon(KazanovEntity k, Move.Run r) {
        // Centre r.b and height r.f are fixed at t=0. The front shrinks from 36 at t=6 by 34/54
        // per tick (0.6296...) to exactly 2 at t=60; at t=33 it is 19.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.b = k.position();
            r.f = (float) (target != null ? target.getY() + 0.8 : k.getY());
            k.sound("black_hole", k.position(), 4f, 0.6f);
        }
        if (t >= 6 && t <= 60) {
            double rad = 36 - (t - 6) * 0.6296296296296297;
            Vec3 c = new Vec3(r.b.x, r.f, r.b.z);
            if (t % 3 == 0) {
                Fx.ring(level, c, (float) rad + 1, 2F, VOID, 4);
                Fx.swirl(level, c, (float) rad, 0.3F, 0x12001E, 4);
            }
            for (LivingEntity e : k.around(c, rad + 3)) {
                double dd = Math.sqrt(e.distanceToSqr(c.x, e.getY(), c.z));
                // A hit needs horizontal distance within 1.8 of the front and feet plus 0.9 within
                // 3 of r.f; r.hit is never cleared, so each entity is caught once per cast and
                // pulled flat toward the centre.
                if (Math.abs(dd - rad) < 1.8 && Math.abs(e.getY() + 0.9 - r.f) < 3 && r.hit.add(e.getUUID())) {
                    if (k.strike(e, 2F)) k.push(e, MovesA.flat(c.subtract(e.position())).scale(0.8));
                }
            }
        }
        if (t == 62) {
            Vec3 c = new Vec3(r.b.x, r.f, r.b.z);
            Fx.sphere(level, c, 6F, VOID, 12);
            // The collapse at t=62 blasts the centre after the front has shrunk to radius 2.
            k.blast(c, 5, 1.6F, 1.5, 0.5);
            k.sound("boom_big", c, 3f, 0.6f);
        }
    }

    /**
     * Сокрушитель миров. Три метки, три колонны поднебесья.
     */
    static void worldBreaker(KazanovEntity k, Move.Run r) {
        // Strikes land at t = 12, 28, 44, each marked 10 ticks earlier (2, 18, 34) at the target's
        // position plus eight ticks of its velocity; r.b is overwritten per round, so each strike
        // hits its own mark.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);
        if (target != null) k.face(target.getEyePosition());

        int[] strikes = {12, 28, 44};
        for (int i = 0; i < 3; i++) {
            int ts = strikes[i];
            if (t == ts - 10 && target != null) {
                r.b = target.position().add(target.getDeltaMovement().scale(8));
                Fx.warn(level, r.b, 7F, 0xFFFFFF, 10);
            }
            if (t == ts && target != null) {
                SceneScript.breakWorld(k, level);
                // The beam starts up to 40 blocks off horizontally and 140 up, and
                // SceneScript.breakWorld runs once per strike.
                Vec3 s = r.b.add((k.getRandom().nextDouble() - 0.5) * 80, 140, (k.getRandom().nextDouble() - 0.5) * 80);
                Fx.beam(level, s, r.b, 3.5F, WHITE, 10);
                Fx.sphere(level, r.b, 7F, 0x7AE8FF, 14);
                Fx.ring(level, r.b, 18F, 2.5F, WHITE, 18);
                k.blast(r.b, 7.5, 1.8F, 1.4, 0.6);
                Fx.flash(level, r.b, 0.55F, 200F, 0xE8F6FF, 10);
                Fx.shake(level, r.b, 2f, 120, 18);
                k.sound("boom_big", r.b, 5f, 0.7f);
            }
        }
    }

    /**
     * Сверхновая. Ядро звезды перед боссом, 56 тиков предупреждения, потом взрыв.
     */
    static void supernova(KazanovEntity k, Move.Run r) {
        // The core hazard spawns 2 ahead of the chest at t=0 and is kept in r.obj; the explosion
        // at t=58 is centred on the stored r.b and does not check that the hazard still exists.
        int t = r.t;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.b = k.chest().add(k.fwd().scale(2));
            KzHazard core = KzHazard.spawn(k, 3, r.b, 1F, 60);
            core.setColor(0xFFF0C0);
            r.obj = core;
            k.sound("energy", r.b, 4f, 0.4f);
        }
        // метка радиуса будущего взрыва

        if (t < 56 && t % 6 == 0) {
            // Warnings every six ticks from 0 to 54, ten in all, at radius 30, the same value
            // passed to the blast at t=58.
            Fx.warn(level, r.b, 30F, 0xFFE080, 7);
            Fx.ring(level, r.b, 30F, 1F, 0xFFE080, 7);
        }
        if (t == 30) k.sound("heartbeat", r.b, 4f, 1f);
        if (t == 58) {
            Fx.sphere(level, r.b, 30F, 0xFFF4D0, 22);
            Fx.ring(level, r.b, 60F, 4F, 0xFFE080, 28);
            Fx.flash(level, r.b, 1F, 400F, WHITE, 18);
            Fx.shake(level, r.b, 3f, 200, 36);
            k.blast(r.b, 30, 2.8F, 2.5, 0.8);
            k.sound("boom_big", r.b, 8f, 0.4f);
            k.sound("moon_impact", r.b, 6f, 1.4f);
        }
    }

    /**
     * Большое сжатие. Всех в радиусе стягивает к боссу, в конце взрыв.
     */
    static void bigCrunch(KazanovEntity k, Move.Run r) {
        // t=2 sets k.galaxies and refreshes the sky; the pull runs from t=6 to 50 and the blast
        // fires at 54.
        int t = r.t;
        ServerLevel level = MovesA.lv(k);

        if (t == 2) {
            k.sound("galaxy_pull", k.position(), 5f, 0.8f);
            k.galaxies = 1;
            k.skyChanged();
        }

        if (t >= 6 && t <= 50) {
            for (LivingEntity e : k.around(k.position(), 64)) {
                Vec3 d = k.position().subtract(e.position());
                double len = d.length();
                if (len < 2.5) continue;
                // Each tick velocity is damped to 80% and gains 0.17 toward the boss (d/len is a
                // unit vector); held steady this tends to 0.17/0.2 = 0.85 per tick inward.
                // Entities nearer than 2.5 get no pull, which also avoids dividing by a near-zero
                // length.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.8).add(d.scale(0.17 / len)));
                // hurtMarked makes the server send the changed velocity to the client, so players
                // feel the pull.
                e.hurtMarked = true;
            }
            if (t % 3 == 0) {
                double a = k.getRandom().nextDouble() * Math.PI * 2;
                double el = (k.getRandom().nextDouble() - 0.3) * 1.4;
                // Streaks start 50 out at a random yaw and an elevation from -0.42 to 0.98
                // radians, biased upward, and end at the chest.
                Vec3 s = k.position().add(Math.cos(a) * Math.cos(el) * 50, Math.sin(el) * 50, Math.sin(a) * Math.cos(el) * 50);
                Fx.streak(level, s, k.chest(), 0.7F, WHITE, 12);
            }
            if (t % 10 == 0) Fx.swirl(level, k.chest(), 12F, 0.5F, 0x7AE8FF, 12);
        }

        if (t == 54) {
            Vec3 c = k.chest();
            k.blast(c, 13, 2.2F, 3.2, 0.8);
            Fx.sphere(level, c, 13F, WHITE, 14);
            Fx.ring(level, c, 40F, 3F, 0x7AE8FF, 22);
            Fx.flash(level, c, 0.7F, 150F, WHITE, 10);
            Fx.shake(level, c, 2.5F, 120, 24);
            k.sound("boom_big", c, 6f, 0.5f);
        }
    }

    /**
     * Цепи звезд. Через цель натягиваются длинные цепи и бьют по всей линии.
     */
    static void starChains(KazanovEntity k, Move.Run r) {
        // Lines are laid at t = 6, 14, ..., 46 and struck at 14 + 8n, eight ticks after each
        // warning; each is 140 long through the target one block up plus eight ticks of its
        // velocity, with elevation within ±0.6 radians.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t >= 6 && t <= 46 && (t - 6) % 8 == 0 && target != null) {
            Vec3 mid = target.position().add(0, 1, 0).add(target.getDeltaMovement().scale(8));
            double a = k.getRandom().nextDouble() * Math.PI * 2;
            double el = (k.getRandom().nextDouble() - 0.5) * 1.2;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(el), Math.sin(el), Math.sin(a) * Math.cos(el));
            Vec3 p1 = mid.add(dir.scale(70));
            Vec3 p2 = mid.subtract(dir.scale(70));
            r.pts.add(p1);
            r.pts.add(p2);
            Fx.warnLine(level, p1, p2, 2.2F, WHITE, 8);
        }

        int idx = (t - 14) / 8;
        if (t >= 14 && (t - 14) % 8 == 0 && r.pts.size() > idx * 2 + 1) {
            Vec3 p1 = r.pts.get(idx * 2);
            Vec3 p2 = r.pts.get(idx * 2 + 1);
            Fx.chain(level, p1, p2, 3F, 4, 6, 14);
            k.line(p1, p2, 2.2, 1.5F, 0.9, null);
            k.sound("chain_whip", p1.lerp(p2, 0.5), 4f, 0.6f);
        }
    }

    /**
     * Раскол вселенной. Разрез по линии на цель, в конце удар вдоль всей линии.
     */
    static void universeSplit(KazanovEntity k, Move.Run r) {
        // r.b is the start position and r.c the horizontal unit direction to the target, or the
        // boss's facing; both stay fixed for the whole move, which ends at t=104.
        int t = r.t;
        LivingEntity target = r.target;
        ServerLevel level = MovesA.lv(k);

        if (t == 0) {
            r.b = k.position();
            Vec3 d = target != null ? target.position().subtract(k.position()) : k.fwd();
            r.c = new Vec3(d.x, 0, d.z).normalize();
            k.face(k.position().add(r.c));
            k.bright(true);
            k.say("split");
            k.sound("energy", k.position(), 5f, 0.3f);
            Fx.tear(level, k.position().add(r.c.scale(14)), r.c, 170);
        }

        if (t < 44) {
            // For t<44 the boss rises 0.08 per tick (3.44 at t=43) and k.split ramps toward 0.35;
            // Math.max keeps a higher existing value from dropping. Example: t=22 gives 0.175.
            k.place(r.b.add(0, t * 0.08, 0));
            k.split = Math.max(k.split, 0.35F * t / 44);

            // Every five ticks the sky is refreshed and a 240-block warning line is drawn through
            // the boss's column along r.c, at the target's height.
            if (t % 5 == 0) {
                k.skyChanged();
                Vec3 across = new Vec3(-r.c.z, 0, r.c.x);
                Vec3 ctr = k.position();

                double gy = target != null ? target.getY() : ctr.y;
                Vec3 ln = new Vec3(ctr.x, gy, ctr.z);
                Fx.warnLine(level, ln.subtract(r.c.scale(120)), ln.add(r.c.scale(120)), 4.5F, WHITE, 6);
                Fx.streak(level, ctr.add(0, 2, 0), ctr.add(r.c.scale(14)).add(0, 2, 0), 0.6F, WHITE, 8);
            }
        }

        if (t == 44) {

            Vec3 across = new Vec3(-r.c.z, 0, r.c.x);
            Vec3 c = k.position();
            // Every entity returned within 200 whose distance from the line through the boss along
            // r.c is under 4.6 is struck; on success it is pushed 2.5 outward on its own side of
            // the line with a 0.6 lift.
            for (LivingEntity e : k.around(c, 200)) {
                double off = Math.abs(e.position().subtract(c).dot(across));
                if (off < 4.6 && k.strike(e, 4F)) k.push(e, across.scale(e.position().subtract(c).dot(across) >= 0 ? 2.5 : -2.5).add(0, 0.6, 0));
            }

            // Seven spheres and vertical bolts at offsets -120 to 120 along the line, 40 apart.
            for (int i = -6; i <= 6; i += 2) {
                Vec3 p = c.add(r.c.scale(i * 20));
                Fx.sphere(level, p, 9F, WHITE, 14);
                Fx.bolt(level, p.add(0, 60, 0), p.add(0, -60, 0), 1F, 0xBFD8FF, 10);
            }

            Fx.burst(level, c, 1.2F, 0, 0xDFF0FF, 24);
            Fx.skyFlash(level, c, 400F, 6);
            // split jumps to 1 and holds until t=50; breakWorld is then called twice.
            k.split = 1;
            k.skyChanged();
            Fx.flash(level, c, 1F, 0, WHITE, 24);
            Fx.shake(level, c, 3.5F, 0, 50);
            k.sound("split", c, 10f, 0.5f);
            k.sound("moon_impact", c, 8f, 0.7f);

            SceneScript.breakWorld(k, level);
            SceneScript.breakWorld(k, level);
        }

        if (t > 50 && t <= 100) {
            // From t=51 to 100 split fades linearly from 0.988 to 0.4, the floor held by Math.max.
            // Example: t=75 gives 1 - 0.5 × 0.6 = 0.7.
            k.split = Math.max(0.4F, 1F - (t - 50) / 50F * 0.6F);
            if (t % 5 == 0) k.skyChanged();
        }
        // Clears the brightness set at t=0, after the fade has finished.
        if (t == 104) k.bright(false);
    }
}
