/*
 * Runs short-lived boss hazards on the server. spawn ties a hazard to its owner by id and copies
 * kind, radius, lifetime and the owner's phase into synced data, and tick then dispatches on kind
 * until the lifetime passes or the owner can no longer be found. A tornado chases the nearest
 * accepted player and launches and ignites whatever it reaches; a black hole pulls and crushes
 * and, if its owner still exists at expiry, collapses in a blast; a clone turns toward its target,
 * dashes in a line through it and vanishes; a nova only grows its radius. A clone needs dashAt
 * called after spawn, or it discards itself on its first server tick.
 */
package com.torrolor.kazanov.entity;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.fight.Fx;
import com.torrolor.kazanov.fight.Wreck;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived boss hazards: a homing tornado, a pulling black hole, dashing
 * clones, and a growing nova.
 */
public class KzHazard extends Entity {
    /**
     * Any other kind value does nothing until the lifetime ends.
     */
    public static final int TORNADO = 0;
    public static final int BLACK_HOLE = 1;
    public static final int CLONE = 2;
    public static final int NOVA = 3;

    /**
     * Kept in synced data so clients can read them through the accessors below.
     */
    public static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(KzHazard.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(KzHazard.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(KzHazard.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(KzHazard.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(KzHazard.class, EntityDataSerializers.INT);

    /**
     * Resolved through owner() each tick; an unresolved id ends the hazard.
     */
    private int ownerId = -1;

    // clone state
    @Nullable private LivingEntity dashTarget;
    /**
     * Compared with tickCount, so it counts ticks since spawn; -1 means unset.
     */
    private int dashAt = -1;
    private int dashTicks = 6;
    private Vec3 dashFrom = Vec3.ZERO;
    private Vec3 dashTo = Vec3.ZERO;
    /**
     * Set once a dash strike lands, so later dash ticks stop striking.
     */
    private boolean dashHit;

    public KzHazard(EntityType<? extends KzHazard> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(KIND, TORNADO);
        b.define(RADIUS, 1.0f);
        // A lifetime of 100 ticks unless spawn sets another.
        b.define(LIFE, 100);
        b.define(COLOR, 0xFFFFFF);
        b.define(PHASE, 1);
    }

    public static KzHazard spawn(KazanovEntity owner, int kind, Vec3 p, float radius, int life) {
        KzHazard h = new KzHazard(KzReg.HAZARD.get(), owner.level());
        h.ownerId = owner.getId();
        h.entityData.set(KIND, kind);
        h.entityData.set(RADIUS, radius);
        h.entityData.set(LIFE, life);
        // The phase is copied once and does not follow later changes on the owner.
        h.entityData.set(PHASE, owner.phase());
        h.setPos(p.x, p.y, p.z);
        h.setYRot(owner.getYRot());
        owner.level().addFreshEntity(h);
        return h;
    }

    public void setColor(int c) { entityData.set(COLOR, c); }

    /** Clone: dash at the target after {@code after} ticks, lasting {@code ticks}. */
    public void dashAt(LivingEntity at, int after, int ticks) {
        // Must be called for clones; with no target clone() discards the hazard.
        this.dashTarget = at;
        this.dashAt = after;
        this.dashTicks = ticks;
    }

    public int kind() { return entityData.get(KIND); }
    public float radius() { return entityData.get(RADIUS); }
    public int life() { return entityData.get(LIFE); }
    public int color() { return entityData.get(COLOR); }
    public int phase() { return entityData.get(PHASE); }

    @Nullable
    private KazanovEntity owner() {
        // Returns null if the id names no entity or a non-KazanovEntity.
        return level().getEntity(ownerId) instanceof KazanovEntity k ? k : null;
    }

    @Override public void tick() {
        xo = getX(); yo = getY(); zo = getZ();
        // Previous rotation is kept too, because tornadoes and clones turn every tick.
        yRotO = getYRot();
        super.tick();
        if (level().isClientSide()) return;
        KazanovEntity k = owner();
        // With life 100 the hazard acts on ticks up to 100 and is removed on tick 101.
        if (k == null || tickCount > life()) {
            // Collapse needs the owner for its blast, so an orphaned black hole just disappears.
            if (k != null && kind() == BLACK_HOLE) collapse(k);
            discard();
            return;
        }
        ServerLevel l = (ServerLevel) level();
        switch (kind()) {
            case TORNADO -> tornado(k, l);
            case BLACK_HOLE -> hole(k, l);
            case CLONE -> clone(k, l);
            // For example at tick 28 the radius is 1 + 5·0.5 = 3.5, reaching 6 from tick 56 on.
            case NOVA -> entityData.set(RADIUS, 1.0f
                    + 5.0f * Math.min(1f, tickCount / 56f));        // grows to full size over 56 ticks
            default -> {}
        }
    }

    // ---- tornado: homing, throws, burns ------------------------------------

    private void tornado(KazanovEntity k, ServerLevel l) {
        // Picks the nearest player within 70 blocks that k.victim accepts; with none the goal is
        // the tornado's own spot and it stays put.
        LivingEntity near = null;
        double bd = 70 * 70;
        for (Player p : k.fightersNear()) {
            double d = p.distanceToSqr(this);
            if (d < bd && k.victim(p)) { bd = d; near = p; }
        }
        Vec3 goal = near != null ? near.position() : position();
        // Movement is horizontal only: farther than 0.3 blocks it steps 0.24 per tick, otherwise
        // it moves the whole small remaining offset.
        Vec3 d = goal.subtract(position()).multiply(1, 0, 1);
        if (d.length() > 0.3) d = d.normalize().scale(0.24);
        double nx = getX() + d.x, nz = getZ() + d.z;
        double ny = k.groundY(nx, nz);                      // ride the terrain
        // Easing 30% of the way to ground height each tick smooths slopes instead of snapping.
        setPos(nx, Mth.lerp(0.3, getY(), ny), nz);
        // Spins 25 degrees per tick.
        setYRot(getYRot() + 25);

        float r = radius();
        // Every 8 ticks, entities within r+0.6 horizontally and less than 12 blocks above the base
        // are struck; e.getY is used in the distance, so height is left out of it.
        if (tickCount % 8 == 0) {
            for (LivingEntity e : k.around(position().add(0, 3, 0), r + 3)) {
                double hd = Math.sqrt(e.distanceToSqr(getX(), e.getY(), getZ()));
                if (hd < r + 0.6 && e.getY() < getY() + 12 && k.strike(e, 0.5f)) {
                    // tangential launch + lift
                    k.push(e, new Vec3(-d.z * 3, 0.9, d.x * 3));
                    // Fire is only set when k.strike reports a hit.
                    e.igniteForSeconds(4);
                }
            }
        }
        // Echo: the vortex burns the ground around it
        if (tickCount % 2 == 0 && level().dimension() == KzReg.ECHO) {
            // Uniform angle and uniform distance put more burns near the centre than at the rim.
            double a = random.nextDouble() * Math.PI * 2, rr = random.nextDouble() * r;
            Wreck.burnAt(l, Mth.floor(getX() + Math.cos(a) * rr),
                    Mth.floor(getZ() + Math.sin(a) * rr), Wreck.Style.FIRE);
        }
        // A burn sound every 20 ticks.
        if (tickCount % 20 == 0) k.sound(SoundEvents.BLAZE_BURN, position(), 2.0f, 0.5f);
    }

    // ---- black hole: pulls, crushes, collapses when it expires -------------

    private void hole(KazanovEntity k, ServerLevel l) {
        // Pull strength grows from 0.05 at the edge to 0.25 at the centre; with R=8 and len=4, s
        // is 0.15, and d.scale(s/len) gives a vector of length s toward the core.
        float R = radius();
        for (LivingEntity e : k.around(position(), R)) {
            Vec3 d = position().subtract(e.position().add(0, e.getBbHeight() * 0.5, 0));
            double len = d.length();
            // Entities almost at the centre are skipped, which avoids dividing by a near-zero
            // length.
            if (len > R || len < 0.01) continue;
            double s = 0.05 + 0.20 * (1 - len / R);
            // Damping existing velocity by 0.85 each tick lets the pull dominate over a few ticks.
            e.setDeltaMovement(e.getDeltaMovement().scale(0.85).add(d.scale(s / len)));
            // Forces the new velocity to sync and clears fall distance so the pull does not build
            // up fall damage.
            e.needsSync = true; e.syncVelocity = true; e.resetFallDistance();
            // Within 3 blocks of the core, entities are struck every 8 ticks.
            if (len < 3.0 && tickCount % 8 == 0) k.strike(e, 1.2f);
        }
        if (tickCount % 30 == 0) k.sound("black_hole", position(), 3.0f, 0.8f);
        if (tickCount % 6 == 0) {
            Fx.swirl(l, position(), 6f, 0.4f, 0xA64CFF, 8);
        }
    }

    /**
     * Collapse uses a fixed size of 10 rather than the hazard's own radius.
     */
    private void collapse(KazanovEntity k) {
        ServerLevel l = (ServerLevel) level();
        k.blast(position(), 10, 2.0f, 1.8, 0.5);
        Fx.sphere(l, position(), 10, 0xA64CFF, 14);
        Fx.ring(l, position(), 24, 2.0f, 0xA64CFF, 18);
        Fx.flash(l, position(), 0.4f, 80, 0xC080FF, 8);
        k.sound("boom_big", position(), 4.0f, 0.5f);
    }

    // ---- clone: aim at target, ghost-dash, then vanish ---------------------

    private void clone(KazanovEntity k, ServerLevel l) {
        LivingEntity tg = dashTarget;
        if (tg == null) { discard(); return; }
        int t = tickCount;
        // Before the dash the clone only turns to face the target.
        if (t < dashAt) {
            // telegraph: clones face the victim before striking
            Vec3 d = tg.position().subtract(position());
            // atan2 gives the angle from the x axis; converting to degrees and subtracting 90
            // turns it into yaw.
            setYRot((float) (Mth.atan2(d.z, d.x) * 180 / Mth.PI) - 90);
            return;
        }
        if (t == dashAt) {
            dashFrom = position();
            Vec3 aim = tg.position().add(0, 0.2, 0);
            // The end point overshoots the aim by 10 blocks, so the dash passes through and beyond
            // the target.
            dashTo = aim.add(aim.subtract(dashFrom).normalize().scale(10));
            k.sound("whoosh", position(), 2.0f, 0.7f);
        }
        // The dash covers dashTicks+1 ticks; with dashTicks 6 the clone sits at fractions 0, 1/6 …
        // 1 of the line.
        if (t >= dashAt && t <= dashAt + dashTicks) {
            Vec3 prev = position();
            Vec3 p = dashFrom.lerp(dashTo, (t - dashAt) / (double) dashTicks);
            setPos(p.x, p.y, p.z);
            Fx.streak(l, prev.add(0, 1.4, 0), p.add(0, 1.4, 0), 1.4f, color(), 10);
            if (!dashHit)
                for (LivingEntity e : k.around(p.add(0, 1, 0), 2.2))
                    if (k.strike(e, 1.6f)) {
                        // Every entity struck in the same tick is pushed along the dash direction
                        // with a small lift, and strikes stop from the next tick on.
                        dashHit = true;
                        k.push(e, dashTo.subtract(dashFrom).normalize().scale(1.2).add(0, 0.4, 0));
                    }
        }
        // The clone lingers 6 ticks after its dash ends, then is removed.
        if (t > dashAt + dashTicks + 6) discard();
    }

    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 300 * 300; }
    @Override protected void readAdditionalSaveData(ValueInput t) {}
    @Override protected void addAdditionalSaveData(ValueOutput t) {}
    /**
     * Hazards are never written to saves, which is why both save hooks are empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
    /**
     * Damage is ignored and the hazard cannot be picked; only expiry or its own logic removes it.
     */
    @Override public boolean hurtServer(ServerLevel l, DamageSource s, float a) { return false; }
    @Override public boolean isPickable() { return false; }
}
