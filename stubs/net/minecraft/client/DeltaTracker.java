// Stand-in for Minecraft's DeltaTracker: the host is not available here. The frame's partial tick.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }

    /** Host: set by Minecraft.frame before the frame's events. */
    public void set(float partialTick) {
        this.partialTick = partialTick;
    }
}
