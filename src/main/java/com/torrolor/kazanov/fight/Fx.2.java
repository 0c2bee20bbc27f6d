package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.net.KzNet;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The spectacle bank: every visual the encounter can conjure - warning rings and waves, pillars,
 * beams, spheres, debris, slashes, bolts, sigils and more - sent to nearby clients as one
 * {@link KzNet.FxMsg} each.
 *
 * <p>Every call names a kind, one or two world positions and the packed arguments below.
 */
public final class Fx {
    // kinds: keep in sync with the client renderer's dispatch
    public static final int RING = 1, WARN = 2, WARN_LINE = 3, PILLAR = 4, BEAM = 5, SPHERE = 6,
            FLASH = 7, SHAKE = 8, CHAIN = 9, DEBRIS = 10, SLASH = 11, BOLT = 12, NUMBER = 13,
            SIGIL = 14, CRACK = 15, SPARKS = 16, SMOKE = 17, WAVE = 18, PLANET = 19,
            SWIRL = 20, STREAK = 21, BURST = 22, GHOST = 23, SCAR = 24, SKYFLASH = 25,
            TEAR = 26;

    // style ids
    public static final int CH_FIRE = 0, CH_BLACK = 1, CH_BLUE = 2,
            CH_SILVER = 3, CH_GOLD = 4, CH_VOID = 5, CH_STAR = 6, CH_IRON = 7;

    /**
     * Broadcast radius in blocks for effects that take no range of their own.
     */
    private static final double FAR = 360;

    private Fx() {
    }

    /**
     * Package-private, so other classes in this package can send messages they build themselves.
     */
    static void send(ServerLevel sl, Vec3 around, KzNet.FxMsg m) {
        KzNet.near(sl, around, FAR, m);
    }

    /**
     * The style slot is reused: bolt and crack put a seed there, sigil a phase, sparks a count,
     * planet an index, ghost an entity id. extras is empty here.
     */
    private static KzNet.FxMsg msg(int kind, Vec3 a, Vec3 b, float p0, float p1, float p2,
                                   int color, int life, int style) {
        return new KzNet.FxMsg(kind, a.x, a.y, a.z, b.x, b.y, b.z,
                p0, p1, p2, color, life, style, new int[0]);
    }

    /** Ring around a point. */
    public static void ring(ServerLevel sl, Vec3 c, float radius, float band, int color, int life) {
        send(sl, c, msg(RING, c, Vec3.ZERO, radius, band, 0, color, life, 0));
    }

    /** Danger disc - the telegraph everything must dodge. */
    public static void warn(ServerLevel sl, Vec3 c, float radius, int color, int life) {
        send(sl, c, msg(WARN, c, Vec3.ZERO, radius, 0, 0, color, life, 0));
    }

    /** Danger strip between two points. */
    public static void warnLine(ServerLevel sl, Vec3 a, Vec3 b, float width, int color, int life) {
        // Range is measured from a only, so a long strip may not reach players near b.
        send(sl, a, msg(WARN_LINE, a, b, width, 0, 0, color, life, 0));
    }

    /** Vertical column. */
    public static void pillar(ServerLevel sl, Vec3 c, float radius, float height, int color, int life) {
        send(sl, c, msg(PILLAR, c, Vec3.ZERO, radius, height, 0, color, life, 0));
    }

    /** Straight beam from a to b. */
    public static void beam(ServerLevel sl, Vec3 a, Vec3 b, float radius, int color, int life) {
        send(sl, a, msg(BEAM, a, b, radius, 0, 0, color, life, 0));
    }

    /** Spherical burst. */
    public static void sphere(ServerLevel sl, Vec3 c, float radius, int color, int life) {
        send(sl, c, msg(SPHERE, c, Vec3.ZERO, radius, 0, 0, color, life, 0));
    }

    /** Screen flash for players within {@code near}. */
    public static void flash(ServerLevel sl, Vec3 epicenter, float power, float near, int color, int over) {
        // Only players within near receive the flash. near is also packed as p1 for the renderer.
        KzNet.near(sl, epicenter, near, msg(FLASH, epicenter, Vec3.ZERO, power, near, 0, color, over, 0));
    }

    /** Camera shake for players within {@code range}. */
    public static void shake(ServerLevel sl, Vec3 epicenter, float strength, float range, int over) {
        KzNet.near(sl, epicenter, range, msg(SHAKE, epicenter, Vec3.ZERO, strength, range, 0, 0, over, 0));
    }

    /** Chain between two points. */
    public static void chain(ServerLevel sl, Vec3 a, Vec3 b, float scale, int extend, int style, int over) {
        // extend is an int carried in the float p1 slot.
        send(sl, a, msg(CHAIN, a, b, scale, extend, 0, 0, over, style));
    }

