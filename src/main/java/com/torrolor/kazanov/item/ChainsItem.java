/*
 * Implements a chain weapon with three behaviours: melee hits ignite the target and draw a chain
 * effect; plain use throws a hook along the view ray; sneaking use hurts, ignites and knocks back
 * nearby creatures. A hook that strikes a living entity damages it and pulls it toward the player.
 * A hook that strikes a block launches the player and records a Hook in the static HOOKS map,
 * keyed by player UUID, with an active time window. reel, fed each player's post-tick event, reads
 * that map to keep pulling the player until the window ends, they arrive, or they cancel, and then
 * removes the entry. attributes() supplies the main-hand combat modifiers.
 */
package com.torrolor.kazanov.item;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.fight.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Chains of Kazanov. RMB throws a hook: a struck living target is hurt, set on fire and yanked closer; a struck block
 * pulls you toward it and keeps reeling you in for a short while. Shift+RMB — a whirlwind: hurts, ignites and knocks
 * back everyone nearby. Every melee hit sets the target on fire and leaves a chain.
 */
public class ChainsItem extends Item {
    public ChainsItem(Item.Properties props) {
        super(props);
    }

    /**
     * The first two modifiers reuse the base item ids, so they act as the weapon's own damage and
     * speed. Against a player's base values of 1 attack damage, 4 attack speed and 3 interaction
     * range, this gives 16 damage, 1.8 attacks per second and 6.5 blocks of reach.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 15.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(AosoKazanov.id("chains_reach"), 3.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build();
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Ignition applies on whichever side this runs; the chain and flame effects need a
        // ServerLevel.
        target.igniteForSeconds(4);
        if (attacker.level() instanceof ServerLevel sl) {
            // The hand point, 0.6 ahead of the eyes and 0.4 below, is computed the same way in use
            // and reel so chains always start from the same place.
            Vec3 hand = attacker.getEyePosition().add(attacker.getLookAngle().scale(0.6)).add(0, -0.4, 0);
            Fx.chain(sl, hand, target.position().add(0, target.getBbHeight() * 0.5, 0), 0.5f, 2, 0, 5);
            sl.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
        }
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; everything below runs on the server, which makes the
        // ServerLevel cast valid.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel sl = (ServerLevel) level;
        Vec3 eye = player.getEyePosition(), look = player.getLookAngle();
        Vec3 from = eye.add(look.scale(0.6)).add(0, -0.4, 0);
        if (player.isShiftKeyDown()) {
            // The cooldown is keyed by the item's default stack, so it applies to the item rather
            // than to this one stack: 50 ticks for the whirlwind.
            player.getCooldowns().addCooldown(getDefaultInstance(), 50);
            // The box is the player's block inflated by 7 on each side; the check below trims it
            // to a 6.5-block radius.
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, new AABB(player.blockPosition()).inflate(7),
                entity -> entity != player && entity.isAlive())) {
                if (e.distanceTo(player) > 6.5) continue;
                // 11 damage as a player attack.
                e.hurtOrSimulate(player.damageSources().playerAttack(player), 11);
                e.igniteForSeconds(5);
                // Knockback points from the player outward. Only its horizontal part is used,
                // scaled by 0.9, with a fixed lift of 0.35 added to the current motion.
                Vec3 pull = e.position().subtract(player.position()).normalize();
                e.setDeltaMovement(e.getDeltaMovement().add(pull.x * 0.9, 0.35, pull.z * 0.9));
                e.needsSync = true;
                e.syncVelocity = true;
            }
            for (int i = 0; i < 8; i++) { // whirlwind
                // Eight chains spaced 45° apart, each 6 blocks long at chest height.
                double a = i * Math.PI / 4;
                Fx.chain(sl, player.position().add(0, 1.1, 0), player.position().add(Math.cos(a) * 6, 1.1, Math.sin(a) * 6), 0.6f, 3, 0, 9);
            }
            Fx.ring(sl, player.position().add(0, 0.2, 0), 7f, 1.2f, 0xFF7A1C, 12);
            level.playSound(null, player.blockPosition(), KzReg.snd("chain_whip"), SoundSource.PLAYERS, 1.2f, 0.8f);
            return InteractionResult.CONSUME;
        }
        // Hook
        player.getCooldowns().addCooldown(getDefaultInstance(), 14);
        // A new throw cancels any reel in progress, even when the throw misses.
        HOOKS.remove(player.getUUID());
        double range = 26;
        Vec3 to = eye.add(look.scale(range));
        BlockHitResult block = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The entity search ends at the first solid block, so creatures behind a wall cannot be
        // hooked. When nothing is hit, the search covers the full 26 blocks.
        Vec3 impact = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;
        // Looks for the nearest living entity along the ray, widening each bounding box by 0.6 for
        // forgiving aim. It returns null when there is none.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, player, eye, impact, new AABB(eye, impact).inflate(1.5),
            entity -> entity instanceof LivingEntity && entity != player && entity.isAlive(), 0.6f);
        level.playSound(null, player.blockPosition(), KzReg.snd("chain_throw"), SoundSource.PLAYERS, 1f, 1.1f);
        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity e) {
            Vec3 ec = e.position().add(0, e.getBbHeight() * 0.5, 0);
            Fx.chain(sl, from, ec, 0.55f, 3, 0, 10);
            // The hooked entity takes 12 damage.
            e.hurtOrSimulate(player.damageSources().playerAttack(player), 12);
            e.igniteForSeconds(4);
            Vec3 pull = player.position().subtract(e.position());
            double dist = pull.length();
            if (dist > 2.5) { // hook into an enemy—yank closer
                // The target's motion is replaced, not added to, with speed min(2.2,
                // 0.22·distance) plus a lift of 0.35. At 5 blocks that is 1.1; from 10 blocks on
                // it is capped at 2.2. Targets within 2.5 blocks are not moved.
                e.setDeltaMovement(pull.normalize().scale(Math.min(2.2, dist * 0.22)).add(0, 0.35, 0));
                e.needsSync = true;
                e.syncVelocity = true;
            }
            level.playSound(null, e.blockPosition(), KzReg.snd("chain_clank"), SoundSource.PLAYERS, 1f, 1f);
        } else if (block.getType() == HitResult.Type.BLOCK) {
            Fx.chain(sl, from, impact, 0.55f, 3, 0, 12);
            Vec3 pull = impact.subtract(player.position());
            // The player's motion is replaced with speed min(1.8, 0.2·distance) toward the impact
            // point plus a lift of 0.42; anything from 9 blocks on hits the cap.
            player.setDeltaMovement(pull.normalize().scale(Math.min(1.8, pull.length() * 0.2)).add(0, 0.42, 0));
            player.needsSync = true;
            player.syncVelocity = true;
            player.resetFallDistance();
            // Reeling starts 2 game ticks after the throw and stops at the latest 34 ticks after
            // it.
            HOOKS.put(player.getUUID(), new Hook(impact, sl.getGameTime() + 2, sl.getGameTime() + 34));
            level.playSound(null, BlockPosHelper.at(impact), KzReg.snd("chain_clank"), SoundSource.PLAYERS, 1f, 0.8f);
        } else {
            // On a miss, only the chain effect is drawn, out to full range.
            Fx.chain(sl, from, to, 0.55f, 3, 0, 8);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The item never shows an enchantment glint.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("aoso_kazanov.chains.tip1").withStyle(ChatFormatting.GOLD));
        lines.accept(Component.translatable("aoso_kazanov.chains.tip2").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("aoso_kazanov.chains.tip3").withStyle(ChatFormatting.GRAY));
    }

    // ---- grappling hook state ----

    private record Hook(Vec3 at, long from, long until) {
    }

    /**
     * One hook per player. It is removed by reel when it ends or by a new throw; a block hook
     * overwrites nothing, because use clears the entry first.
     */
    private static final Map<UUID, Hook> HOOKS = new HashMap<>();

