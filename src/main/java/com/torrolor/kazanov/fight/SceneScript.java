/*
 * Runs the boss's scripted scenes on the server one tick at a time. server() takes a scene number
 * and that scene's tick, runs the matching private choreography method, then adds a shared roar
 * sequence timed by roarAt(). The scenes work by changing fields on the KazanovEntity (sky values,
 * shatter, the worlds mask, sceneA, sceneData, staged), calling skyChanged() after sky edits, and
 * sending visuals and block damage through Fx and Wreck. Events fire on exact tick values and on
 * span() ramps, so ticks must arrive in order from 0, because later ticks read state set at tick 0
 * or at earlier events. phaseSky, ambient, breakTick and breakWorld serve phase changes and the
 * fight, and prestage/stage prepare echo-dimension ground.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.KzReg;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Scripted scene choreography: per-tick movement, sky state, sounds and effects of every scene. */
public final class SceneScript {
    /**
     * Equals the tick of breakTick's final flash and burst, the last tick that method acts on.
     */
    static final int BREAK_LAST = 45;

    private SceneScript() {}

    /** Tick at which a scene's roar lands; scenes without a roar get a tick no scene reaches. */
    public static int roarAt(int scene) {
        // Tick 196 is shared by scenes 1 to 4, and scenes 8 and 12 fall to the default. Each real
        // value sits before that scene's last scripted events: scene 7 roars at 200, inside its
        // 196 to 240 eclipse ramp.
        return switch (scene) {
            case 1, 2, 3, 4 -> 196;
            case 5 -> 180;
            case 6 -> 140;
            case 7 -> 200;
            case 9 -> 180;
            case 10 -> 60;
            case 11 -> 228;
            case 13 -> 190;
            // server() skips the whole roar sequence when it gets this value, by checking ra <
            // 100000.
            default -> 100000; // no roar in this scene
        };
    }

    /**
     * Smoothstep 3t² − 2t³ on a clamped input, so it starts and ends with zero slope. For example,
     * 0.5 maps to 0.5 and 0.25 maps to 0.15625. Inputs below 0 return 0 and inputs above 1 return
     * 1.
     */
    static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Maps tick t from the window s..e onto an eased 0..1 and holds 0 before s and 1 after e. For
     * example, span(100, 70, 170) = ease(0.3) = 0.216. Math.max(1, e − s) keeps the division from
     * being by zero when e ≤ s.
     */
    static float span(int t, int s, int e) {
        return ease((t - s) / (float) Math.max(1, e - s));
    }

    /** Applies a phase's sky state and shatter level. */
    public static void phaseSky(KazanovEntity e, int phase) {
        // Any phase outside 4 to 7, including unknown ones, resets shatter to 0, and every call
        // clears wheel before the sky is set.
        e.shatter = switch (phase) {
            case 4 -> 0.16f;
            case 5 -> 0.36f;
            case 6 -> 0.62f;
            case 7 -> 1.0f;
            default -> 0f;
        };
        e.wheel = 0;
        switch (phase) {
            case 1 -> e.sky(0, 0, 0, 0, 0, 0, 0);
            case 2 -> e.sky(0, 0.05f, 0, 0, 0, 0, 0);
            case 3 -> e.sky(0, 0.55f, 0, 0, 0, 0, 0);
            // Phases 4 to 7 use Math.max with e.crack, so a crack already above 0.8 (for example
            // one raised by the sky scene) is kept rather than lowered.
            case 4 -> e.sky(Math.max(0.8f, e.crack), 0.25f, 0, 0, 0, 0, 0);
            case 5 -> e.sky(Math.max(0.8f, e.crack), 0.65f, 0, 0, 0, 0, 0);
            case 6 -> e.sky(Math.max(0.8f, e.crack), 0, 0, 0, 0, 0, 0);
            case 7 -> e.sky(Math.max(0.8f, e.crack), 0.15f, 0.32f, 0.4f, 0, 0, 0);
            case 8 -> e.sky(0, 0.1f, 0, 0, 1, 0, 0);
            case 9 -> e.sky(0, 0, 0, 0, 1, 0, 0);
            case 10 -> e.sky(0, 0, 0, 0, 1, 0, 0);
            case 11 -> {
                e.sky(0, 0, 0, 0, 1, 1, 0);
                // Sets the low twelve bits, the same twelve that breakWorld scans, so phase 11
                // starts with every world present.
                e.worlds = 0x0FFF;
            }
            // Other phases leave the sky values as they are, but skyChanged() below still runs and
            // sends the shatter and wheel reset.
            default -> {}
        }
        // Must come after all field writes so one update carries the whole state.
        e.skyChanged();
    }

    /** Ambient atmosphere during a scene / the fight. */
    public static void ambient(KazanovEntity e, ServerLevel level, int t) {
        int phase = e.phase();
        // Each effect is keyed on t modulo a period, so how often it fires depends on t advancing
        // by one per call. Phase 4 gets a quake every 80 ticks and a lightning strike every 47
        // ticks.
        if (phase == 4 && t % 80 == 0) {
            Fx.shake(level, e.position(), 0.5f, 90, 24);
            e.sound("quake", e.position(), 2, 0.6f);
        }
        if (phase == 4 && t % 47 == 0) {
            // Strike point is random within ±60 blocks of him on each horizontal axis, snapped to
            // the ground.
            Vec3 g = e.ground(e.position().add((e.getRandom().nextDouble() - 0.5) * 120, 0,
                    (e.getRandom().nextDouble() - 0.5) * 120));
            Fx.bolt(level, g.add(0, 140, 0), g, 0.5f, 0xE8F4FF, 7);
            e.sound("thunder", g, 6, 0.6f + e.getRandom().nextFloat() * 0.3f);
        }
        // Every 20 ticks the moon and eclipse values follow lost health. At hp fraction 0.5, moon
        // = 0.32 + 0.2 = 0.52 and eclipse = 0.4 + 0.25 = 0.65. At full health they are 0.32 and
        // 0.4.
        if (phase == 7 && t % 20 == 0) {
            float hp = e.hpFrac();
            e.moon = 0.32f + 0.4f * (1 - hp);
            e.eclipse = 0.4f + 0.5f * (1 - hp);
            e.skyChanged();
            // Checked only inside the 20-tick branch. That works because 120 is a multiple of 20,
            // so the shake still fires every 120 ticks.
            if (t % 120 == 0) Fx.shake(level, e.position(), 0.35f, 120, 30);
        }
        if (phase == 11 && t % 9 == 0) {
            // streaks drawn in toward him from all around
            double th = e.getRandom().nextDouble() * Math.PI * 2, ph = e.getRandom().nextDouble() - 0.3;
            Vec3 from = e.position().add(Math.cos(th) * Math.cos(ph) * 70, Math.sin(ph) * 70,
                    Math.sin(th) * Math.cos(ph) * 70);
            Fx.streak(level, from, e.chest(), 0.4f, 0xBFF0FF, 16);
        }
    }

