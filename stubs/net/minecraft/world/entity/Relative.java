// Stand-in for Minecraft's Relative (teleport fields taken as relative): the host is not available here.
package net.minecraft.world.entity;

public enum Relative {
}
