// Stand-in for Minecraft's InterpolationHandler: the host is not available here.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Glides an entity to a target position over a few ticks. */
public class InterpolationHandler {
    public record Target(Vec3 position, float yRot, float xRot) {
    }

    private final Entity entity;
    @Nullable private Target target;
    private int steps;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    @Nullable
    public Target target() { return target; }

    public void cancel() {
        target = null;
        steps = 0;
    }

    /** One tick of gliding. */
    public void interpolate() {
        if (steps <= 0 || target == null) return;
        double f = 1.0 / steps;
        Vec3 p = entity.position().lerp(target.position(), f);
        entity.setPos(p.x, p.y, p.z);
        entity.setYRot(entity.getYRot() + wrap(target.yRot() - entity.getYRot()) * (float) f);
        entity.setXRot(entity.getXRot() + (target.xRot() - entity.getXRot()) * (float) f);
        if (--steps == 0) target = null;
    }

    private static float wrap(float d) {
        d %= 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }
}
