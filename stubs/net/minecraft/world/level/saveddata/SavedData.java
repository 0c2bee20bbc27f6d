// Stand-in for Minecraft's SavedData: the host is not available here.
package net.minecraft.world.level.saveddata;

/** World data saved with a level when it is marked dirty. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }
}
