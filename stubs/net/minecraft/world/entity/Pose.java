// Stand-in for Minecraft's Pose: the host is not available here.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
