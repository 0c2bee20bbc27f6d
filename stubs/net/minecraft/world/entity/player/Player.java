// Stand-in for Minecraft's Player: the host is not available here.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player: name, inventory (main hand = selected hotbar slot), abilities from the game mode,
 * item cooldowns, main-hand attribute modifiers, melee attack().
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;
    private ItemStack lastMainHand = ItemStack.EMPTY;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.ATTACK_SPEED)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ENTITY_INTERACTION_RANGE).build();
    }

    public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    /** Abilities changed: sent to the client by the server player; nothing to do here. */
    public void onUpdateAbilities() {}

    public GameType gameMode() { return gameMode; }

    /** Sets the game mode and the abilities that come with it. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || spectator;
        abilities.mayfly = creative || spectator;
        if (!abilities.mayfly) abilities.flying = false;
        if (spectator) abilities.flying = true;
        onUpdateAbilities();
    }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    protected boolean flyingNow() { return abilities.flying; }

    // ---- hands ----

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getOffhand();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.setOffhand(stack);
    }

    /** Throws the stack out in front of the player; null when the stack was empty. */
    public ItemEntity drop(ItemStack stack, boolean randomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        // The randomly and prediction arguments are ignored, so the stack always flies along the
        // look direction at speed 0.3 with no pickup delay, where Minecraft scatters it randomly
        // when randomly is true.
        ItemEntity ie = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        ie.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide()) level().addFreshEntity(ie);
        return ie;
    }

    public void sendOverlayMessage(Component message) {}

    // ---- combat ----

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource s) {
        // Only these two damage types get past invulnerability in this stub; Minecraft checks a
        // bypass tag and the damage game rules instead.
        return super.isInvulnerableTo(level, s) || abilities.invulnerable && !s.is(DamageTypes.GENERIC_KILL)
                && !s.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    protected void causeFallDamage(double distance) {
        if (!abilities.mayfly) super.causeFallDamage(distance);
    }

    /** Melee hit with the main hand: attack damage attribute, then the item's hurtEnemy/postHurtEnemy. */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel sl) || !target.isAlive()) return;
        // The plain attack damage attribute is used, with no cooldown scaling, critical hits,
        // sweeping or knockback as in Minecraft's Player.
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (!target.hurtServer(sl, damageSources().playerAttack(this), dmg)) return;
        ItemStack held = getMainHandItem();
        if (target instanceof LivingEntity le && !held.isEmpty()) {
            held.hurtEnemy(le, this);
            held.postHurtEnemy(le, this);
        }
    }

    @Override
    protected void collectDrops(ServerLevel level, List<ItemEntity> drops) {
        // Every stack is dropped with no keepInventory game rule check, unlike Minecraft.
        for (ItemStack s : inventory.removeAllItems())
            drops.add(new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), s));
    }

    /** Players stay dead until respawned by the host. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        cooldowns.tick();
        updateHeldModifiers();
        super.tick();
    }

    /** Applies the main-hand item's attribute modifiers (MAINHAND/ANY slots) while it is held. */
    private void updateHeldModifiers() {
        ItemStack now = getMainHandItem();
        if (now == lastMainHand) return;
        apply(lastMainHand, false);
        apply(now, true);
        lastMainHand = now;
    }

    private void apply(ItemStack stack, boolean add) {
        if (stack.isEmpty()) return;
        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods == null) return;
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
            if (e.slot() != EquipmentSlotGroup.MAINHAND && e.slot() != EquipmentSlotGroup.ANY) continue;
            AttributeInstance ai = getAttribute(e.attribute());
            if (ai == null) continue;
            if (add) ai.addTransientModifier(e.modifier());
            else ai.removeModifier(e.modifier().id());
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putString("GameMode", gameMode.name());
        out.putBoolean("MayFly", abilities.mayfly);
        out.putBoolean("Flying", abilities.flying);
        // Only the 36 main slots are written, so the off-hand stack and the selected slot are
        // lost, unlike Minecraft's Player.
        for (int i = 0; i < Inventory.SIZE; i++)
            if (!inventory.getItem(i).isEmpty()) out.store("Slot" + i, ItemStack.CODEC, inventory.getItem(i));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        setGameMode(GameType.valueOf(in.getStringOr("GameMode", "SURVIVAL")));
        abilities.mayfly = in.getBooleanOr("MayFly", abilities.mayfly);
        abilities.flying = abilities.mayfly && in.getBooleanOr("Flying", false);
        for (int i = 0; i < Inventory.SIZE; i++) inventory.setItem(i, in.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }

    @Override
    public String toString() {
        return "Player[" + name + " " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
