// Stand-in for Minecraft's Item: the host is not available here.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class Item {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_speed");

    private final ResourceKey<Item> key;
    private final int maxStackSize;
    /** Components every new stack of this item starts with. */
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties props) {
        if (props.id == null) throw new NullPointerException("Item id not set");
        this.key = props.id;
        this.maxStackSize = props.maxStackSize;
        this.components = new HashMap<>(props.components);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /**
     * This always gives false in this stub, while Minecraft's Item gives true for an enchanted
     * stack.
     */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public ResourceKey<Item> key() {
        return key;
    }

    public String getDescriptionId() {
        Identifier id = key.identifier();
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        /**
         * The rarity is dropped in this stub, while Minecraft's Properties stores it as the item's
         * rarity component.
         */
        public Properties rarity(Rarity r) {
            return this;
        }

        /**
         * This has no effect in this stub, while in Minecraft it makes the dropped item survive
         * fire and lava.
         */
        public Properties fireResistant() {
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
            return this;
        }

        public Properties setId(ResourceKey<Item> key) {
            id = key;
            return this;
        }
    }

    /** What a tooltip is built in; nothing of it is read here. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
