// Stand-in for Minecraft's EquipmentSlotGroup: the host is not available here.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, MAINHAND
}
