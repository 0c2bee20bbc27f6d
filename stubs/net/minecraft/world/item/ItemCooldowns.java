// Stand-in for Minecraft's ItemCooldowns: the host is not available here.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in ticks of the owner (the Player calls tick()). */
public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        until.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = until.get(stack.getItem());
        return end != null && end > tickCount;
    }

    public void tick() {
        tickCount++;
        until.values().removeIf(end -> end <= tickCount);
    }
}
