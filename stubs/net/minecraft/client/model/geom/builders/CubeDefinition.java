// Stand-in for Minecraft's CubeDefinition: the host is not available here.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** One box: its corner and size in model pixels, texture offset and mirror flag. */
public record CubeDefinition(float x, float y, float z, float w, float h, float d, int u, int v, boolean mirror) {
    ModelPart.Cube bake(int texW, int texH) {
        return new ModelPart.Cube(u, v, x, y, z, w, h, d, mirror, texW, texH);
    }
}
