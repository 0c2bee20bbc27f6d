// Stand-in for Minecraft's Frustum: the host is not available here.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The camera's view volume; boxes are tested relative to the camera position. */
public class Frustum {
    private final FrustumIntersection planes;
    private double camX, camY, camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        planes = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return planes.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
