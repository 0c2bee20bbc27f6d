// Stand-in for Minecraft's Entity: the host is not available here.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level: id, UUID, position, rotation, motion, box, synched data. The level ticks it
 * (Level.tickEntity); movement with block collision is in move().
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo;
    public float xRotO, yRotO;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean onGround;
    /** Set by callers that changed the motion, so it is sent to the client. */
    public boolean needsSync;
    public boolean syncVelocity;
    /** Set when the motion was changed by a hit, so it is sent to the client. */
    public boolean hurtMarked;
    public double fallDistance;
    private int remainingFireTicks;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;
    private final InterpolationHandler interpolation = new InterpolationHandler(this);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        this.entityData = b.build();
        this.dimensions = getDimensions(Pose.STANDING);
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /** Called by the synched data when a value changes. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() { return entityData; }

    // ---- identity ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    /** Host: moves the entity object into another level (dimension change). */
    public void setLevel(Level level) { this.level = level; }

    public RandomSource getRandom() { return random; }

    /**
     * This is always an empty registry access here, unlike Minecraft, where an entity hands on its
     * level's registry access.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /**
     * Every entity shares one DamageSources here, unlike Minecraft, where the level builds them
     * from its damage type registry.
     */
    public DamageSources damageSources() { return DamageSources.INSTANCE; }

    /** NeoForge's per-entity data that is saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, rotation, motion ----

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return (int) Math.floor(position.x); }
    public int getBlockZ() { return (int) Math.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    /** Places the entity with a rotation and no interpolation from the old spot. */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 p, float yaw, float pitch) { snapTo(p.x, p.y, p.z, yaw, pitch); }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setYRot(float yaw) {
        if (Float.isFinite(yaw)) yRot = yaw;
    }

    public void setXRot(float pitch) {
        if (Float.isFinite(pitch)) xRot = Math.max(-90, Math.min(90, pitch));
    }

    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yaw) {}

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (getX() - xo) * partial, yo + (getY() - yo) * partial, zo + (getZ() - zo) * partial);
    }

    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public double distanceToSqr(Vec3 p) { return position.distanceToSqr(p); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
        bb = dimensions.makeBoundingBox(position);
    }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public AABB getBoundingBox() { return bb; }

    // ---- flags ----

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean b) { noGravity = b; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    /**
     * The entity is never a passenger in this stub, which has no vehicles; Minecraft answers true
     * while the entity rides something.
     */
    public boolean isPassenger() { return false; }
    public boolean isPickable() { return true; }
    public boolean isPushable() { return false; }
    /**
     * Pushing does nothing here, while Minecraft's base Entity pushes two overlapping entities
     * apart.
     */
    public void push(Entity e) {}
    public boolean shouldBeSaved() { return !isRemoved(); }
    /**
     * The limit is a fixed 128 blocks here (64*64*4 = 128²), while Minecraft scales it with the
     * box size and a view scale.
     */
    public boolean shouldRenderAtSqrDistance(double d) { return d < 64 * 64 * 4; }
    public boolean shouldShowName() { return false; }
    public boolean canTeleport(Level from, Level to) { return true; }
    /** Only creative-mode style kills (generic kill, falling out of the world) still hurt it. */
    public void setPermanentlyInvulnerable(boolean b) { invulnerable = b; }

    public boolean isInWater() {
        // Any non-empty fluid in the block holding the position counts here; Minecraft instead
        // keeps a per-tick flag for water touching the box.
        return !level.getBlockState(blockPosition()).getFluidState().isEmpty();
    }

    public void resetFallDistance() { fallDistance = 0; }

    // ---- fire ----

    public void igniteForSeconds(float seconds) {
        if (remainingFireTicks <= 0 && seconds > 0 && !fireImmune() && this instanceof LivingEntity && !level.isClientSide())
            System.out.println("[fire] " + type + " #" + id + " set on fire");
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean fireImmune() { return type.fireImmune(); }

    // ---- damage ----

    /** Hurts on the server; on a client level nothing happens. */
    public boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel sl && hurtServer(sl, source, amount);
    }

    public boolean isInvulnerableToBase(DamageSource s) {
        // Fixed keys replace Minecraft's bypass-invulnerability and fire tags here, and the
        // creative-player and fall-immune cases that Minecraft also checks are left out.
        return isRemoved() || invulnerable && !s.is(DamageTypes.GENERIC_KILL) && !s.is(DamageTypes.FELL_OUT_OF_WORLD)
                || fireImmune() && (s.is(DamageTypes.ON_FIRE) || s.is(DamageTypes.IN_FIRE) || s.is(DamageTypes.LAVA));
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource s) {
        return isInvulnerableToBase(s);
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- life ----

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    /** One game tick; the level has already stored the old position and counted tickCount. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = 0;
            else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl)
                    hurtServer(sl, damageSources().onFire(), 1.0f);
                remainingFireTicks--;
                if (isInWater()) remainingFireTicks = 0;
            }
        }
        if (getY() < level.getMinY() - 64 && level instanceof ServerLevel sl) onBelowWorld(sl);
    }

    protected void onBelowWorld(ServerLevel sl) {
        discard();
    }

    /** Moves by the delta, stopping at solid blocks unless noPhysics; sets onGround and counts falls. */
    public void move(Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        AABB box = getBoundingBox();
        // Axes are resolved in a fixed Y, X, Z order with no stepping up, unlike Minecraft, which
        // orders X and Z by size and steps up low ledges.
        double dy = level.collide(box, 1, delta.y);
        box = box.move(0, dy, 0);
        double dx = level.collide(box, 0, delta.x);
        box = box.move(dx, 0, 0);
        double dz = level.collide(box, 2, delta.z);
        boolean landed = delta.y < 0 && dy != delta.y;
        onGround = landed;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        if (dy != delta.y) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        if (dx != delta.x) deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        if (dz != delta.z) deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        if (dy < 0) fallDistance -= dy;
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance);
            fallDistance = 0;
        }
    }

    protected void causeFallDamage(double distance) {
    }

    // ---- travel between levels ----

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    @Nullable
    public Entity teleport(TeleportTransition t) {
        ServerLevel to = t.newLevel();
        if (to == level) {
            snapTo(t.position().x, t.position().y, t.position().z, t.yRot(), t.xRot());
            setDeltaMovement(t.deltaMovement());
            t.postTeleportTransition().onTransition(this);
            return this;
        }
        if (!canTeleport(level, to) || isRemoved()) return null;
        Entity copy = type.create(to, EntitySpawnReason.DIMENSION_TRAVEL);
        if (copy == null) return null;
        CompoundTag tag = new CompoundTag();
        saveWithoutId(new ValueOutput(tag));
        copy.load(new ValueInput(tag));
        copy.snapTo(t.position().x, t.position().y, t.position().z, t.yRot(), t.xRot());
        copy.setDeltaMovement(t.deltaMovement());
        remove(RemovalReason.CHANGED_DIMENSION);
        to.addFreshEntity(copy);
        t.postTeleportTransition().onTransition(copy);
        return copy;
    }

    // ---- saving ----

    /** Writes the type id and all saved values; false (nothing written) when it is not saved. */
    public boolean save(ValueOutput out) {
        if (!shouldBeSaved()) return false;
        out.putString("id", type.id().toString());
        saveWithoutId(out);
        return true;
    }

    public void saveWithoutId(ValueOutput out) {
        // Values are stored under separate keys here, unlike Minecraft's int-array UUID and its
        // Pos, Motion and Rotation lists, so data saved by the game loads as the defaults.
        out.putString("UUID", uuid.toString());
        out.putDouble("PosX", getX());
        out.putDouble("PosY", getY());
        out.putDouble("PosZ", getZ());
        out.putDouble("MotionX", deltaMovement.x);
        out.putDouble("MotionY", deltaMovement.y);
        out.putDouble("MotionZ", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putDouble("FallDistance", fallDistance);
        out.putInt("Fire", remainingFireTicks);
        out.putBoolean("OnGround", onGround);
        out.putBoolean("NoGravity", noGravity);
        out.putBoolean("Invulnerable", invulnerable);
        if (persistentData != null) out.tag().put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        try {
            uuid = UUID.fromString(in.getStringOr("UUID", uuid.toString()));
        } catch (IllegalArgumentException ignored) {
        }
        deltaMovement = new Vec3(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        snapTo(in.getDoubleOr("PosX", 0), in.getDoubleOr("PosY", 0), in.getDoubleOr("PosZ", 0),
                in.getFloatOr("Yaw", 0), in.getFloatOr("Pitch", 0));
        fallDistance = in.getDoubleOr("FallDistance", 0);
        remainingFireTicks = in.getIntOr("Fire", 0);
        onGround = in.getBooleanOr("OnGround", false);
        noGravity = in.getBooleanOr("NoGravity", false);
        invulnerable = in.getBooleanOr("Invulnerable", false);
        if (in.tag().contains("NeoForgeData")) persistentData = in.tag().getCompoundOrEmpty("NeoForgeData").copy();
        readAdditionalSaveData(in);
    }

    // ---- client interpolation ----

    public InterpolationHandler getInterpolation() { return interpolation; }

    /** Called when a client copy starts moving toward a new server position. */
    public void onInterpolationStart(InterpolationHandler h) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.id() + " #" + id + " " + String.format("%.2f, %.2f, %.2f",
                getX(), getY(), getZ()) + "]";
    }
}
