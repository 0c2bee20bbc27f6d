// Stand-in for Minecraft's CreativeModeTab: the host is not available here.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private CreativeModeTab(Builder b) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder title(Component c) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> s) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator g) {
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
