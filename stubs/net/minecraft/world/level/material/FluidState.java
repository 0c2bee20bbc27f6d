// Stand-in for Minecraft's FluidState: the host is not available here.
package net.minecraft.world.level.material;

/** Fluid in a block: either none or a full source (water and lava blocks). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState FULL = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
