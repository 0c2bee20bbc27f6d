// Stand-in for Minecraft's Container: the host is not available here.
package net.minecraft.world;

public interface Container {
    void clearContent();
}
