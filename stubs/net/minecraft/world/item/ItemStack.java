// Stand-in for Minecraft's ItemStack: the host is not available here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ItemStack {
    /** What an empty stack holds; it is not registered. */
    private static final Item AIR = new Item(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", "air"))));
    public static final ItemStack EMPTY = new ItemStack(AIR, 0);

    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.comapFlatMap(id -> {
        Item item = DeferredRegister.lookup(Registries.ITEM, id);
        return item == null ? DataResult.error(() -> "Unknown item: " + id) : DataResult.success(item);
    }, item -> item.key().identifier());
    private static final String CUSTOM_DATA_KEY = DataComponents.CUSTOM_DATA.id().toString();

    /** A non-empty stack: {id, count, components: {"minecraft:custom_data": {...}}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            CompoundTag.CODEC.optionalFieldOf("components", new CompoundTag()).forGetter(ItemStack::savedComponents)
    ).apply(i, ItemStack::loaded));

    /** Like CODEC, but an empty stack is an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encodeStart(ops, stack);
        }

        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").isError() ? DataResult.success(EMPTY) : CODEC.parse(ops, input);
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(item.components);
    }

    public boolean isEmpty() {
        return item == AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int n) {
        if (this != EMPTY) count = n;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.clear();
        c.components.putAll(components);
        return c;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v == null ? fallback : v;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Only custom data is saved: the other components come from the item. */
    private CompoundTag savedComponents() {
        CompoundTag out = new CompoundTag();
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) out.put(CUSTOM_DATA_KEY, data.copyTag());
        return out;
    }

    private static ItemStack loaded(Item item, int count, CompoundTag saved) {
        ItemStack stack = new ItemStack(item, count);
        if (saved.contains(CUSTOM_DATA_KEY)) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompoundOrEmpty(CUSTOM_DATA_KEY)));
        return stack;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    // ---- what the host does with a stack ----

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return isEmpty() ? InteractionResult.PASS : item.use(level, player, hand);
    }

    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        if (!isEmpty()) item.hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        if (!isEmpty()) item.postHurtEnemy(this, target, attacker);
    }

    public boolean hasFoil() {
        // The glint override component is not consulted in this stub, while Minecraft checks it
        // before asking the item.
        return !isEmpty() && item.isFoil(this);
    }

    /**
     * A custom name or item name component is ignored in this stub, while Minecraft shows those
     * before the translated description id.
     */
    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    /** The name line followed by the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext ctx, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // The player and the advanced flag add nothing, and the default display is used in place
        // of the stack's own, so enchantment and attribute lines that Minecraft adds never appear.
        if (!isEmpty()) item.appendHoverText(this, ctx, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    @Override
    public String toString() {
        return isEmpty() ? "0 air" : count + " " + item;
    }
}
