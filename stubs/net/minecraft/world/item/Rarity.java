// Stand-in for Minecraft's Rarity: the host is not available here.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    EPIC
}
