// Stand-in for Minecraft's BlockColors: the host is not available here.
package net.minecraft.client.color.block;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Tint sources of the tinted blocks: grass colour for grass, foliage colour for vines (no biomes here). */
public class BlockColors {
    private static final BlockTintSource GRASS = st -> 0x91BD59;
    private static final BlockTintSource FOLIAGE = st -> 0x77AB2F;

    @Nullable
    public BlockTintSource getTintSource(BlockState st, int index) {
        if (index != 0) return null;
        if (st.is(Blocks.GRASS_BLOCK) || st.is(Blocks.SHORT_GRASS)) return GRASS;
        if (st.is(Blocks.VINE)) return FOLIAGE;
        return null;
    }
}
