// Stand-in for Minecraft's ProjectileUtil: the host is not available here.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The entity in the box (matching the filter) whose grown box the segment from-to enters first. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, float margin) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            AABB b = e.getBoundingBox().inflate(margin);
            Optional<Vec3> hit = b.contains(from) ? Optional.of(from) : b.clip(from, to);
            if (hit.isEmpty()) continue;
            double d = from.distanceToSqr(hit.get());
            if (d < bestD) {
                bestD = d;
                best = e;
                bestAt = hit.get();
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }
}
