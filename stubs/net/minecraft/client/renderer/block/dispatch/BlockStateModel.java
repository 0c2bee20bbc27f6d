// Stand-in for Minecraft's BlockStateModel: the host is not available here.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The model of one block state; random picks the variant parts. */
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> out);
}
