// Stand-in for Minecraft's EntityModel: the host is not available here.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** A model over a part tree, posed from a render state. */
public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected EntityModel(ModelPart root) {
        this.root = root;
        this.allParts = root.getAllParts();
    }

    /** Puts every part back at rest; subclasses pose from the state after this. */
    public void setupAnim(S state) {
        for (ModelPart p : allParts) p.resetPose();
    }

    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay, int color) {
        root.render(ps, vc, light, overlay, color);
    }
}
