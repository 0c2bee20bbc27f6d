/*
 * A projectile entity that moves itself each server tick from a private velocity. It can wait in
 * place before launch, steer toward a target and accelerate downward, and it detonates on the
 * first living victim or block its step crosses. spawn adds it to the level; delay, homing,
 * gravity, impact, size and state only write fields or synced data that tick reads, so they take
 * effect from the next tick. Clients only draw particle trails from the synced kind and charge
 * time, while movement, hit tests and the burst run on the server. It is never saved, and it is
 * discarded once its owner is gone.
 */
package com.torrolor.kazanov.entity;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.fight.Fx;
import com.torrolor.kazanov.fight.Wreck;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A projectile fired by a {@link KazanovEntity}.
 *
 * <p>It moves by its own velocity (position + velocity we steer ourselves, not
 * vanilla physics), optionally homing, falling under gravity or on a delayed
 * launch, and on impact detonates: blast damage, optional crater ({@link Wreck}),
 * optional set-alight.
 */
public class KzMissile extends Entity {
    /**
     * Kind ids pick the burst colour, ignition, debris and trail particles; ROCK and any id
     * outside this set fall to the default branches.
     */
    public static final int BLADE = 0, ROCK = 1, METEOR = 2, LANCE = 3, ORB = 4, SHARD = 5,
            LAVA = 6, STAR = 7, VOID = 8;

    /**
     * Synced so the client-side trail can choose particles by kind.
     */
    public static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(KzMissile.class, EntityDataSerializers.INT);
    /**
     * Half the size is the hit radius in tick; for example, size 2 gives r = 1, so the sweep box
     * grows by 1.3 and each victim box by 1.2.
     */
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(KzMissile.class, EntityDataSerializers.FLOAT);
    /**
     * Holds Block.getId of a state; blockState reads it back for ROCK and SHARD debris and turns
     * any air state into cobblestone.
     */
    public static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(KzMissile.class, EntityDataSerializers.INT);
    /** Ticks a delayed launch is shown charging (particles play over this). */
    public static final EntityDataAccessor<Integer> WAIT =
            SynchedEntityData.defineId(KzMissile.class, EntityDataSerializers.INT);

    /**
     * Stays -1 until spawn sets it; owner() resolves it afresh every tick.
     */
    private int ownerId = -1;
    /**
     * While positive, tick only counts it down, bobs and faces the target, with no collision test.
     */
    private int delay;          // ticks until it actually launches
    /**
     * Counted only on the server; it is checked against life and against the 120-tick homing
     * cutoff.
     */
    private int age;
    /**
     * With the check in tick, the missile is discarded on the tick age reaches 201.
     */
    private int life = 200;     // lifetime cap
    /**
     * Used only when delay reaches zero, as the length of the new velocity.
     */
    private double launch = 1.5; // speed it takes off at
    private double gravity;     // blocks/tick^2 pulling the shot down (0 = straight)
    /**
     * Used as the lerp factor toward the target direction, so 1 turns fully in one tick.
     */
    private float homing;       // 0..1 turn toward locked target per tick
    /**
     * Shared by delay and homing, and whichever was called last decides the target.
     */
    @Nullable private LivingEntity homeOn;
    /**
     * impactR is the blast radius and also gates effects: above 2.5 adds a ring, and 3.5 or more
     * adds shake and the big boom sound.
     */
    private float impactR = 2.0f, impactMul = 1.0f;
    /**
     * Crater radius; 0 means burst makes no crater.
     */
    private int crater;
    private Wreck.Style style = Wreck.Style.FIRE;

    /** Our own velocity, used instead of vanilla movement. */
    private Vec3 vel = Vec3.ZERO;

    public KzMissile(EntityType<? extends KzMissile> type, Level level) {
        super(type, level);
        // Vanilla movement and gravity are switched off so that only tick moves the missile.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(KIND, BLADE);
        b.define(SIZE, 1.0f);
        b.define(STATE, 0);
        b.define(WAIT, 0);
    }

    /** Fire a missile owned by {@code owner} from {@code from} with velocity {@code vel}. */
    public static KzMissile spawn(KazanovEntity owner, int kind, Vec3 from, Vec3 vel) {
        // The missile is built in the owner's level, and the owner id is kept so that tick can
        // find the owner again.
        KzMissile m = new KzMissile(KzReg.MISSILE.get(), owner.level());
        m.ownerId = owner.getId();
        m.entityData.set(KIND, kind);
        m.setPos(from.x, from.y, from.z);
        m.vel = vel;
        // Delta movement mirrors vel; orient sets the first rotation, so the missile faces its
        // path from the first frame.
        m.setDeltaMovement(vel);
        m.orient(vel);
        owner.level().addFreshEntity(m);
        return m;
    }

