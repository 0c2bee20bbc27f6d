// Stand-in for Minecraft's LivingEntityRenderer: the host is not available here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Submits a living entity's model: turned to the body yaw, flipped into model space
 * (x and y negated, feet at the origin), posed from the state, then its layers.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState,
        M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    private final List<RenderLayer<S, M>> layers = new ArrayList<>();

    /**
     * shadowRadius is ignored in this stub; the game keeps it as the size of the entity's shadow.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        this.model = model;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S s);

    @Override
    public void extractRenderState(T e, S s, float pt) {
        super.extractRenderState(e, s, pt);
        s.bodyRot = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        s.yRot = Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - s.bodyRot);
        s.xRot = Mth.lerp(pt, e.xRotO, e.getXRot());
        // Walk cycle from the horizontal distance moved over the last tick.
        double dx = e.getX() - e.xo, dz = e.getZ() - e.zo;
        s.walkAnimationSpeed = Math.min(1f, (float) Math.sqrt(dx * dx + dz * dz) * 4f);
        s.walkAnimationPos = s.ageInTicks * s.walkAnimationSpeed;
        // The game also shows the red overlay while deathTime is above zero; this stub tests
        // hurtTime only.
        s.hasRedOverlay = e.hurtTime > 0;
    }

    @Override
    public void submit(S s, PoseStack pose, SubmitNodeCollector out, CameraRenderState cam) {
        pose.pushPose();
        setupRotations(s, pose, s.bodyRot, 1f);
        pose.scale(-1f, -1f, 1f);
        scale(s, pose);
        pose.translate(0f, -1.501f, 0f);
        model.setupAnim(s);
        // This stub always asks for a visible, non-translucent, non-glowing type. The game derives
        // these flags from invisibility and glowing, so here invisible entities are still drawn.
        RenderType type = getRenderType(s, true, false, false);
        int overlay = s.hasRedOverlay ? OverlayTexture.RED_OVERLAY : OverlayTexture.NO_OVERLAY;
        if (type != null) out.submitModel(model, s, pose, type, s.lightCoords, overlay, -1, null, 0);
        for (RenderLayer<S, M> layer : layers) layer.submit(pose, out, s.lightCoords, s, s.yRot, s.xRot);
        pose.popPose();
        super.submit(s, pose, out, cam);
    }

    protected void setupRotations(S s, PoseStack pose, float bodyRot, float scale) {
        pose.rotate(Axis.YP.rotationDegrees(180f - bodyRot));
    }

    protected void scale(S s, PoseStack pose) {
    }

    @Nullable
    protected RenderType getRenderType(S s, boolean visible, boolean translucent, boolean glowing) {
        Identifier tex = getTextureLocation(s);
        if (translucent) return RenderTypes.entityTranslucent(tex);
        return visible ? RenderTypes.entityCutoutNoCull(tex) : null;
    }
}