    // ======================================================================
    //  Breaks one random remaining world out of the sky mask.
    // ======================================================================
    public static void breakWorld(KazanovEntity e, ServerLevel level) {
        // Refilling first keeps left above zero, which nextInt(left) needs.
        if (e.worlds == 0) e.worlds = 0x0FFF; // all broken: refill
        // The default is the lowest remaining bit. The loop below overwrites it with the chosen
        // one.
        int raise = Integer.numberOfTrailingZeros(e.worlds);
        int left = Integer.bitCount(e.worlds);
        // Picks the rank-th set bit uniformly. With worlds = 0b1010 (bits 1 and 3), left = 2, and
        // rank 1 selects w = 3.
        int rank = e.getRandom().nextInt(left);
        for (int w = 0, seen = 0; w < 12; w++) {
            if ((e.worlds & (1 << w)) != 0 && seen++ == rank) {
                raise = w;
                break;
            }
        }
        // Clears the chosen bit so the same world cannot be picked again until the mask empties
        // and refills.
        e.worlds &= ~(1 << raise);
        Fx.planet(level, e.position(), raise);
        e.skyChanged();
        e.sound("moon_impact", e.position(), 3, 1.6f);
    }

    // ======================================================================
    //  Scorches the ground around the anchor in the echo dimension.
    // ======================================================================
    static void clearStage(KazanovEntity e, ServerLevel level, int radius) {
        // Outside the echo dimension nothing is scorched. server() calls this at tick 0 of scenes
        // 1 to 7.
        if (level.dimension() != KzReg.ECHO) return;
        Wreck.scorch(level, BlockPos.containing(e.ground(e.anchor())), radius,
                new Vec3(1, 0, 0), Math.PI, Wreck.Style.FIRE, 6);
    }

    // ======================================================================
    //  Presentation stages
    // ======================================================================
    public static void stage(KazanovEntity e, ServerLevel level, int command) {
        // In the ruin dimension the command number is ignored, and he only moves to open air near
        // the ruin centre.
        if (level.dimension() == KzReg.RUIN && e.ruinCenter != BlockPos.ZERO) {
            // in the ruin: move to clear air near its centre
            Vec3 at = clearInRuin(e, level);
            if (at != null) e.place(at);
            return;
        }
        // Commands outside 1 to 8 and any other dimension leave him where he is.
        if (level.dimension() != KzReg.ECHO || command < 1 || command > 8)
            return;
        // Use the pre-staged ground if it is under him, otherwise stage it now, then stand him on it.
        BlockPos st = e.staged;
        // Ground staged earlier by prestage is reused only if it lies within 3 blocks of him on
        // both x and z. Otherwise it is staged again at his current column.
        if (st == null || Math.abs(st.getX() - e.getX()) > 3 || Math.abs(st.getZ() - e.getZ()) > 3)
            st = prestage(e, level, e.position());
        // Clearing staged makes each prestaged site count once, so a later stage() call stages
        // fresh ground.
        e.staged = null;
        // Keeps his x and z and only takes the staged height.
        e.place(new Vec3(e.getX(), st.getY(), e.getZ()));
    }

