// Stand-in for Minecraft's Heightmap: the host is not available here.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    /** Which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR;

        public boolean counts(BlockState s) {
            return switch (this) {
                case WORLD_SURFACE -> !s.isAir();
                case MOTION_BLOCKING -> s.getBlock().isSolid() || !s.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES ->
                        (s.getBlock().isSolid() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES);
                case OCEAN_FLOOR -> s.getBlock().isSolid();
            };
        }
    }
}
