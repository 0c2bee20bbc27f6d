// Stand-in for Minecraft's LevelData: the host is not available here.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    /** Where players respawn in a level. */
    record RespawnData(BlockPos pos, float yaw, float pitch) {
    }
}