    /**
     * Called once per player tick. It does nothing for client players or players without a hook,
     * or before the hook's start tick.
     */
    public static void reel(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Hook hook = HOOKS.get(player.getUUID());
        if (hook == null) return;
        ServerLevel sl = player.level();
        long t = sl.getGameTime();
        if (t < hook.from) return; // wait until the hook has flown to the block
        // Distance is measured from about mid-body, 0.9 above the feet.
        Vec3 pos = player.position().add(0, 0.9, 0);
        Vec3 to = hook.at.subtract(pos);
        double dist = to.length();
        // Ends the reel past its window, within 1.6 blocks of the point, or when the player dies,
        // sneaks, rides something or stops holding chains in the main hand.
        if (t > hook.until || dist < 1.6 || !player.isAlive() || player.isShiftKeyDown() || player.isPassenger()
            || !(player.getMainHandItem().getItem() instanceof ChainsItem)) {
            HOOKS.remove(player.getUUID());
            if (dist < 1.6) { // arrived—small manual landing
                // Only arrival gets this soft landing: motion is cut to a quarter with a small
                // 0.18 lift. The other exits leave motion as it is.
                player.setDeltaMovement(player.getDeltaMovement().scale(0.25).add(0, 0.18, 0));
                player.needsSync = true;
                player.syncVelocity = true;
            }
            return;
        }
        // Speed grows with distance and is capped: 5 blocks gives 1.05, and 11 blocks would give
        // 1.77, capped to 1.7.
        double speed = Math.min(1.7, 0.45 + dist * 0.12);
        // Keeps 35% of the current motion and adds 75% of the speed along the unit direction; dist
        // is at least 1.6 here, so the division is safe. At 5 blocks that adds about 0.79 toward
        // the hook.
        Vec3 v = player.getDeltaMovement().scale(0.35).add(to.scale(speed / dist).scale(0.75));
        player.setDeltaMovement(v.x, v.y + 0.08, v.z); // keep slightly airborne
        player.needsSync = true;
        player.syncVelocity = true;
        // Reset every reel tick so the pull builds up no fall damage.
        player.resetFallDistance();
        // Counting from hook.from draws the first chain on the first reel tick.
        if ((t - hook.from) % 3 == 0) { // every 3 ticks redraw the chain from the hand to the hook point
            Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.6)).add(0, -0.4, 0);
            Fx.chain(sl, hand, hook.at, 0.5f, 3, 0, 4);
        }
    }

    /** Block position containing the given point. */
    static final class BlockPosHelper {
        static BlockPos at(Vec3 v) {
            // Takes the floor of each coordinate.
            return BlockPos.containing(v);
        }
    }
}
