// Stand-in for Minecraft's EntityDimensions: the host is not available here.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Box size of an entity; the eye sits at 85% of the height unless given. */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) {
        return new EntityDimensions(w, h, h * 0.85f, false);
    }

    public EntityDimensions withEyeHeight(float e) {
        return new EntityDimensions(width, height, e, fixed);
    }

    public EntityDimensions scale(float f) {
        return fixed || f == 1.0f ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false);
    }

    /** The box standing on the point, centred on it horizontally. */
    public AABB makeBoundingBox(Vec3 p) {
        double r = width / 2.0;
        return new AABB(p.x - r, p.y, p.z - r, p.x + r, p.y + height, p.z + r);
    }
}