    /** Open-air spot near the ruin centre: a ring search for headroom, then a fallback above the centre. */
    static Vec3 clearInRuin(KazanovEntity e, ServerLevel level) {
        Vec3 c = Vec3.atBottomCenterOf(e.ruinCenter);
        // Tests 6 rings of 12 points, 72 spots in total. Ring n has radius 10 + 6n and sits 2 + 2n
        // blocks up, with its angles turned by 0.4n radians. Ring 0 is 10 out and 2 up; ring 5 is
        // 40 out and 12 up. The first spot that passes airAround is returned.
        for (int ring = 0; ring < 6; ring++)
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6 + ring * 0.4;
                double r = 10 + ring * 6;
                Vec3 p = c.add(Math.cos(a) * r, 2 + ring * 2, Math.sin(a) * r);
                if (airAround(level, BlockPos.containing(p), 7)) return p;
            }
        // Also returned when every ring spot fails, so this method never returns null.
        return c.add(0, 30, 0); // no clear spot: hover above the centre
    }

    static boolean airAround(ServerLevel level, BlockPos p, int r) {
        // Samples every second block in a box from −r to r on x and z and from −1 to r + 4 on y.
        // With r = 7 that is 8 × 7 × 8 = 448 block reads. Any non-air sample fails the whole spot.
        for (int dx = -r; dx <= r; dx += 2)
            for (int dy = -1; dy <= r + 4; dy += 2)
                for (int dz = -r; dz <= r; dz += 2)
                    if (!level.getBlockState(p.offset(dx, dy, dz)).isAir()) return false;
        return true;
    }

    // ======================================================================
    //  Staging: build the scene's ground before the scene runs
    // ======================================================================
    /**
     * Stages the ground around a column in the echo dimension. Returns the staged centre; (x,z) is the column,
     * Y is the usual ground height there.
     */
    public static BlockPos prestage(KazanovEntity e, ServerLevel level, Vec3 at) {
        // Outside the echo dimension nothing is built and staged is left untouched, so stage()
        // never sees a site from here.
        if (level.dimension() != KzReg.ECHO) return BlockPos.containing(at);
        int x = Mth.floor(at.x), z = Mth.floor(at.z);
        // Height comes from Wreck.usualGround at this column rather than from the block directly
        // under the point given.
        int y0 = Wreck.usualGround(level, x, z, 14);
        BlockPos c = new BlockPos(x, y0, z);
        Wreck.stage(level, c, 17, Wreck.Style.FIRE);
        // Recorded so a later stage() call near this column can reuse the site instead of building
        // again.
        e.staged = c;
        return c;
    }

    // ======================================================================
    //  Server: scene choreography and the shared roar
    // ======================================================================
    public static void server(KazanovEntity e, ServerLevel level, int scene, int t) {
        // The scorch runs only on tick 0. Scene 1 clears a radius of 26 and scenes 2 to 7 a radius
        // of 18.
        if (t == 0 && scene >= 1 && scene <= 7) {
            clearStage(e, level, scene == 1 ? 26 : 18);
        }
        switch (scene) {
            case 1 -> descent(e, level, t);
            case 2 -> mountain(e, level, t);
            case 3 -> cities(e, level, t);
            case 4 -> sky(e, level, t);
            case 5 -> hellfire(e, level, t);
            case 6 -> royal(e, level, t);
            case 7 -> moonTaker(e, level, t);
            case 8 -> moonFall(e, level, t);
            case 9 -> voidKing(e, level, t);
            case 10 -> pulsarBirth(e, level, t);
            case 11 -> galaxies(e, level, t);
            case 12 -> defeat(e, level, t);
            case 13 -> earthGone(e, level, t);
            default -> {}
        }
        // Roar: 44 ticks of gathering, the roar itself, then 16 ticks of aftershocks.
        int ra = roarAt(scene);
        // This ph value is used only for the roar's colours and sizes. The scene methods still get
        // the real scene number.
        int ph = scene == 13 ? 8 : scene; // scene 13 uses phase 8's look
        if (ra < 100000) {
            // Gathering covers the 44 ticks before the roar, with i going from 0 to 43. For scene
            // 10 (roar at 60) that is ticks 16 to 59. The aftershocks then run i from 1 to 16 on
            // ticks 61 to 76.
            if (t >= ra - 44 && t < ra) gather(e, level, ph, t - (ra - 44));
            if (t == ra) roar(e, level, ph);
            if (t > ra && t <= ra + 16) afterRoar(e, level, ph, t - ra);
        }
    }

    /** Charge-up before the roar: streaks drawn in, heartbeats and growing rings. */
    private static void gather(KazanovEntity e, ServerLevel level, int phase, int i) {
        // Phase is the scene number passed by server(), or 8 for scene 13.
        int c = Phase.COLOR[Phase.idx(phase)];
        Vec3 ch = e.position().add(0, e.getBbHeight() * 0.6, 0);
        if (i % 2 == 0) {
            double th = e.getRandom().nextDouble() * Math.PI * 2, ph = (e.getRandom().nextDouble() - 0.3) * 1.3;
            // The streak radius grows with phase: 14 + 1.5 × 5 = 21.5 blocks for phase 5.
            double r = 14 + phase * 1.5;
            Vec3 from = ch.add(Math.cos(th) * Math.cos(ph) * r, Math.sin(ph) * r, Math.sin(th) * Math.cos(ph) * r);
            // alternates between the phase colour and white
            Fx.streak(level, from, ch, 0.35f + phase * 0.03f, i % 4 == 0 ? c : 0xFFFFFF, 9);
        }
        if (i % 8 == 0) {
            // Heartbeats fire every 8 ticks, and the last sound argument climbs from 0.7 at i = 0
            // to 1.18 at i = 40. The shake strength grows the same way, from 0.2 to 1.0.
            e.sound("heartbeat", ch, 3, 0.7f + i * 0.012f);
            Fx.shake(level, ch, 0.2f + i * 0.02f, 160, 10);
        }
        // Rings fire at i = 3, 9, …, 39, growing from 3.36 to 7.68.
        if (i % 6 == 3) Fx.ring(level, e.position().add(0, 0.2, 0), 3 + i * 0.12f, 0.6f, c, 8);
        if (i == 30) e.sound("energy", ch, 4, 0.5f + phase * 0.04f);
    }

    private static void roar(KazanovEntity e, ServerLevel level, int phase) {
        int c = Phase.COLOR[Phase.idx(phase)];
        // Effects are centred at half his bounding-box height, and almost all sizes scale with
        // phase.
        Vec3 c0 = e.position().add(0, e.getBbHeight() * 0.5, 0);
        e.sound("roar_big", c0, 7, 1.0f - phase * 0.03f);
        e.sound("title_hit", c0, 5, 1.0f);
        e.sound("boom_big", c0, 5, 0.8f);
        Fx.sphere(level, c0, 5 + phase * 0.9f, c, 18);
        Fx.sphere(level, c0, 2.5f + phase * 0.4f, 0xFFFFFF, 10);
        Fx.ring(level, e.position().add(0, 0.3, 0), 26 + phase * 4, 3.5f, c, 26);
        Fx.ring(level, e.position().add(0, 0.3, 0), 14 + phase * 2, 2.0f, 0xFFFFFF, 16);
        Fx.pillar(level, e.position(), 2.4f + phase * 0.35f, 260, c, 46);
        Fx.shake(level, c0, 2.0f + phase * 0.15f, 240, 40);
        Fx.flash(level, c0, 0.55f, 240, 0xFFFFFF, 10);
        Fx.burst(level, c0, 1.0f, 300, c, 34);
        Fx.sigil(level, e.position().add(0, 0.15, 0), 8 + phase * 0.7f, phase, c, 140, false);
        Fx.sparks(level, c0, 60, 0.9f, c, 30);
        // In the echo dimension the roar throws up debris made of the ground blocks around him.
        if (level.dimension() == KzReg.ECHO) {
            // Samples 10 random ground points within ±5 blocks and takes the block just below
            // each. Only solid, fluid-free states are kept, so debris uses the real local terrain.
            // If every sample fails, no debris is thrown.
            List<BlockState> bits = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                BlockPos q = BlockPos.containing(e.ground(e.position().add(
                        (e.getRandom().nextDouble() - 0.5) * 10, 0, (e.getRandom().nextDouble() - 0.5) * 10))).below();
                BlockState st = level.getBlockState(q);
                if (!st.isAir() && st.getFluidState().isEmpty()) bits.add(st);
            }
            if (!bits.isEmpty())
                Fx.debris(level, e.position().add(0, 0.5, 0), 0.7f, 1.4f, bits, 60);
        }
    }

    private static void afterRoar(KazanovEntity e, ServerLevel level, int phase, int i) {
        int c = Phase.COLOR[Phase.idx(phase)];
        // Two wider shock rings follow the roar ring. At phase 5 the roar ring radius is 46, so
        // the rings are 73.6 (white, on i = 6) and 110.4 (phase colour, on i = 12).
        if (i == 6 || i == 12) {
            Fx.ring(level, e.position().add(0, 0.3, 0), (26 + phase * 4) * (i == 6 ? 1.6f : 2.4f), 2.5f,
                    i == 6 ? 0xFFFFFF : c, 30);
            Fx.shake(level, e.position(), 0.9f, 240, 16);
            e.sound("boom", e.position(), 4, 0.6f + i * 0.02f);
        }
        // i = 16 is the last tick server() passes here, so this flash ends the sequence.
        if (i == 16) Fx.flash(level, e.position(), 0.25f, 240, c, 14);
    }

    /**
     * Per-tick effects of the phase break: an opening flash, crack bolts, accelerating heartbeats and
     * a final flash on tick 45.
     */
    public static void breakTick(KazanovEntity e, ServerLevel level, int t) {
        int phase = e.phase();
        int c = Phase.COLOR[Phase.idx(phase)];
        Vec3 ch = e.position().add(0, e.getBbHeight() * 0.62, 0);
        // Bolt lengths scale with his current size, so they stay in proportion as he grows.
        float s = e.scale();

        if (t == 0) {
            Fx.flash(level, ch, 0.6f, 220, 0xFFFFFF, 9);
            Fx.shake(level, ch, 1.8f, 220, 30);
            Fx.burst(level, ch, 0.7f, 220, 0xFFFFFF, 16);
            Fx.sphere(level, ch, 3 + phase * 0.3f, 0xFFFFFF, 8);
            Fx.sparks(level, ch, 70, 0.8f, c, 30);
            e.sound("impact", ch, 6, 0.6f);
            e.sound(SoundEvents.GLASS_BREAK, ch, 5, 0.5f);
            e.sound("title_hit", ch, 4, 0.55f);
        }
        // Crack bolts
        if (t < 40 && t % 3 == 0) {
            // The random direction's y part lies in [−0.4, 0.6), which leans it slightly upward.
            // It is normalised, so the scale below sets the length.
            Vec3 d = new Vec3(e.getRandom().nextDouble() - 0.5, e.getRandom().nextDouble() - 0.4,
                    e.getRandom().nextDouble() - 0.5).normalize();
            // Bolts run from 0.3 × s to between 1.5 × s and 4.0 × s out from the chest. They fire
            // on ticks 0, 3, …, 39, which is 14 bolts. Even ticks among these (0, 6, 12, …) are
            // white and odd ones use the phase colour.
            Fx.bolt(level, ch.add(d.scale(0.3 * s)), ch.add(d.scale((1.5 + e.getRandom().nextDouble() * 2.5) * s)),
                    0.18f + 0.02f * phase, t % 2 == 0 ? 0xFFFFFF : c, 5);
            Fx.sparks(level, ch, 8, 0.4f, c, 14);
        }
        // Heartbeat thumps (accelerating)
        int[] beats = {6, 16, 24, 30, 35, 39, 42, 44};
        for (int b : beats) if (t == b) e.sound("heartbeat", ch, 4, 0.6f + b * 0.012f);
        // Energy streaks drawn in
        if (t >= 18 && t % 2 == 0) {
            double th = e.getRandom().nextDouble() * Math.PI * 2, ph = (e.getRandom().nextDouble() - 0.3) * 1.2;
            double r = 12 + phase;
            Fx.streak(level, ch.add(Math.cos(th) * Math.cos(ph) * r, Math.sin(ph) * r, Math.sin(th) * Math.cos(ph) * r),
                    ch, 0.3f, c, 8);
        }
        // The shake grows from 0.3 at tick 18 to 1.26 at tick 42.
        if (t >= 18 && t % 6 == 0)
            Fx.shake(level, ch, 0.3f + (t - 18) * 0.04f, 200, 8);
        if (t == 30) e.sound("energy", ch, 5, 0.45f);
        // Final flash and burst
        if (t == 45) {
            Fx.flash(level, ch, 0.85f, 260, c, 8);
            Fx.burst(level, ch, 0.8f, 260, c, 14);
            e.sound("boom_big", ch, 6, 0.7f);
        }
    }

    // ---------------------------------------------------- THE DESCENT
    private static void descent(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        // Faces a fixed point 10 blocks ahead along the anchor yaw and 1.6 up, so he looks the
        // same way on every tick.
        e.face(a.add(Vec3.directionFromRotation(0, e.anchorYaw()).scale(10)).add(0, 1.6, 0));
        if (t <= 120) {
            float s = t / 120f;
            // At s = 0 the offset is 60, at s = 0.5 it is 24, and at s = 1 it is 12. The next
            // branch starts from that same height.
            e.place(a.add(0, 60f - 48f * (s * (2 - s)), 0)); // ease-out descent from 60 above the anchor
            Vec3 p = e.position();
            // The two chains hang 5 to 8 blocks below points 1.2 blocks to each side. One uses sin
            // and the other cos, so they swing out of step.
            e.chain(true, p.add(e.right().scale(1.2)).add(0, -5f - 3f * Mth.sin(t * 0.1f), 0));
            e.chain(false, p.add(e.right().scale(-1.2)).add(0, -5f - 3f * Mth.cos(t * 0.1f), 0));
            if (t % 4 == 0) Fx.sparks(level, p.add(0, 1, 0), 12, 0.25f, 0xFF7A1C, 20);
            if (t == 2) e.sound("chain_clank", p, 6, 0.5f);
            if (t == 60) e.sound(SoundEvents.WITHER_SPAWN, a, 3, 0.6f);
        } else if (t <= 138) {
            float s = (t - 120) / 18f; // slams the last 12
            // At t = 138, s = 1, which puts him exactly on the anchor as the impact below fires.
            e.place(a.add(0, 12f * (1 - s * s), 0));
            e.chainsIn();
        }
        if (t == 138) {
            Wreck.crater(level, BlockPos.containing(a), 6, Wreck.Style.FIRE);
            Fx.ring(level, a.add(0, 0.3, 0), 32, 3, 0xFF7A1C, 26);
            Fx.sphere(level, a.add(0, 1, 0), 6, 0xFF7A1C, 14);
            Fx.pillar(level, a, 5, 30, 0xFF7A1C, 20);
            Fx.shake(level, a, 2.5f, 160, 34);
            Fx.flash(level, a, 0.45f, 160, 0xFFB070, 10);
            e.sound("boom_big", a, 6, 0.7f);
            e.sound("impact", a, 6, 0.8f);
        }
    }

    // ---------------------------------------------------- THE MOUNTAIN
    private static void mountain(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        Vec3 f = Vec3.directionFromRotation(0, e.anchorYaw());
        if (t == 0) {
            // Tick 0 must run before any other tick of this scene, because face() below reads
            // sceneA on every tick.
            e.place(e.ground(a));
            // The search starts from the point 30 blocks ahead. It then checks 13 angles (±0.42
            // radians in 0.07 steps) at distances 24, 28, …, 40, which is 65 samples, and keeps
            // the highest ground.
            Vec3 best = e.ground(a.add(f.scale(30)));
            for (int i = -6; i <= 6; i++) { // search the ground ahead for its highest point
                double ang = Math.atan2(f.z, f.x) + i * 0.07;
                for (int d = 24; d <= 40; d += 4) {
                    Vec3 p = e.ground(a.add(Math.cos(ang) * d, 0, Math.sin(ang) * d));
                    if (p.y > best.y) best = p;
                }
            }
            e.sceneA = best;
        }
        e.face(e.sceneA.add(0, 6, 0));
        if (t == 40) {
            Vec3 l = e.ground(a.add(f.scale(5))).add(e.right().scale(0.8));
            Vec3 r = e.ground(a.add(f.scale(5))).add(e.right().scale(-0.8));
            e.chain(true, l);
            e.chain(false, r);
            e.sound("chain_throw", a, 3, 0.6f);
        }
        if (t == 48) {
            Fx.crack(level, e.ground(a.add(f.scale(5))), e.sceneA, 2, 0xFF4A10, 140);
            Fx.shake(level, a, 1.6f, 120, 30);
            e.sound("quake", a, 5, 0.6f);
        }
        if (t == 70) {
            // Tears the boulder from 6 blocks below the peak. sceneData is emptied and holds only
            // this boulder, so the carry and shatter steps find it at index 0.
            KzBoulder b = KzBoulder.tear(e, BlockPos.containing(e.sceneA.add(0, -6, 0)), 17);
            e.sceneData.clear();
            e.sceneData.add(b);
            e.sound(SoundEvents.GENERIC_EXPLODE.value(), e.sceneA, 6, 0.4f);
            e.sound("boom_big", e.sceneA, 5, 0.5f);
            Fx.ring(level, e.sceneA.add(0, -3, 0), 24, 3, 0xA0582E, 24);
        }
        // The torn boulder is carried up on the chains, then shattered
        Object carried = e.sceneData.isEmpty() ? null : e.sceneData.get(0);
        // If the boulder is gone, both the carry and the tick-182 shatter are skipped, and the
        // chains are not pulled in here.
        if (carried instanceof KzBoulder bb && bb.isAlive()) {
            if (t > 70 && t < 182) {
                // span reaches 1 at tick 170, so the boulder glides to a point 14 ahead and 44 up
                // and then hangs there until tick 181.
                float s = span(t, 70, 170);
                Vec3 h = e.sceneA.add(0, -6, 0).lerp(a.add(f.scale(14)).add(0, 44, 0), s);
                bb.hold(h);
                e.chain(true, h.add(e.right().scale(2)));
                e.chain(false, h.add(e.right().scale(-2)));
                if (t % 20 == 0) Fx.shake(level, a, 0.6f, 100, 16);
            }
            // Reads the position before shatter(), so the effects play where the boulder was.
            if (t == 182) {
                Vec3 p = bb.position();
                bb.shatter();
                Fx.sphere(level, p, 26, 0xFF4A10, 18);
                Fx.sphere(level, p, 10, 0xFFFFFF, 8);
                Fx.flash(level, p, 0.6f, 200, 0xFFB070, 10);
                Fx.burst(level, p, 1.0f, 200, 0xFF6A20, 16);
                Fx.shake(level, p, 2.2f, 200, 30);
                e.sound("boom_big", p, 8, 0.6f);
                e.sound("impact", p, 6, 0.6f);
                e.chainsIn();
            }
        }
    }

    // ---------------------------------------------------- THE CITIES
    private static void cities(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) e.place(e.ground(a));
        if (t >= 20 && t <= 120 && t % 10 == 0) {
            // Red rises every 10 ticks from 0 at tick 20 to 0.55 at tick 120.
            e.red = 0.55f * span(t, 20, 120);
            e.skyChanged();
        }
        if (t == 70) {
            Vec3 c = e.ground(a);
            Fx.wave(level, c, new Vec3(1, 0, 0), 130, 9, (float) Math.PI, 0xE0101E, 90);
            Wreck.scorch(level, BlockPos.containing(c), 130, new Vec3(1, 0, 0), Math.PI, Wreck.Style.FIRE, 1.4);
            Fx.shake(level, c, 2, 200, 50);
            Fx.flash(level, c, 0.4f, 200, 0xFF4020, 10);
            e.sound("boom_big", c, 8, 0.5f);
            e.sound("roar", c, 6, 0.8f);
        }
        // Missiles rain in around him
        if (t >= 90 && t <= 170 && t % 14 == 0) {
            double ang = e.getRandom().nextDouble() * Math.PI * 2;
            double d = 40 + e.getRandom().nextDouble() * 50;
            Vec3 to = e.ground(a.add(Math.cos(ang) * d, 0, Math.sin(ang) * d));
            // The launch point is offset (−20, 90, −10) from the target. The velocity passed is
            // the path divided by 22, so each step covers 1/22 of it.
            Vec3 from = to.add(-20, 90, -10);
            KzMissile m = KzMissile.spawn(e, 2, from, to.subtract(from).scale(1.0 / 22));
            m.size(3);
            m.impact(5, 1.0f, 5, Wreck.Style.FIRE);
        }
    }

    // ---------------------------------------------------- THE SKY
    private static void sky(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t <= 30) e.place(e.ground(a).add(0, 6f * span(t, 0, 30), 0)); // he rises
        if (t == 40) {
            Vec3 g = e.ground(a);
            Fx.ring(level, g.add(0, 0.3, 0), 44, 3, 0xBFE4FF, 28);
            Fx.shake(level, g, 2.6f, 200, 40);
            e.sound("quake", g, 8, 0.5f);
            e.sound("boom_big", g, 6, 0.5f);
            for (int i = 0; i < 4; i++) { // four fissures spreading outward
                // Four fissures set 90° apart and turned by 0.4 radians. Each starts 4 blocks out
                // from the centre and runs outward along its own angle.
                double ang = i * Math.PI / 2 + 0.4;
                Wreck.fissure(level, g.add(Math.cos(ang) * 4, 0, Math.sin(ang) * 4),
                        new Vec3(Math.cos(ang), 0, Math.sin(ang)), 50, Wreck.Style.STORM);
            }
        }
        if (t == 100) {
            e.chain(true, e.position().add(-8, 200, 4));
            e.chain(false, e.position().add(8, 200, -4));
            e.sound("chain_throw", e.position(), 6, 0.5f);
        }
        if (t >= 130 && t <= 170) {
            // Math.max only raises the crack, peaking at 0.8 by tick 170. Sky updates go out every
            // 5 ticks instead of every tick.
            e.crack = Math.max(e.crack, 0.8f * span(t, 130, 170));
            if (t % 5 == 0) e.skyChanged();
        }
        if (t == 130) {
            Fx.flash(level, a, 0.7f, 0, 0xE8F4FF, 14);
            e.sound("sky_crack", a, 12, 0.8f);
            e.sound("thunder", a, 10, 0.6f);
            e.chainsIn();
        }
        if (t >= 130 && t <= 210 && t % 6 == 0) {
            // Strikes land every 6 ticks from 130 to 210, at random ground within ±50 blocks on
            // each axis.
            Vec3 g = e.ground(a.add((e.getRandom().nextDouble() - 0.5) * 100, 0,
                    (e.getRandom().nextDouble() - 0.5) * 100));
            Fx.bolt(level, g.add(0, 150, 0), g, 0.6f, 0xE8F4FF, 8);
            Fx.sphere(level, g.add(0, 1, 0), 3, 0xBFE4FF, 8);
            e.sound("thunder", g, 6, 0.7f + e.getRandom().nextFloat() * 0.4f);
        }
        if (t == 200) {
            e.red = 0.25f;
            e.skyChanged();
        }
    }

    // ---------------------------------------------------- HELLFIRE
    private static void hellfire(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) e.place(e.ground(a));
        // Dark pillars on ticks 0, 10 and 20.
        if (t <= 20 && t % 10 == 0) {
            Fx.pillar(level, e.position(), 3, 14, 0x16060A, 40);
            e.sound(SoundEvents.WITHER_AMBIENT, a, 3, 0.4f);
        }
        if (t >= 20 && t <= 140 && t % 10 == 0) {
            // Math.max keeps any higher red already in the sky while easing toward 0.65 by tick
            // 140.
            e.red = Math.max(e.red, 0.65f * span(t, 20, 140));
            e.skyChanged();
        }
        // chains erupt from the ground around him
        if (t >= 40 && t <= 140 && t % 3 == 0) {
            double ang = e.getRandom().nextDouble() * Math.PI * 2;
            // Chains rise every 3 ticks from 6 to 32 blocks away. Each starts 1 block below ground
            // and has its tip 14 to 32 blocks up, leaning up to ±5 on each axis.
            double d = 6 + e.getRandom().nextDouble() * 26;
            Vec3 g = e.ground(a.add(Math.cos(ang) * d, 0, Math.sin(ang) * d)).add(0, -1, 0);
            Vec3 tip = g.add((e.getRandom().nextDouble() - 0.5) * 10, 14 + e.getRandom().nextDouble() * 18,
                    (e.getRandom().nextDouble() - 0.5) * 10);
            // The last argument, 280 − t, gets smaller for chains spawned later in the window.
            Fx.chain(level, g, tip, 1.2f + e.getRandom().nextFloat(), 8, 1, 280 - t);
            if (t % 9 == 0) e.sound(SoundEvents.CHAIN_PLACE, g, 3, 0.5f);
        }
        // Lifts him 3 blocks over ticks 150 to 175.
        if (t >= 150 && t <= 175) e.place(e.ground(a).add(0, 3f * span(t, 150, 175), 0));
    }

    // ---------------------------------------------------- ROYAL
    private static void royal(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) e.place(e.ground(a));
        if (t <= 80 && t % 10 == 0) { // the red fades from the sky
            // Nine steps of 0.1 over ticks 0 to 80, floored at 0, so a red of 0.65 is gone by tick
            // 70.
            e.red = Math.max(0, e.red - 0.1f);
            e.skyChanged();
        }
        if (t == 20) { // sigil over the right hand
            Fx.sigil(level, e.hand(true).add(0, 0.6, 0), 0.9f, 6, 0x6FB0FF, 250, true);
            for (int i = 0; i < 3; i++) {
                // Three spheres fan out by 0.5 radians around the direction 90° from the anchor
                // yaw. They sit 30 blocks out at heights 70, 76 and 82.
                double ang = Math.toRadians(e.anchorYaw() + 90) + (i - 1) * 0.5;
                Fx.sphere(level, a.add(Math.cos(ang) * 30, 70 + i * 6, Math.sin(ang) * 30), 3, 0xFFFFFF, 260);
            }
            e.sound("energy", a, 4, 1.2f);
        }
        if (t == 80) {
            Fx.pillar(level, e.position(), 2.5f, 12, 0x6FB0FF, 60);
            e.sound(SoundEvents.BEACON_ACTIVATE, a, 4, 0.6f);
        }
        // Small bolts every 5 ticks from tick 80 to 140, arcing from 3 up to random points 6 up
        // within ±4 blocks.
        if (t >= 80 && t <= 140 && t % 5 == 0)
            Fx.bolt(level, e.position().add(0, 3, 0), e.position().add(
                    (e.getRandom().nextDouble() - 0.5) * 8, 6, (e.getRandom().nextDouble() - 0.5) * 8),
                    0.3f, 0xFFFFFF, 5);
        if (t == 140) { // the beam, sky to ground
            Fx.pillar(level, e.position(), 6, 220, 0xBFE0FF, 50);
            Fx.pillar(level, e.position(), 2.5f, 230, 0xFFFFFF, 50);
            Fx.flash(level, a, 0.7f, 0, 0xBFE0FF, 12);
            e.sound("beam", a, 8, 0.6f);
            e.sound("thunder", a, 8, 0.5f);
        }
    }

    // ---------------------------------------------------- THE MOON TAKER
    private static void moonTaker(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        // Resets eclipse and moon at tick 0 so the ramps below start from known values.
        if (t == 0) {
            e.place(e.ground(a));
            e.eclipse = 0;
            e.moon = 0.12f;
            e.skyChanged();
        }
        // looks toward the moon, higher while pulling
        e.face(e.position().add(Scenes.MOON_DIR.scale(20)).add(0, t >= 30 && t < 200 ? 18 : 0, 0));
        if (t == 30) {
            e.sound("energy", a, 8, 0.4f);
            e.sound("roar", a, 6, 0.6f);
            Fx.ring(level, a.add(0, 0.3, 0), 40, 3, 0xFFE0A0, 30);
        }
        if (t >= 30 && t <= 150 && t % 5 == 0) {
            // span(t, 30, 95) is already 1 by tick 95, so from then until tick 150 wheel holds at
            // 0.023. Tick 150 then resets it.
            e.wheel = 0.003f + 0.02f * span(t, 30, 95);
            e.skyChanged();
        }
        if (t >= 40 && t < 160 && t % 22 == 0) {
            Fx.shake(level, a, 0.5f + 0.6f * span(t, 40, 100), 300, 22);
            e.sound("quake", a, 6, 0.45f + 0.2f * span(t, 40, 100));
            e.sound("whoosh", a, 8, 0.35f + 0.4f * span(t, 40, 100));
        }
        // streaks sweeping around the arena
        if (t >= 50 && t < 150 && t % 6 == 0) {
            double th = e.getRandom().nextDouble() * Math.PI * 2;
            Vec3 from = a.add(Math.cos(th) * 30, 4 + e.getRandom().nextDouble() * 20, Math.sin(th) * 30);
            // Each streak starts on a 30-block circle around the anchor and runs 25 blocks along
            // the circle's tangent (−sin θ, 0, cos θ), which reads as a sweep around the arena.
            Fx.streak(level, from, from.add(-Math.sin(th) * 25, 0, Math.cos(th) * 25), 0.3f, 0xFFF0D0, 14);
        }
        if (t == 150) {
            e.wheel = 0;
            e.shatter = 1;
            e.skyChanged();
            e.sound("sky_crack", a, 10, 0.5f);
            e.sound("boom_big", a, 8, 0.5f);
            Fx.shake(level, a, 1.5f, 300, 30);
        }
        // The eclipse ramp to 0.4 overlaps the roar at tick 200 set by roarAt(7).
        if (t >= 196 && t <= 240 && t % 4 == 0) {
            e.eclipse = 0.4f * span(t, 196, 240);
            e.skyChanged();
        }
        if (t == 228) { // chains thrown at the moon
            e.chain(true, e.hand(true).add(Scenes.MOON_DIR.scale(300)));
            e.chain(false, e.hand(false).add(Scenes.MOON_DIR.scale(300)));
            e.sound("chain_throw", a, 8, 0.4f);
            e.sound(SoundEvents.CHAIN_BREAK, a, 4, 0.4f);
        }
        if (t >= 236 && t <= 300) { // the moon is pulled closer
            if (t % 5 == 0) {
                // The moon value eases from 0.12 to 0.32 between the chain throw and tick 300.
                e.moon = 0.12f + 0.2f * span(t, 236, 300);
                e.skyChanged();
            }
            if (t % 25 == 0) {
                Fx.shake(level, a, 0.8f, 200, 20);
                e.sound("quake", a, 5, 0.5f);
                e.sound(SoundEvents.CHAIN_PLACE, a, 4, 0.4f);
            }
        }
        if (t == 306) e.chainsIn();
    }

    // ---------------------------------------------------- THE MOON FALLS
    private static void moonFall(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        // Rises 20 blocks over the first 30 ticks and stays there, since place is not called again
        // after tick 30.
        if (t <= 30) e.place(e.ground(a).add(0, 20f * span(t, 0, 30), 0)); // he rises
        e.face(e.position().add(Scenes.MOON_DIR.scale(20)));
        if (t == 20) {
            e.chain(true, e.hand(true).add(Scenes.MOON_DIR.scale(300)));
            e.chain(false, e.hand(false).add(Scenes.MOON_DIR.scale(300)));
            e.sound("chain_throw", a, 8, 0.3f);
        }
        // The ruin is prepared at tick 60, well before Arena.toRuin at tick 318 at the end of this
        // method.
        if (t == 60) Arena.prepareRuin(e);
        if (t >= 40 && t <= 200) {
            float s = (t - 40) / 160f; // 0 -> 1 over the pull
            if (t % 4 == 0) {
                // With s = 0.5, shatter is at least 1.425, moon is 0.72 + 0.07 = 0.79, and red is
                // at least 0.45. Eclipse reaches its cap of 1 at s = 0.1, which is tick 56.
                e.shatter = Math.max(e.shatter, 1.0f + 0.85f * s);
                e.moon = 0.72f + 0.28f * s * s;
                e.eclipse = Math.min(1, 0.9f + s);
                e.red = Math.max(e.red, 0.2f + 0.5f * s);
                e.skyChanged();
            }
            if (t % 20 == 0) { Fx.shake(level, a, 0.6f + s * 1.6f, 0, 22); e.sound("quake", a, 6, 0.4f + s * 0.2f); }
            if (t % 30 == 0) e.sound(SoundEvents.CHAIN_PLACE, a, 6, 0.3f);
        }
        if (t == 200) e.chainsIn();
        // The pull ends with moon at 0.72 + 0.28 = 1.0, so this ramp carries on from there to 1.25
        // without a jump.
        if (t > 200 && t <= 236 && t % 3 == 0) { e.moon = 1.0f + 0.25f * span(t, 200, 236); e.skyChanged(); }
        // impact: a wave rolls in from the moon's horizon direction
        if (t == 236) {
            // Keeps only the horizontal part of the moon direction. The wave starts 260 blocks out
            // that way and is aimed back toward him with h.scale(−1).
            Vec3 h = new Vec3(Scenes.MOON_DIR.x, 0, Scenes.MOON_DIR.z).normalize();
            Vec3 at = e.ground(a).add(h.scale(260));
            Fx.wave(level, at, h.scale(-1), 520, 120, (float) Math.PI, 0xFF6A20, 110);
            Fx.shake(level, a, 4, 0, 100);
            e.sound("moon_impact", a, 30, 0.6f);
            e.sound("boom_big", a, 30, 0.4f);
            e.red = 1f;
            e.skyChanged();
        }
        if (t > 236 && t < 300 && t % 8 == 0) Fx.shake(level, a, 3, 0, 12);
        if (t == 292) Fx.flash(level, a, 0.7f, 0, 0xFFD0A0, 26);
        // Scorching waits until tick 240, after the impact wave has started at 236, and happens
        // only in the echo dimension.
        if (t == 240 && level.dimension() == KzReg.ECHO)
            Wreck.scorch(level, BlockPos.containing(e.ground(a)), 44, new Vec3(1, 0, 0), Math.PI,
                    Wreck.Style.MOLTEN, 1.5);
        if (t == 318) Arena.toRuin(e);
    }

    // ---------------------------------------------------- EARTH GONE
    private static void earthGone(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        // Only tick 0 sets the base sky. After that, earth is changed on its own through its ramp.
        if (t == 0) e.sky(0, 0.1f, 0, 0, 0.3f, 0, 0);
        e.place(a.add(0, Math.sin(t * 0.05) * 0.2, 0)); // gentle hover
        e.face(a.add(Vec3.directionFromRotation(0, e.anchorYaw()).scale(10)).add(0, 1.6, 0));
        if (t <= 140 && t % 5 == 0) {
            // earth rises from 0.3 to 1.0 over ticks 0 to 140, with the sky sent every 5 ticks.
            e.earth = 0.3f + 0.7f * span(t, 0, 140);
            e.skyChanged();
        }
        // chains thrown toward the earth, alternating hands
        if (t >= 150 && t <= 190 && t % 4 == 0) {
            Vec3 tip = a.add(Scenes.EARTH_DIR.scale(200));
            // t % 8 == 0 chooses the first hand on ticks 152, 160, … and the other on 156, 164, …,
            // so throws alternate every 4 ticks. The roar at tick 190 from roarAt(13) falls during
            // the throws.
            e.chain(t % 8 == 0, tip);
        }
        if (t == 200) e.chainsIn();
    }

    // ---------------------------------------------------- THE VOID KING
    private static void voidKing(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        Vec3 f = Vec3.directionFromRotation(0, e.anchorYaw());
        e.place(a.add(0, Math.sin(t * 0.05) * 0.3, 0));
        // A point 14 blocks behind his facing and 4 up. The beams, the hazard and the streak
        // targets all use it.
        Vec3 behind = a.subtract(f.scale(14)).add(0, 4, 0);
        if (t == 30) {
            Fx.beam(level, behind.add(0, -16, 0), behind.add(0, 22, 0), 1.2f, 0x12001E, 240);
            Fx.beam(level, behind.add(0, -16, 0), behind.add(0, 22, 0), 0.4f, 0xA64CFF, 240);
            e.sound("split", behind, 6, 0.7f);
        }
        if (t == 60) { // the hole opens behind him
            KzHazard.spawn(e, 1, behind.add(0, 6, 0), 0f, 230);
            Fx.swirl(level, behind, 18, 0.3f, 0xA64CFF, 220);
            Fx.burst(level, behind, 0.9f, 200, 0xA64CFF, 18);
            Fx.shake(level, a, 1.6f, 300, 30);
            e.sound("black_hole", behind, 8, 0.5f);
            e.sound("boom_big", behind, 6, 0.4f);
        }
        if (t > 60 && t < 200 && t % 5 == 0) { // streaks drawn into the hole
            double th = e.getRandom().nextDouble() * Math.PI * 2;
            double ph = (e.getRandom().nextDouble() - 0.4) * 1.4;
            // Streaks start on a 50-block sphere around the hole. The colour flips with t's
            // parity, so ticks 65, 75, … use one colour and 70, 80, … the other.
            Vec3 from = behind.add(Math.cos(th) * Math.cos(ph) * 50, 6 + Math.sin(ph) * 50, Math.sin(th) * Math.cos(ph) * 50);
            Fx.streak(level, from, behind.add(0, 6, 0), 0.6f, t % 2 == 0 ? 0xFFB070 : 0xA64CFF, 14);
        }
        if (t == 120) {
            Fx.sphere(level, e.position().add(0, 2, 0), 6, 0xA64CFF, 14);
            e.sound(SoundEvents.ENDER_DRAGON_GROWL, a, 4, 0.6f);
        }
    }

    // ---------------------------------------------------- PULSAR BIRTH
    private static void pulsarBirth(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) {
            e.place(a);
            // Zero power with an upward axis means the pulsar starts off. The same values are
            // re-sent on every tick from 60 to 169.
            e.setPulsar(new Vec3(0, 1, 0), 0);
            e.sky(0, 0, 0, 0, 1, 0, 0);
            e.skyChanged();
        }
        // Charge: sparks, heartbeats, streaks drawn into the chest
        if (t < 60) {
            if (t % 5 == 0) Fx.sparks(level, e.chest(), 10, 0.22f, 0x4FE0FF, 16);
            if (t % 10 == 0) e.sound("heartbeat", a, 3, 0.7f + t * 0.012f);
            if (t == 6) e.sound("energy", a, 5, 0.45f);
            if (t % 3 == 0) {
                double th = e.getRandom().nextDouble() * Math.PI * 2, ph = (e.getRandom().nextDouble() - 0.4) * 1.2;
                Vec3 from = e.chest().add(Math.cos(th) * Math.cos(ph) * 22, Math.sin(ph) * 22, Math.sin(th) * Math.cos(ph) * 22);
                Fx.streak(level, from, e.chest(), 0.35f, t % 2 == 0 ? 0x4FE0FF : 0xB060FF, 10);
            }
            // A growing shake from tick 27. At tick 56 its strength is 0.15 + 30 × 0.025 = 0.9.
            if (t > 26 && t % 4 == 0) Fx.shake(level, a, 0.15f + (t - 26) * 0.025f, 160, 6);
            if (t > 30 && t % 6 == 0)
                Fx.bolt(level, e.chest(), e.chest().add((e.getRandom().nextDouble() - 0.5) * 8,
                        (e.getRandom().nextDouble() - 0.3) * 8, (e.getRandom().nextDouble() - 0.5) * 8), 0.3f, 0xDFF8FF, 5);
        }
        // Tick 60 is also this scene's roar tick, so the blast fires on the same tick as the
        // shared roar effects.
        if (t == 60) { // the blast
            Fx.sphere(level, e.chest(), 26, 0xE8FCFF, 24);
            Fx.ring(level, a.add(0, 0.4, 0), 80, 5, 0x4FE0FF, 34);
            Fx.ring(level, a.add(0, 0.4, 0), 50, 3, 0xB060FF, 26);
            Fx.shake(level, a, 2.6f, 400, 40);
            e.sound("boom_big", a, 8, 0.5f);
            e.sound("moon_impact", a, 6, 1.5f);
            e.blast(a, 16.0, 1.2f, 3.0, 1.0);
        }
        // Rises to 38 blocks by tick 150. The descent at ticks 340 to 392 starts from that same
        // height.
        if (t >= 64 && t <= 150) e.place(a.add(0, 38f * span(t, 64, 150), 0)); // he rises
        if (t == 100) e.sound("galaxy_pull", a, 6, 1.7f);
        if (t >= 96 && t < 170 && t % 7 == 0) e.sound("whoosh", e.position(), 4, 0.5f + (t - 96) * 0.014f);
        if (t >= 110 && t < 170 && t % 4 == 0) { // streaks circling the chest
            // θ moves 0.9 radians every tick, and each streak is a 1.2-radian chord of a 9-block
            // circle at chest height.
            double th = t * 0.9;
            Fx.streak(level, e.chest().add(Math.cos(th) * 9, 0, Math.sin(th) * 9),
                    e.chest().add(Math.cos(th + 1.2) * 9, 0, Math.sin(th + 1.2) * 9), 0.5f, 0x4FE0FF, 6);
        }
        if (t == 170) {
            e.sound("beam", e.chest(), 8, 0.45f);
            e.sound("split", e.chest(), 6, 1.5f);
            e.sound("roar_big", e.chest(), 6, 0.7f);
            Fx.shake(level, a, 2, 500, 34);
        }
        // The pulsar beams: power ramps in, the axis tilts and sweeps, then settles back
        if (t >= 170) {
            // Power eases in over ticks 170 to 184.
            float pw = span(t, 170, 184);
            // Tilt starts at 0.04, reaches 1.24 from tick 246 to 296, then falls back. At tick 320
            // it is 0.04 + 1.2 × 0.352 + 0.14 ≈ 0.60, and at tick 340 it settles at 0.32.
            double tilt = 0.04 + 1.2 * span(t, 192, 246) * (1 - span(t, 296, 336)) + 0.28 * span(t, 300, 340);
            // The sweep rate goes from 0.025 to 0.085 radians per tick over ticks 190 to 240. At
            // tick 180 the sweep is 10 × 0.025 = 0.25 radians.
            double sweep = (t - 170) * (0.025 + 0.06 * span(t, 190, 240));
            e.setPulsar(Pulsar.axis(tilt, Math.toRadians(e.anchorYaw() + 90) + sweep), pw);
            if (t % 16 == 0) {
                e.sound("pulse", e.chest(), 7, 0.75f);
                Fx.shake(level, a, 0.45f, 400, 8);
            }
        } else if (t >= 60) {
            e.setPulsar(new Vec3(0, 1, 0), 0);
        }
        // Mth.lerp takes him from 38 back to 1.2 blocks above the anchor.
        if (t >= 340 && t <= 392) e.place(a.add(0, Mth.lerp(span(t, 340, 392), 38f, 1.2f), 0)); // he descends
    }

    // ---------------------------------------------------- GALAXIES
    private static void galaxies(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) {
            // Refills all twelve worlds at the start so breakWorld calls later have the full mask.
            e.worlds = 0x0FFF;
            e.sky(0, 0, 0, 0, 1, 0, 0);
        }
        // Before tick 20 only the ±0.3 hover applies. The 4-block lift eases in between ticks 20
        // and 60.
        e.place(a.add(0, 4f * span(t, 20, 60) + Math.sin(t * 0.05) * 0.3, 0)); // he lifts and hovers
        if (t >= 40 && t <= 216 && t % 4 == 0) {
            // galaxies rises every 4 ticks from 0 at tick 40 to 1 at tick 216.
            e.galaxies = span(t, 40, 216);
            e.skyChanged();
            double th = e.getRandom().nextDouble() * Math.PI * 2, ph = e.getRandom().nextDouble() - 0.3;
            Vec3 from = e.position().add(Math.cos(th) * Math.cos(ph) * 80, Math.sin(ph) * 80,
                    Math.sin(th) * Math.cos(ph) * 80);
            Fx.streak(level, from, e.chest(), 0.8f, 0xE8F6FF, 18);
        }
        if (t == 40 || t == 130) e.sound("galaxy_pull", a, 10, t == 40 ? 0.7f : 0.9f);
        // Tick 228 is also roarAt(11), so these hits land on top of the shared roar.
        if (t == 228) {
            Fx.sphere(level, e.chest(), 10, 0xFFFFFF, 20);
            Fx.ring(level, e.position(), 60, 4, 0x7AE8FF, 30);
            e.sound("energy", a, 8, 0.6f);
            e.sound("moon_impact", a, 8, 1.2f);
        }
    }

    // ---------------------------------------------------- DEFEAT
    private static void defeat(KazanovEntity e, ServerLevel level, int t) {
        Vec3 a = e.anchor();
        if (t == 0) { // the chains break
            e.chainsIn();
            Fx.sparks(level, e.hand(true), 40, 0.6f, 0xFFD27A, 30);
            Fx.sparks(level, e.hand(false), 40, 0.6f, 0xFFD27A, 30);
            Fx.sphere(level, e.chest(), 5, 0xFFFFFF, 12);
            e.sound(SoundEvents.CHAIN_BREAK, a, 6, 0.5f);
            e.sound(SoundEvents.GLASS_BREAK, a, 4, 0.5f);
            e.sound("impact", a, 6, 1.2f);
        }
        // span is 0 until tick 10, so he holds at the anchor and then sinks to the ground by tick
        // 60.
        if (t <= 60) e.place(a.lerp(e.ground(a), span(t, 10, 60))); // he sinks to the ground
        if (t >= 60 && t <= 160 && t % 5 == 0) { // galaxies and split fade out
            float s = span(t, 60, 160);
            // Math.min means the fade only lowers galaxies and split, and values already below the
            // fade line stay as they are.
            e.galaxies = Math.min(e.galaxies, 1 - s);
            e.split = Math.min(e.split, 1 - s);
            e.skyChanged();
        }
        // Small sparks every 2 ticks from tick 200 to 250, at heights 1 to 3.5 above his feet.
        if (t >= 200 && t <= 250 && t % 2 == 0)
            Fx.sparks(level, e.position().add(0, 1 + e.getRandom().nextDouble() * 2.5, 0), 16, 0.18f, 0xE8F6FF, 40);
        if (t == 230) e.sound(SoundEvents.BEACON_DEACTIVATE, a, 4, 0.6f);
    }
}