    /** Cloud of flying blocks; at most 64 block states are sent. */
    public static void debris(ServerLevel sl, Vec3 c, float radius, float spread,
                              List<BlockState> blocks, int over) {
        // At most 64 states are sent. An empty list sends an empty array.
        int n = Math.min(64, blocks.size());
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) ids[i] = Block.getId(blocks.get(i));
        KzNet.near(sl, c, FAR, new KzNet.FxMsg(DEBRIS, c.x, c.y, c.z, 0, 0, 0,
                radius, spread, 0, 0, over, 0, ids));
    }

    /** Slash arc. */
    public static void slash(ServerLevel sl, Vec3 at, Vec3 forward, float length, float curl, int color, int over) {
        send(sl, at, msg(SLASH, at, forward, length, curl, 0, color, over, 0));
    }

    /** Lightning bolt from {@code top} to {@code target}. */
    public static void bolt(ServerLevel sl, Vec3 top, Vec3 target, float thick, int color, int over) {
        // the seed makes the bolt's jagged shape identical on every client
        send(sl, top, msg(BOLT, top, target, thick, 0, 0, color, over,
                sl.getRandom().nextInt(100_000)));
    }

    /** Floating damage number. */
    public static void number(ServerLevel sl, Vec3 at, long value, int color) {
        // The long is split into high and low ints with an unsigned shift. For example,
        // 5,000,000,000 becomes 1 and 705032704. Its life is fixed at 30.
        send(sl, at, new KzNet.FxMsg(NUMBER, at.x, at.y, at.z, 0, 0, 0,
                0, 0, 0, color, 30, 0, new int[]{(int) (value >>> 32), (int) value}));
    }

    /** Magic circle, flat or upright. */
    public static void sigil(ServerLevel sl, Vec3 c, float radius, int phase, int color, int over, boolean upright) {
        // upright travels as 1 or 0 in p1.
        send(sl, c, msg(SIGIL, c, Vec3.ZERO, radius, upright ? 1 : 0, 0, color, over, phase));
    }

    /** Cracks along the ground. */
    public static void crack(ServerLevel sl, Vec3 c, Vec3 dir, float length, int color, int over) {
        // The seed keeps the crack's shape identical on every client.
        send(sl, c, msg(CRACK, c, dir, length, 0, 0, color, over,
                sl.getRandom().nextInt(100_000)));
    }

    /** Spark burst. */
    public static void sparks(ServerLevel sl, Vec3 c, int n, float speed, int color, int over) {
        // The count rides in the style slot and the speed in p0.
        send(sl, c, msg(SPARKS, c, Vec3.ZERO, speed, 0, 0, color, over, n));
    }

    /** Smoke plume. */
    public static void smoke(ServerLevel sl, Vec3 c, float radius, float height, int color, int over) {
        send(sl, c, msg(SMOKE, c, Vec3.ZERO, radius, height, 0, color, over, 0));
    }

    /** Wave moving out from {@code from} along {@code along}; {@code arc} is its span. */
    public static void wave(ServerLevel sl, Vec3 from, Vec3 along, float travel, float height,
                            float arc, int color, int over) {
        send(sl, from, msg(WAVE, from, along, travel, height, arc, color, over, 0));
    }

    /** Planet visual with the given index. */
    public static void planet(ServerLevel sl, Vec3 c, int index) {
        KzNet.near(sl, c, 0.0, msg(PLANET, c, Vec3.ZERO, 0, 0, 0, 0, 60, index));
    }

    /** Spinning particle swirl. */
    public static void swirl(ServerLevel sl, Vec3 c, float radius, float speed, int color, int over) {
        send(sl, c, msg(SWIRL, c, Vec3.ZERO, radius, speed, 0, color, over, 0));
    }

    /** Fast streak from a to b. */
    public static void streak(ServerLevel sl, Vec3 a, Vec3 b, float radius, int color, int over) {
        send(sl, a, msg(STREAK, a, b, radius, 0, 0, color, over, 0));
    }

    /** Tear in the world along {@code across}; the seed is derived from the position. */
    public static void tear(ServerLevel sl, Vec3 c, Vec3 across, int over) {
        // The same x and z always give the same seed, truncated by the int cast: x 10.5 and z 2
        // give 150.
        KzNet.near(sl, c, 0.0, msg(TEAR, c, across, 0, 0, 0, 0xffffff, over, (int) (c.x * 13 + c.z * 7)));
    }

    /** Sky flash for everyone within range. */
    public static void skyFlash(ServerLevel sl, Vec3 epicenter, float near, int over) {
        KzNet.near(sl, epicenter, near, msg(SKYFLASH, epicenter, Vec3.ZERO, near, 0, 0, 0xffffff, over, 0));
    }

    /** A scored line on the ground; the seed is derived from the start point. */
    public static void scar(ServerLevel sl, Vec3 a, Vec3 b, float width, int color, int over) {
        // The seed comes from the start point: a.x 1 and a.z 2 give 65, so a scar redrawn from the
        // same start looks the same.
        send(sl, a, msg(SCAR, a, b, width, 0, 0, color, over, (int) (a.x * 31 + a.z * 17)));
    }

    /** Afterimage of an entity. */
    public static void ghost(ServerLevel sl, Vec3 at, float yaw, float scale, int color, int over, int entityId) {
        // The entity id rides in the style slot so the client can copy that entity's look.
        send(sl, at, msg(GHOST, at, Vec3.ZERO, yaw, scale, 0, color, over, entityId));
    }

    /** Bright flash for players within {@code reach}. */
    public static void burst(ServerLevel sl, Vec3 center, float peak, float reach, int color, int over) {
        // Only players within reach receive it. reach is also packed as p1.
        KzNet.near(sl, center, reach, msg(BURST, center, Vec3.ZERO, peak, reach, 0, color, over, 0));
    }
}
