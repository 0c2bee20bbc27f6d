// Stand-in for Minecraft's Vec2: the host is not available here.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0, 0);

    public Vec2(float x, float y) {
    }
}
