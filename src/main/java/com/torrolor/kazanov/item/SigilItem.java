/*
 * Handles an item that selects and starts arena phases 1 to 11. The selected phase lives in the
 * stack's custom data under "kz_phase"; the player's furthest phase lives in a "PlayerPersisted"
 * sub-compound of persistent data under REACHED. reach only ever raises that record and announces
 * new unlocks. Sneaking use cycles the stack's phase through 1..reached. Plain use calls
 * Arena.begin with the stack's phase capped at reached. Creative players count as having reached
 * phase 11.
 */
package com.torrolor.kazanov.item;

import com.torrolor.kazanov.fight.Arena;
import com.torrolor.kazanov.fight.Phase;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Sigil of Kazanov. RMB starts the arena fight at the phase stored on the stack, capped at the furthest phase the
 * player has reached. Shift+RMB cycles the stored phase through the phases reached so far. In creative every phase
 * is open.
 */
public class SigilItem extends Item {
    /** Persistent-data key for the furthest phase the player has reached. */
    public static final String REACHED = "aoso_kz_reached";

    public SigilItem(Item.Properties props) {
        super(props);
    }

    /** Furthest phase available to the player; creative players have all of them. */
    public static int reached(Player player) {
        // Creative mode returns 11 whatever is stored.
        if (player.getAbilities().instabuild) return 11;
        // The stored value is clamped to 1..11: a missing value counts as 1, and 15 would count as
        // 11.
        return Math.max(1, Math.min(11, player.getPersistentData().getCompoundOrEmpty("PlayerPersisted").getIntOr(REACHED, 0)));
    }

    /**
     * Equal or lower phases are ignored, so the record never goes down.
     */
    public static void reach(Player player, int phase) {
        CompoundTag pd = player.getPersistentData();
        CompoundTag keep = pd.getCompoundOrEmpty("PlayerPersisted");
        if (phase > keep.getIntOr(REACHED, 0)) {
            keep.putInt(REACHED, phase);
            // Putting the sub-compound back attaches it when it did not exist yet, since the
            // edited one may be a fresh empty tag.
            pd.put("PlayerPersisted", keep);
            // No unlock message for phase 1 or in creative mode.
            if (phase > 1 && !player.getAbilities().instabuild) {
                player.sendSystemMessage(Component.translatable("aoso_kazanov.sigil.unlocked", Phase.roman(phase),
                    Component.translatable("aoso_kazanov.phase." + Phase.KEY[phase - 1])).withStyle(ChatFormatting.GOLD));
            }
        }
    }

    /** Which stage is stored on the stack (missing or invalid data counts as the first). */
    public static int phase(ItemStack stack) {
        // A stack with no custom data counts as phase 1.
        var data = stack.get(DataComponents.CUSTOM_DATA);
        int p = data == null ? 1 : data.copyTag().getIntOr("kz_phase", 0);
        // A missing key reads as 0, and any value outside 1..11 falls back to 1.
        return p >= 1 && p <= 11 ? p : 1;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            // Shift+RMB: cycle through the phases reached so far.
            int reached = reached(player);
            // With nothing beyond phase 1, the server only shows a hint and changes nothing. On
            // the client this branch is skipped, and the formula below yields 1 anyway.
            if (reached <= 1 && !level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("aoso_kazanov.sigil.first").withStyle(ChatFormatting.GRAY));
                return InteractionResult.SUCCESS;
            }
            // Wraps within 1..reached. With reached 4: stored 2 gives 3, stored 4 gives 1, and
            // stored 7 is capped to 4 and so also gives 1.
            int next = Math.min(phase(stack), reached) % reached + 1;
            // The tag is copied, edited and stored as a new component value rather than changed in
            // place.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt("kz_phase", next);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (!level.isClientSide()) {
                // A pure-white phase colour is swapped for a different fixed colour in the
                // overlay.
                player.sendOverlayMessage(Component.translatable("aoso_kazanov.sigil.chosen", Phase.roman(next),
                    Component.translatable("aoso_kazanov.phase." + Phase.KEY[next - 1])).withStyle(s -> s.withColor(Phase.COLOR[next - 1] == 0xFFFFFF ? 0xE8F6FF : Phase.COLOR[next - 1])));
                // Pitch rises 0.08 per phase: 0.68 for phase 1, 1.48 for phase 11.
                level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8f, 0.6f + next * 0.08f);
            }
            return InteractionResult.SUCCESS;
        }
        // RMB: start the arena at the selected phase.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // The 60-tick cooldown is applied only when a fight actually starts on the server.
            player.getCooldowns().addCooldown(getDefaultInstance(), 60);
            level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.6f, 0.5f);
            // Capping at reached stops a stack set to a higher phase, for example while in
            // creative, from skipping ahead.
            Arena.begin(sp, Math.min(phase(stack), reached(sp)));
        }
        // Both sides report success, so the client and server agree on the result of the use.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        // The tooltip shows the stored phase as it is, without the cap by the player's progress.
        int p = phase(stack);
        lines.accept(Component.translatable("aoso_kazanov.sigil.tip1").withStyle(ChatFormatting.GOLD));
        lines.accept(Component.translatable("aoso_kazanov.sigil.tip2").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("aoso_kazanov.sigil.tip3", Phase.roman(p),
            Component.translatable("aoso_kazanov.phase." + Phase.KEY[p - 1])).withStyle(ChatFormatting.DARK_RED));
        lines.accept(Component.translatable("aoso_kazanov.sigil.tip4").withStyle(ChatFormatting.DARK_GRAY));
        lines.accept(Component.translatable("aoso_kazanov.sigil.tip5").withStyle(ChatFormatting.DARK_GRAY));
    }
}