    /** Ballistic launch velocity that lands at {@code to} in {@code ticks}, given {@code gravity}. */
    public static Vec3 ballistic(Vec3 from, Vec3 to, int ticks, double gravity) {
        // T is at least 1, so zero or negative ticks never divide by zero. Example: rise 0, ticks
        // 10, gravity 0.05 gives dy = (0 + 0.5*0.05*10*11)/10 = 0.275.
        double T = Math.max(1, ticks);
        double dx = (to.x - from.x) / T, dz = (to.z - from.z) / T;
        // tick subtracts gravity before each move, so after T ticks the rise is T*dy - g*T(T+1)/2;
        // this term cancels that loss. For example, T=10 and g=0.05 add 2.75 blocks.
        double dy = (to.y - from.y + 0.5 * gravity * T * (T + 1)) / T;
        return new Vec3(dx, dy, dz);
    }

    public void delay(int ticks, @Nullable LivingEntity at, double launch) {
        this.delay = ticks;
        this.launch = launch;
        this.homeOn = at;
        // WAIT lets clients show the charge for the same number of ticks.
        this.entityData.set(WAIT, ticks);
    }

    public void homing(float strength, @Nullable LivingEntity at) {
        this.homing = strength;
        this.homeOn = at;
    }

    public void gravity(double g) { this.gravity = g; }

    public void impact(float radius, float dmgMul, int craterR, Wreck.Style style) {
        this.impactR = radius;
        this.impactMul = dmgMul;
        this.crater = craterR;
        this.style = style;
    }

    public void size(float s) { this.entityData.set(SIZE, s); }
    public void state(BlockState s) { this.entityData.set(STATE, Block.getId(s)); }
    public int kind() { return this.entityData.get(KIND); }
    public float size() { return this.entityData.get(SIZE); }
    /**
     * A state that was never set or resolves to air falls back to cobblestone for debris.
     */
    public BlockState blockState() {
        BlockState s = Block.stateById(this.entityData.get(STATE));
        return s.isAir() ? Blocks.COBBLESTONE.defaultBlockState() : s;
    }
    @Nullable
    public KazanovEntity owner() {
        // Returns null if the id no longer resolves or is not a KazanovEntity, which makes tick
        // discard the missile.
        return level().getEntity(ownerId) instanceof KazanovEntity k ? k : null;
    }

    private void orient(Vec3 dir) {
        // A near-zero vector has no direction, so the previous rotation is kept.
        if (dir.lengthSqr() < 1.0e-6) return;
        this.setYRot((float) (Mth.atan2(dir.x, dir.z) * (180D / Math.PI)));
        this.setXRot((float) (Mth.atan2(dir.y, dir.horizontalDistance()) * (180D / Math.PI)));
    }

