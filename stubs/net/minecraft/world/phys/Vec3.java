// Stand-in for Minecraft's Vec3: the host is not available here.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import org.joml.Vector3fc;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vector3fc v) {
        this(v.x(), v.y(), v.z());
    }

    public static Vec3 atCenterOf(BlockPos p) {
        return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
    }

    public static Vec3 atBottomCenterOf(BlockPos p) {
        return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
    }

    /** Unit look vector for a pitch and yaw in degrees (yaw 0 faces +Z). */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // Exact double trigonometry here, while Minecraft takes float values from its sine table,
        // so results can differ slightly in the low digits.
        double cy = Math.cos(-yaw * (Math.PI / 180) - Math.PI);
        double sy = Math.sin(-yaw * (Math.PI / 180) - Math.PI);
        double cp = -Math.cos(-pitch * (Math.PI / 180));
        double sp = Math.sin(-pitch * (Math.PI / 180));
        return new Vec3(sy * cp, sp, cy * cp);
    }

    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return new Vec3(x - dx, y - dy, z - dz); }
    public Vec3 scale(double s) { return new Vec3(x * s, y * s, z * s); }
    public Vec3 multiply(double mx, double my, double mz) { return new Vec3(x * mx, y * my, z * mz); }

    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-5 ? ZERO : new Vec3(x / l, y / l, z / l);
    }

    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }

    public Vec3 cross(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double length() { return Math.sqrt(lengthSqr()); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }

    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

    public double distanceToSqr(Vec3 o) {
        double dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
