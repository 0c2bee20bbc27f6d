package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.net.KzNet;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Thin helper for broadcasting combat FX to nearby players.
 * All effects are dispatched as individual FxMsg packets.
 */
public final class Fx {
    private Fx() {}

    // -- type constants --
    public static final int RING = 1;
    /**
     * These type ids are sent as the first FxMsg field; the receiving side must use the same
     * numbers.
     */
    public static final int WARN = 2;
    public static final int WARN_LINE = 3;
    public static final int PILLAR = 4;
    public static final int BEAM = 5;
    public static final int SPHERE = 6;
    public static final int FLASH = 7;
    public static final int SHAKE = 8;
    public static final int CHAIN = 9;
    public static final int DEBRIS = 10;
    public static final int SLASH = 11;
    public static final int BOLT = 12;
    public static final int NUMBER = 13;
    public static final int SIGIL = 14;
    public static final int CRACK = 15;
    public static final int SPARKS = 16;
    public static final int SMOKE = 17;
    public static final int WAVE = 18;
    public static final int PLANET = 19;
    public static final int SWIRL = 20;
    public static final int STREAK = 21;
    public static final int BURST = 22;
    public static final int GHOST = 23;
    public static final int SCAR = 24;
    public static final int SKYFLASH = 25;
    public static final int TEAR = 26;

    public static final int CH_FIRE = 0, CH_BLACK = 1, CH_BLUE = 2, CH_SILVER = 3,
            CH_GOLD = 4, CH_VOID = 5, CH_STAR = 6, CH_IRON = 7;

    /**
     * Default broadcast radius for send, in world units.
     */
    private static final double FAR = 360.0;

    /**
     * Package-private, so other classes in this package can send messages they build themselves.
     */
    static void send(ServerLevel l, Vec3 at, KzNet.FxMsg m) {
        KzNet.near(l, at, FAR, m);
    }

    /**
     * The extra slot is reused: bolt and crack put a seed there, sigil a phase, sparks a count,
     * planet an index, ghost an entity id. The ints array is empty here.
     */
    private static KzNet.FxMsg msg(int type, Vec3 p, Vec3 q, float a, float b, float c, int color, int life, int extra) {
        // Effects without a payload send an empty int array.
        return new KzNet.FxMsg(type, p.x, p.y, p.z, q.x, q.y, q.z, a, b, c, color, life, extra, new int[0]);
    }

    // -- primary effects --

    /** Ring around a point. */
    public static void ring(ServerLevel l, Vec3 p, float radius, float band, int color, int life) {
        send(l, p, msg(RING, p, Vec3.ZERO, radius, band, 0, color, life, 0));
    }

    /** Danger disc - the telegraph everything must dodge. */
    public static void warn(ServerLevel l, Vec3 p, float radius, int color, int life) {
        send(l, p, msg(WARN, p, Vec3.ZERO, radius, 0, 0, color, life, 0));
    }

    /** Danger strip between two points. */
    public static void warnLine(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        // Dispatch is centred on the start point a.
        send(l, a, msg(WARN_LINE, a, b, width, 0, 0, color, life, 0));
    }

    /** Vertical column. */
    public static void pillar(ServerLevel l, Vec3 p, float radius, float height, int color, int life) {
        send(l, p, msg(PILLAR, p, Vec3.ZERO, radius, height, 0, color, life, 0));
    }

    /** Straight beam from a to b. */
    public static void beam(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        send(l, a, msg(BEAM, a, b, width, 0, 0, color, life, 0));
    }

    /** Spherical burst. */
    public static void sphere(ServerLevel l, Vec3 p, float radius, int color, int life) {
        send(l, p, msg(SPHERE, p, Vec3.ZERO, radius, 0, 0, color, life, 0));
    }

    /** Screen flash for players within {@code range}. */
    public static void flash(ServerLevel l, Vec3 p, float strength, float range, int color, int life) {
        // Flash, shake, burst and sky flash use their own range as the broadcast radius instead of
        // FAR, and also pass it in the message.
        KzNet.near(l, p, range, msg(FLASH, p, Vec3.ZERO, strength, range, 0, color, life, 0));
    }

    /** Camera shake for players within {@code range}. */
    public static void shake(ServerLevel l, Vec3 p, float strength, float range, int life) {
        KzNet.near(l, p, range, msg(SHAKE, p, Vec3.ZERO, strength, range, 0, 0, life, 0));
    }

    /** Chain: extend goes in the second float param, style in the extra slot. */
    public static void chain(ServerLevel l, Vec3 a, Vec3 b, float scale, int extend, int style, int life) {
        // The int extend is widened to float, which is exact only up to 2^24.
        send(l, a, msg(CHAIN, a, b, scale, extend, 0, 0, life, style));
    }

    /**
     * Debris: the block palette is sent inline in the ints array [0..63].
     * speed/spread are the float params; color=0; life = lifetime.
     * Blocks beyond 64 are dropped.
     */
    public static void debris(ServerLevel l, Vec3 p, float speed, float spread, List<BlockState> states, int life) {
        // At most 64 states are sent; an empty list sends an empty array.
        int[] d = new int[Math.min(64, states.size())];
        // Block.getId gives the numeric id of the block state.
        for (int i = 0; i < d.length; i++) d[i] = Block.getId(states.get(i));
        KzNet.FxMsg m = new KzNet.FxMsg(DEBRIS, p.x, p.y, p.z, 0, 0, 0, speed, spread, 0f, 0, life, 0, d);
        send(l, p, m);
    }

