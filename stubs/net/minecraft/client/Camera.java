// Stand-in for Minecraft's Camera: the host is not available here. Position and orientation only.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);

    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yaw;
    private float pitch;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(-1, 0, 0);

    /** Host: places the camera at the entity's eyes, interpolated by the partial tick. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + (entity.getEyePosition().y - entity.getY());
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        position = new Vec3(x, y, z);
        setRotation(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), 0f);
    }

    /** Host: yaw and pitch in degrees as entities use them, roll in degrees. */
    public void setRotation(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yaw * DEG, -pitch * DEG, -roll * DEG);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return position;
    }

    public float yRot() {
        return yaw;
    }

    public float xRot() {
        return pitch;
    }

    public float roll() {
        return roll;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f upVector() {
        return up;
    }

    public Vector3f leftVector() {
        return left;
    }
}
