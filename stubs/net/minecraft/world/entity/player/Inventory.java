// Stand-in for Minecraft's Inventory: the host is not available here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar, one selected) and the off hand. */
public class Inventory implements Container {
    public static final int SIZE = 36;

    private final ItemStack[] items = new ItemStack[SIZE];
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() { return items[selected]; }
    public void setSelectedItem(ItemStack s) { items[selected] = s; }
    public ItemStack getOffhand() { return offhand; }
    public void setOffhand(ItemStack s) { offhand = s; }

    /** Merges into stacks of the same item, then fills empty slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    /** Empties the inventory and hands back what was in it. */
    public List<ItemStack> removeAllItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            if (!items[i].isEmpty()) out.add(items[i]);
            items[i] = ItemStack.EMPTY;
        }
        if (!offhand.isEmpty()) out.add(offhand);
        offhand = ItemStack.EMPTY;
        return out;
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack s) { items[slot] = s; }

    @Override
    public void clearContent() { removeAllItems(); }
}
