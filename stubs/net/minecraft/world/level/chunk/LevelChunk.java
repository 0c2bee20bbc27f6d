// Stand-in for Minecraft's LevelChunk: the host is not available here.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A loaded 16x16 column; its blocks live in the level's terrain. */
public class LevelChunk {
    public LevelChunk(Level level, ChunkPos pos) {
    }
}
