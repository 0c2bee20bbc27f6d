// Stand-in for Minecraft's SyncedDataHolder: the host is not available here.
package net.minecraft.network.syncher;

/** What owns synched data (an entity); told when a value changes. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
