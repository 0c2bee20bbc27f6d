// Stand-in for Minecraft's MeshDefinition: the host is not available here.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;

import net.minecraft.client.model.geom.PartPose;

/** The root of a model's part tree before baking. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(new ArrayList<>(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
