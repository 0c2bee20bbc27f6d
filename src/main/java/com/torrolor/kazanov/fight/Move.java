/*
 * Describes one fight move as fixed data (phase, slot, timing, range limits, animation id) plus a
 * Body callback that takes the entity and a Run. A Run holds the changing state of one execution
 * of a move, so a single Move definition can back many executions, each with its own Run. Run
 * itself sets only the move and the optional target; its counters, vectors, point list, hit set
 * and done flag are left for the Body and caller to update.
 */
package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;

/**
 * Data definition of a single move: timings, range gates, animation id
 * and per-tick body.
 */
public final class Move {
    public final int id;
    public final int phase;
    public final int slot;
    public final String key;
    public final int length, cooldown;
    public final float minRange, maxRange;
    public final int anim;
    public final Body body;

    public Move(int phase, int slot, String key, int length, int cooldown,
                float minRange, float maxRange, int anim, Body body) {
        // Derived from phase and slot, five ids per phase, e.g. phase 2, slot 3 gives 5 + 3 = 8.
        // Ids stay distinct across phases only while slot keeps within a five-wide range.
        this.id = (phase - 1) * 5 + slot;
        this.phase = phase;
        this.slot = slot;
        this.key = key;
        this.length = length;
        this.cooldown = cooldown;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.anim = anim;
        this.body = body;
    }

    /**
     * Receives the shared Move's Run, so any per-execution state belongs in the Run, not in the
     * Body.
     */
    public interface Body {
        void tick(KazanovEntity k, Run r);
    }

    /** Animation ids. */
    public static final int A_NONE = 0;
    public static final int A_LASH = 1;
    public static final int A_HOOK = 2;
    public static final int A_FORGE = 3;
    public static final int A_SPIN = 4;
    public static final int A_LEAP = 5;
    public static final int A_DIG = 6;
    public static final int A_SLAM = 7;
    public static final int A_STOMP = 8;
    public static final int A_FIST = 9;
    public static final int A_SWEEP = 10;
    public static final int A_CAST = 11;
    public static final int A_DASH = 12;
    public static final int A_PUNCH = 13;
    public static final int A_BEAM = 14;
    public static final int A_PULL = 15;
    public static final int A_ROAR = 16;
    public static final int A_CROSS = 17;
    public static final int A_DIVE = 18;
    public static final int A_RAISE2 = 19;
    public static final int A_SPLIT = 20;
    public static final int A_SWIPE = 21;

    /** Mutable state of one running move. */
    public static final class Run {
        public final Move m;
        public int t;
        public @javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target;
        /**
         * These start at ZERO, so tpos() returns the origin when there is no target and a was
         * never set.
         */
        public net.minecraft.world.phys.Vec3 a = net.minecraft.world.phys.Vec3.ZERO;
        public net.minecraft.world.phys.Vec3 b = net.minecraft.world.phys.Vec3.ZERO;
        public net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.ZERO;
        public final java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
        /**
         * Holds entity UUIDs for this run only; a HashSet ignores duplicate adds.
         */
        public final java.util.Set<java.util.UUID> hit = new java.util.HashSet<>();
        public int n;
        public float f;
        public boolean flag;
        public @javax.annotation.Nullable Object obj;
        public boolean done;

        public Run(Move m, @javax.annotation.Nullable net.minecraft.world.entity.LivingEntity target) {
            this.m = m;
            this.target = target;
        }

        public net.minecraft.world.phys.Vec3 tpos() {
            // Falls back to the stored vector a whenever target is null.
            return target != null ? target.position() : a;
        }
    }
}
