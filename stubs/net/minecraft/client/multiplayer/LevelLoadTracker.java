// Stand-in for Minecraft's LevelLoadTracker: the host is not available here.
package net.minecraft.client.multiplayer;

/** Loading progress of the level being joined; the stand-in mirrors at once, so it is done after one tick. */
public class LevelLoadTracker {
    /** Host: the level is mirrored. */
    public void setReady() {
    }
}
