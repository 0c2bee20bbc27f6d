// Stand-in for Minecraft's CollisionContext: the host is not available here.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Who a collision test is for; the stand-in only carries the entity (or none). */
public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext(null);

    private CollisionContext(@Nullable Entity entity) {
    }

    public static CollisionContext empty() { return EMPTY; }

    public static CollisionContext of(Entity e) { return new CollisionContext(e); }

}
