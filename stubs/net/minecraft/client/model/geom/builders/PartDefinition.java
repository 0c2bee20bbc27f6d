// Stand-in for Minecraft's PartDefinition: the host is not available here.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** One node of a mesh definition: its boxes, rest pose and named children. */
public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** Adds the child, replacing (with its subtree) any child of the same name. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(new ArrayList<>(cubes.cubes), pose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texW, int texH) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeDefinition c : cubes) baked.add(c.bake(texW, texH));
        Map<String, ModelPart> kids = new LinkedHashMap<>();
        children.forEach((n, c) -> kids.put(n, c.bake(texW, texH)));
        ModelPart part = new ModelPart(baked, kids);
        part.setInitialPose(pose);
        part.resetPose();
        return part;
    }
}
