// Stand-in for Minecraft's LivingEntity: the host is not available here.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Health (synched), attributes, effects, damage with a 10-tick hurt window, death with drops
 * (LivingDropsEvent), and plain walking physics (gravity, drag, block collision) in travel().
 */
public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    /** Game tick (cut to int) the last arm swing began, -1 for none, and its length in ticks. */
    public static final EntityDataAccessor<Integer> DATA_SWING_AT =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> DATA_SWING_LEN =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    /**
     * Only the two hands are held; this stub has no armor or other equipment slots, unlike
     * Minecraft's LivingEntity.
     */
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack useItem = ItemStack.EMPTY;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    protected float lastHurt;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(s != null ? s : defaultAttributes());
        setHealth(getMaxHealth());
    }

    /** The attribute set used when the host has none registered for the type. */
    protected AttributeSupplier defaultAttributes() {
        return createLivingAttributes().build();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DATA_HEALTH_ID, 1.0f);
        b.define(DATA_SWING_AT, -1);
        b.define(DATA_SWING_LEN, 6);
    }

    // ---- health and attributes ----

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float h) {
        entityData.set(DATA_HEALTH_ID, Math.max(0, Math.min(getMaxHealth(), h)));
    }

    /** Adds absolute health points while alive (regeneration, healing potions). */
    public void heal(float amount) {
        if (getHealth() > 0) setHealth(getHealth() + amount);
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }

    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }

    public boolean isDeadOrDying() { return getHealth() <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    // ---- size and rotation ----

    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yaw) { yHeadRot = yaw; }

    public void setYBodyRot(float yaw) { yBodyRot = yaw; }

    protected void tickHeadTurn(float yBodyRotT) {
        yBodyRot += (yBodyRotT - yBodyRot) * 0.3f;
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    // ---- hands and items ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand == InteractionHand.MAIN_HAND ? 0 : 1];
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getUseItem() { return useItem; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; }

    /** Holding up the item in use (the stand-in's items in use are shields). */
    public boolean isBlocking() { return !useItem.isEmpty(); }

    /** Starts an arm swing (synched, so client copies play it too). */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        // The hand and updateSelf arguments are ignored here, so both hands share one swing state.
        entityData.set(DATA_SWING_AT, (int) level().getGameTime());
        entityData.set(DATA_SWING_LEN, Math.max(1, animation.duration()));
    }

    /** Progress 0..1 of the current arm swing at the partial tick; 0 when not swinging. */
    public float getSwingAnimation(float partialTick) {
        int at = entityData.get(DATA_SWING_AT);
        if (at < 0) return 0;
        float t = ((int) level().getGameTime() - at + partialTick) / entityData.get(DATA_SWING_LEN);
        return t < 0 || t >= 1 ? 0 : t;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance e, @Nullable Entity source) {
        // An existing instance of the same effect is simply replaced and true is always returned;
        // Minecraft merges it with the current one and can refuse it.
        effects.put(e.getEffect(), e);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    // ---- damage ----

    public void setInvulnerableTime(int t) { invulnerableTime = t; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent ev = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (ev.isCanceled()) return false;
        amount = ev.getAmount();
        float before = getHealth();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(level, source, amount);
        }
        System.out.printf("[hurt] %s #%d took %.1f, health %.1f%n", getType(), getId(), before - getHealth(), getHealth());
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0) return;
        // Health drops by the full amount, because this stub does not reduce damage; in Minecraft,
        // armor, enchantments and absorption reduce it first.
        setHealth(getHealth() - amount);
    }

    @Nullable

    /** Death: drops go through LivingDropsEvent and are added to the level unless it is cancelled. */
    public void die(DamageSource source) {
        // No LivingDeathEvent is posted and no experience drops here, unlike Minecraft with
        // NeoForge, which do both on death.
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel sl) {
            List<ItemEntity> drops = new ArrayList<>();
            collectDrops(sl, drops);
            LivingDropsEvent ev = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops));
            if (!ev.isCanceled()) for (ItemEntity ie : drops) sl.addFreshEntity(ie);
        }
    }

    /** What falls out on death (held items here; players drop their inventory). */
    protected void collectDrops(ServerLevel level, List<ItemEntity> drops) {
        for (int i = 0; i < hands.length; i++) {
            if (!hands[i].isEmpty()) drops.add(new ItemEntity(level, getX(), getY() + 0.5, getZ(), hands[i]));
            hands[i] = ItemStack.EMPTY;
        }
    }

    @Override
    protected void causeFallDamage(double distance) {
        float dmg = (float) Math.ceil(distance - 3);
        if (dmg > 0 && level() instanceof ServerLevel sl) hurtServer(sl, damageSources().fall(), dmg);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        aiStep();
        tickHeadTurn(getYRot());
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide()) effects.values().removeIf(e -> !e.tick());
    }

    /** Below the world: out-of-world damage every tick instead of vanishing. */
    @Override
    protected void onBelowWorld(ServerLevel sl) {
        hurtServer(sl, damageSources().fellOutOfWorld(), 4.0f);
    }

    /** Non-players are removed 20 ticks after dying. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (level().isClientSide()) {
            getInterpolation().interpolate();
            return;
        }
        if (level() instanceof ServerLevel sl && !isDeadOrDying()) serverAiStep(sl);
        travel(Vec3.ZERO);
        pushEntities();
    }

    protected void serverAiStep(ServerLevel level) {
    }

    /**
     * Empty here, so living entities never push one another; Minecraft's pushEntities pushes apart
     * the entities it collides with.
     */
    protected void pushEntities() {
    }

    /** Plain physics: gravity (or levitation), moved with collision, then drag and ground friction. */
    public void travel(Vec3 input) {
        Vec3 v = getDeltaMovement();
        MobEffectInstance lev = getEffect(MobEffects.LEVITATION);
        double vy = v.y;
        if (lev != null) vy += (0.05 * (lev.getAmplifier() + 1) - vy) * 0.2;
        else if (!isNoGravity() && !flyingNow()) vy -= 0.08;
        setDeltaMovement(v.x, vy, v.z);
        move(new Vec3(v.x + input.x, vy, v.z + input.z));
        Vec3 after = getDeltaMovement();
        double f = onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * f, after.y * (flyingNow() ? 0.6 : 0.98), after.z * f);
        if (flyingNow()) fallDistance = 0;
    }

    /** True while the entity holds itself up in the air (flying players). */
    protected boolean flyingNow() { return false; }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Effects, attributes and absorption are not saved or read back, unlike Minecraft, which
        // stores them with the entity.
        out.putFloat("Health", getHealth());
        out.putInt("HurtTime", hurtTime);
        out.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setHealth(in.getFloatOr("Health", getMaxHealth()));
        hurtTime = in.getIntOr("HurtTime", 0);
        deathTime = in.getIntOr("DeathTime", 0);
    }
}