    @Override
    public void tick() {
        // Old position and rotation are stored before moving, so the client interpolates between
        // ticks.
        this.xo = getX(); this.yo = getY(); this.zo = getZ();
        this.xRotO = getXRot(); this.yRotO = getYRot();
        super.tick();

        if (level().isClientSide()) {
            trail();
            return;
        }
        // Lifetime over, or fallen 40 blocks below the world floor.
        if (++age > life || getY() < level().getMinY() - 40) { discard(); return; }
        KazanovEntity k = owner();
        if (k == null) { discard(); return; }

        // Delayed launch: wait, bob a touch, then pick the target up and fly at them.
        if (delay > 0) {
            delay--;
            // The sine offset is added to the current height each tick, so the bob drifts around
            // the start point.
            setPos(getX(), getY() + Math.sin(age * 0.3) * 0.02, getZ()); // gentle bob while waiting
            if (homeOn != null) orient(homeOn.getEyePosition().subtract(position())); // face the target
            if (delay == 0) {
                // Aims at the living target's mid-height; otherwise it keeps the current heading,
                // or goes straight down if vel is about zero.
                Vec3 aim = (homeOn != null && homeOn.isAlive())
                        ? homeOn.position().add(0, homeOn.getBbHeight() * 0.5, 0)
                        : position().add(vel.lengthSqr() > 1.0e-6 ? vel : new Vec3(0, -1, 0));
                // Normalising then scaling makes the launch speed exactly launch, for example 1.5
                // blocks per tick, whatever the distance.
                vel = aim.subtract(position()).normalize().scale(launch);
                k.sound("whoosh", position(), 1.0f, 1.2f + random.nextFloat() * 0.4f);
            }
            // Returning here means the first real move happens on the next tick.
            return;
        }

        // Homing: steer toward the locked target (strength caps the turn rate).
        if (homing > 0 && homeOn != null && homeOn.isAlive() && age < 120) {
            double sp = vel.length();
            Vec3 want = homeOn.position().add(0, homeOn.getBbHeight() * 0.5, 0)
                    .subtract(position()).normalize().scale(sp);
            // After the lerp the vector is rescaled to sp, so homing turns the missile without
            // changing speed; for example, 0.2 moves it a fifth of the way toward the wanted
            // direction.
            vel = vel.lerp(want, homing).normalize().scale(sp);
        }
        // Gravity is applied after steering, so homing cannot cancel a tick's drop.
        vel = vel.add(0, -gravity, 0);

        Vec3 from = position(), to = from.add(vel);
        float r = size() * 0.5f;
        // The box spans the whole step, so a fast missile still finds victims between from and to.
        AABB sweep = new AABB(from, to).inflate(r + 0.3);
        // Direct hit on a living victim — swept, so a fast missile never tunnels past them.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, sweep, k::victim)) {
            AABB b = e.getBoundingBox().inflate(r + 0.2);
            // contains catches a victim already overlapping the start point, where clip finds no
            // entry.
            if (b.contains(from) || b.clip(from, to).isPresent()) {
                burst(k, e.position().add(0, e.getBbHeight() * 0.5, 0));
                return;
            }
        }
        // Blocks are tested only after the victims, so a victim inside the step's sweep wins over
        // a block in the same step.
        BlockHitResult bh = level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bh.getType() == HitResult.Type.BLOCK) { burst(k, bh.getLocation()); return; }

        // No hit: commit the step and keep delta movement and rotation in sync with vel.
        setPos(to.x, to.y, to.z);
        setDeltaMovement(vel);
        orient(vel);
    }

    private void burst(KazanovEntity k, Vec3 at) {
        ServerLevel l = (ServerLevel) level();
        // The colour is shared by the sphere and the ring below.
        int col = switch (kind()) {
            case BLADE, METEOR -> 0xFF7A1C;
            case LANCE -> 0xFF2020;
            case ORB -> 0x6FB0FF;
            case SHARD -> 0xE8ECFF;
            case LAVA -> 0xFFB43C;
            case STAR -> 0xFFFFFF;
            case VOID -> 0xA64CFF;
            default -> 0xC8B49A;
        };
        k.blast(at, impactR, impactMul, 0.7, 0.45);
        // Only the fire-like kinds set the victims inside the blast radius alight, for 4 seconds.
        if (kind() == BLADE || kind() == METEOR || kind() == LAVA || kind() == LANCE) {
            for (LivingEntity e : k.around(at, impactR)) if (k.victim(e)) e.igniteForSeconds(4);
        }
        // The crater is centred on the block containing the hit point.
        if (crater > 0) Wreck.crater(l, BlockPos.containing(at), crater, style);
        Fx.sphere(l, at, impactR * 0.9f, col, 9);
        if (impactR > 2.5f) Fx.ring(l, at.add(0, 0.2, 0), impactR * 2.2f, 1.0f, col, 12);
        if (kind() == ROCK || kind() == SHARD) {
            Fx.debris(l, at, 0.5f, 0.4f, List.of(blockState()), 40);
        }
        if (impactR >= 3.5f) Fx.shake(l, at, 0.8f, 30, 8);
        k.sound(impactR >= 3.5f ? "boom_big" : "boom", at, 1.0f + impactR * 0.4f,
                0.8f + random.nextFloat() * 0.4f);
        // Discarded after the effects, so one hit bursts only once.
        discard();
    }

    private void trail() {
        Level l = level();
        int kd = kind();
        double x = getX(), y = getY(), z = getZ();
        // tickCount counts client ticks since creation, so charge particles play for the first
        // WAIT ticks.
        if (entityData.get(WAIT) > 0 && tickCount < entityData.get(WAIT)) {
            // charging delay: charging particles gathering on the spot
            if (tickCount % 3 == 0) l.addParticle(kd == BLADE ? ParticleTypes.FLAME
                    : ParticleTypes.END_ROD, x, y, z, 0, 0.02, 0);
            return;
        }
        switch (kd) {
            case BLADE, METEOR -> { l.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0, 0);
                if (kd == METEOR) { l.addParticle(ParticleTypes.LARGE_SMOKE, x, y, z, 0, 0.02, 0);
                    l.addParticle(ParticleTypes.LAVA, x, y, z, 0, 0, 0); } }
            case ORB, STAR -> l.addParticle(ParticleTypes.END_ROD, x, y, z, 0, 0, 0);
            case SHARD -> l.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0, 0, 0);
            case VOID -> l.addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, 0, 0, 0);
            case LAVA -> l.addParticle(ParticleTypes.LAVA, x, y, z, 0, 0, 0);
            case LANCE -> l.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 0, 0, 0);
            // ROCK and unknown kinds leave a puff every other tick.
            default -> { if (tickCount % 2 == 0) l.addParticle(ParticleTypes.POOF, x, y, z, 0, 0, 0); }
        }
    }

    /**
     * Damage is refused and picking is off, so the missile cannot be shot down or targeted.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    /**
     * Rendered out to 256 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double dist) { return dist < 256 * 256; }
    @Override protected void readAdditionalSaveData(ValueInput tag) { }
    @Override protected void addAdditionalSaveData(ValueOutput tag) { }
    /**
     * Never written to disk, so the save hooks above store nothing.
     */
    @Override public boolean shouldBeSaved() { return false; }
}
