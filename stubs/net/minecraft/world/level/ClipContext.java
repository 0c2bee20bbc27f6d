// Stand-in for Minecraft's ClipContext: the host is not available here.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** A ray from one point to another and which blocks and fluids stop it. */
public class ClipContext {
    /** Every block shape here is a full cube (solid blocks) or nothing. */
    public enum Block {
        COLLIDER, VISUAL;

        public boolean stops(BlockState s) {
            return s.getBlock().isSolid();
        }
    }

    public enum Fluid {
        NONE;

        public boolean stops(BlockState s) {
            return this != NONE && !s.getFluidState().isEmpty();
        }
    }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    public boolean stops(BlockState s) {
        return block.stops(s) || fluid.stops(s);
    }
}
