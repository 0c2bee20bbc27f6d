// Stand-in for Minecraft's OitStage: the host is not available here.
package net.minecraft.client.renderer.oit;

/** Which pass of order-independent transparency is being drawn. */
public enum OitStage {
    ACCUMULATE,
    RESOLVE
}
