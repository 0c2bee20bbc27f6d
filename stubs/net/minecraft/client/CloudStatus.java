// Stand-in for Minecraft's CloudStatus: the host is not available here.
package net.minecraft.client;

public enum CloudStatus {
    FANCY
}
