// Stand-in for Minecraft's ModelPart: the host is not available here.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked model part: pose (pivot in model pixels, Euler rotation applied Z, Y, X, scale),
 * boxes, and named children. render emits 24 vertices per box (6 faces of 4).
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1f, yScale = 1f, zScale = 1f;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        PartPose p = initialPose;
        x = p.x();
        y = p.y();
        z = p.z();
        xRot = p.xRot();
        yRot = p.yRot();
        zRot = p.zRot();
        xScale = p.xScale();
        yScale = p.yScale();
        zScale = p.zScale();
    }

    /** This part and every part below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        collect(out);
        return out;
    }

    private void collect(List<ModelPart> out) {
        out.add(this);
        for (ModelPart c : children.values()) c.collect(out);
    }

    public void translateAndRotate(PoseStack ps) {
        ps.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) ps.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1f || yScale != 1f || zScale != 1f) ps.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack ps, VertexConsumer vc, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        ps.pushPose();
        translateAndRotate(ps);
        PoseStack.Pose pose = ps.last();
        for (Cube c : cubes) c.emit(pose, vc, light, overlay, color);
        for (ModelPart child : children.values()) child.render(ps, vc, light, overlay, color);
        ps.popPose();
    }

    /** A box baked to 6 faces of 4 corners (positions in blocks, uv in 0..1). */
    public static final class Cube {
        // Corner index bits: 1 = max x, 2 = max y, 4 = max z. Model y grows downward.
        private static final int[][] FACES = {
                {0, 1, 3, 2}, {5, 4, 6, 7}, {4, 0, 2, 6}, {1, 5, 7, 3}, {4, 5, 1, 0}, {2, 3, 7, 6}};
        private static final float[][] NORMALS = {
                {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
        private final float[] pos = new float[6 * 4 * 3];
        private final float[] uv = new float[6 * 4 * 2];
        private final float[] normal = new float[6 * 3];

        public Cube(int u, int v, float x0, float y0, float z0, float w, float h, float d,
                    boolean mirror, int texW, int texH) {
            float x1 = x0 + w, y1 = y0 + h, z1 = z0 + d;
            // uv rectangles {u, v, width, height} of the box unwrap, face order as FACES.
            float[][] rect = {
                    {u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h}, {u, v + d, d, h},
                    {u + d + w, v + d, d, h}, {u + d, v, w, d}, {u + d + w, v, w, d}};
            // This stub always bakes and emits all six faces of every box, while Minecraft's cube
            // definitions also carry a set of visible faces, so a box there can leave some faces
            // out.
            for (int f = 0; f < 6; f++) {
                for (int k = 0; k < 4; k++) {
                    // Mirroring reflects the box in x and reverses the loop, keeping each corner's uv.
                    int c = FACES[f][mirror ? 3 - k : k];
                    float cx = (c & 1) != 0 ? x1 : x0;
                    if (mirror) cx = x0 + x1 - cx;
                    int o = (f * 4 + k) * 3;
                    pos[o] = cx / 16f;
                    pos[o + 1] = ((c & 2) != 0 ? y1 : y0) / 16f;
                    pos[o + 2] = ((c & 4) != 0 ? z1 : z0) / 16f;
                    int kk = mirror ? 3 - k : k;
                    float cu = rect[f][0] + (kk == 1 || kk == 2 ? rect[f][2] : 0);
                    float cv = rect[f][1] + (kk >= 2 ? rect[f][3] : 0);
                    uv[(f * 4 + k) * 2] = cu / texW;
                    uv[(f * 4 + k) * 2 + 1] = cv / texH;
                }
                normal[f * 3] = mirror ? -NORMALS[f][0] : NORMALS[f][0];
                normal[f * 3 + 1] = NORMALS[f][1];
                normal[f * 3 + 2] = NORMALS[f][2];
            }
        }

        void emit(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, int color) {
            Matrix4f m = pose.pose();
            Matrix3f nm = pose.normal();
            Vector3f p = new Vector3f();
            Vector3f n = new Vector3f();
            for (int f = 0; f < 6; f++) {
                nm.transform(normal[f * 3], normal[f * 3 + 1], normal[f * 3 + 2], n);
                if (n.lengthSquared() > 1e-12f) n.normalize();
                for (int k = 0; k < 4; k++) {
                    int o = (f * 4 + k) * 3;
                    m.transformPosition(pos[o], pos[o + 1], pos[o + 2], p);
                    vc.addVertex(p.x, p.y, p.z, color, uv[(f * 4 + k) * 2], uv[(f * 4 + k) * 2 + 1],
                            overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
