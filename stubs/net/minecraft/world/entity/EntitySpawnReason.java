// Stand-in for Minecraft's EntitySpawnReason: the host is not available here.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    TRIGGERED, LOAD, DIMENSION_TRAVEL, COMMAND
}
