// Stand-in for Minecraft's BlockState: the host is not available here.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** The one state of a block (no properties are modelled). */
public final class BlockState {
    private final Block block;
    private final int id;

    public BlockState(Block block, int id) {
        this.block = block;
        this.id = id;
    }

    public int id() { return id; }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean is(TagKey<Block> tag) { return block.is(tag); }

    public boolean isAir() { return block.isAir(); }

    public FluidState getFluidState() { return block.isFluid() ? FluidState.FULL : FluidState.EMPTY; }

    public boolean hasBlockEntity() { return false; }

    /**
     * Any solid block is sturdy on every face here; Minecraft checks the face of the block's
     * shape.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return block.isSolid(); }

    public boolean isSolidRender() { return block.isSolid(); }

    public boolean canOcclude() { return block.isSolid(); }

    @Override
    public String toString() { return block.id().toString(); }
}
