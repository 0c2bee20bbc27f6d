// Stand-in for Minecraft's CreativeModeTab: the host is not available here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A creative inventory tab: its title, icon, and the items its generator lists when the host builds it. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) {
        title = b.title;
        icon = b.icon;
        generator = b.generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public ItemStack getIconItem() {
        return icon.get();
    }

    /** Host: runs the tab's generator and returns what it listed, in order. */
    public List<ItemStack> buildContents(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(params, item -> out.add(new ItemStack(item)));
        return out;
    }

    public static class Builder {
        private Component title = Component.literal("");
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, out) -> {};

        public Builder title(Component c) {
            title = c;
            return this;
        }

        public Builder icon(Supplier<ItemStack> s) {
            icon = s;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator g) {
            generator = g;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output out);
    }

    @FunctionalInterface
    public interface Output {
        void accept(Item item);
    }

    public static class ItemDisplayParameters {
    }
}