    /** Slash arc. */
    public static void slash(ServerLevel l, Vec3 p, Vec3 fwd, float radius, float roll, int color, int life) {
        send(l, p, msg(SLASH, p, fwd, radius, roll, 0, color, life, 0));
    }

    /** Lightning bolt from {@code a} to {@code b}. */
    public static void bolt(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        // Random seed in 0..99999 from the level random; every receiver of this one packet gets
        // the same seed.
        send(l, a, msg(BOLT, a, b, width, 0, 0, color, life, l.getRandom().nextInt(100000)));
    }

    /** Number: the long value is sent as its high and low ints. */
    public static void number(ServerLevel l, Vec3 p, long value, int color) {
        KzNet.FxMsg m = new KzNet.FxMsg(NUMBER, p.x, p.y, p.z, 0, 0, 0,
                0f, 0f, 0f,
                color, 30, 0, new int[]{(int)(value >>> 32), (int) value});
        send(l, p, m);
    }

    /** Magic circle, flat or upright. */
    public static void sigil(ServerLevel l, Vec3 p, float radius, int phase, int color, int life, boolean upright) {
        // upright travels as 1 or 0 in the second float; phase goes in the extra slot.
        send(l, p, msg(SIGIL, p, Vec3.ZERO, radius, upright ? 1 : 0, 0, color, life, phase));
    }

    /** Cracks along the ground. */
    public static void crack(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        send(l, a, msg(CRACK, a, b, width, 0, 0, color, life, l.getRandom().nextInt(100000)));
    }

    /** Spark burst. */
    public static void sparks(ServerLevel l, Vec3 p, int count, float speed, int color, int life) {
        // count rides in the extra slot, speed in the first float.
        send(l, p, msg(SPARKS, p, Vec3.ZERO, speed, 0, 0, color, life, count));
    }

    /** Smoke plume. */
    public static void smoke(ServerLevel l, Vec3 p, float radius, float height, int color, int life) {
        send(l, p, msg(SMOKE, p, Vec3.ZERO, radius, height, 0, color, life, 0));
    }

    /** Wave moving out from {@code p} along {@code dir}; {@code span} is its arc. */
    public static void wave(ServerLevel l, Vec3 p, Vec3 dir, float radius, float height, float span, int color, int life) {
        send(l, p, msg(WAVE, p, dir, radius, height, span, color, life, 0));
    }

    /** Planet visual with the given index. */
    public static void planet(ServerLevel l, Vec3 p, int index) {
        // Sent with radius 0 rather than FAR; life is fixed at 60, index in the extra slot.
        KzNet.near(l, p, 0, msg(PLANET, p, Vec3.ZERO, 0, 0, 0, 0, 60, index));
    }

    /** Spinning particle swirl. */
    public static void swirl(ServerLevel l, Vec3 p, float radius, float spin, int color, int life) {
        send(l, p, msg(SWIRL, p, Vec3.ZERO, radius, spin, 0, color, life, 0));
    }

    /** Fast streak from a to b. */
    public static void streak(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        send(l, a, msg(STREAK, a, b, width, 0, 0, color, life, 0));
    }

    /** Tear along the given axis; the seed in extra comes from the position. */
    public static void tear(ServerLevel l, Vec3 p, Vec3 along, int life) {
        // The seed is truncated toward zero, and the same spot always gives the same seed.
        // Example: x 10.5, z 2 gives 150.
        KzNet.near(l, p, 0, msg(TEAR, p, along, 0, 0, 0, 0xFFFFFF, life, (int) (p.x * 13 + p.z * 7)));
    }

    /** Sky flash for everyone within range. */
    public static void skyFlash(ServerLevel l, Vec3 p, float range, int ticks) {
        KzNet.near(l, p, range, msg(SKYFLASH, p, Vec3.ZERO, range, 0, 0, 0xFFFFFF, ticks, 0));
    }

    /** Scar between two points; the seed in extra comes from the start position. */
    public static void scar(ServerLevel l, Vec3 a, Vec3 b, float width, int color, int life) {
        // Same scheme with weights 31 and 17. Example: x 1, z 1 gives 48.
        send(l, a, msg(SCAR, a, b, width, 0, 0, color, life, (int) (a.x * 31 + a.z * 17)));
    }

    /** Ghost of an entity: yaw and scale as float params, the entity id in extra. */
    public static void ghost(ServerLevel l, Vec3 p, float yaw, float scale, int color, int life, int entity) {
        send(l, p, msg(GHOST, p, Vec3.ZERO, yaw, scale, 0, color, life, entity));
    }

    /** Bright flash for players within {@code range}. */
    public static void burst(ServerLevel l, Vec3 p, float strength, float range, int color, int life) {
        KzNet.near(l, p, range, msg(BURST, p, Vec3.ZERO, strength, range, 0, color, life, 0));
    }
}
