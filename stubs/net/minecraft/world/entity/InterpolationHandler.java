// Stand-in for Minecraft's InterpolationHandler: the host is not available here.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Client copies glide to the server position over a few ticks. interpolateTo() announces the
 * target to the entity (onInterpolationStart), which may cancel it and snap instead.
 */
public class InterpolationHandler {
    public record Target(Vec3 position, float yRot, float xRot) {
    }

    private final Entity entity;
    @Nullable private Target target;
    private int steps;
    private boolean cancelled;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    @Nullable
    public Target target() { return target; }

    public void cancel() {
        cancelled = true;
        target = null;
        steps = 0;
    }

    /** Starts gliding to the spot over the given ticks (1 = arrive on the next tick). */
    public void interpolateTo(Vec3 pos, float yRot, float xRot, int ticks) {
        cancelled = false;
        target = new Target(pos, yRot, xRot);
        steps = Math.max(1, ticks);
        entity.onInterpolationStart(this);
        if (cancelled) steps = 0;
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
