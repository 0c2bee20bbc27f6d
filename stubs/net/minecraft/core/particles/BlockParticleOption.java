// Stand-in for Minecraft's BlockParticleOption: the host is not available here.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block-textured particles (breaking, dust) of the given state. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString() {
        return type + "{" + state + "}";
    }
}
