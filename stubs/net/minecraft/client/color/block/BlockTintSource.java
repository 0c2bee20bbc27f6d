// Stand-in for Minecraft's BlockTintSource: the host is not available here.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/** Gives a tinted block layer its colour (0xRRGGBB). */
@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);
}
