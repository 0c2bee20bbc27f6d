// Stand-in for Minecraft's EntityRenderer: the host is not available here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws one entity type in two steps: extractRenderState copies what is needed off the entity,
 * submit hands the drawing to the frame's collector (the pose is at the entity's position).
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context ctx) {
    }

    public abstract S createRenderState();

    /** Host: a fresh state extracted from the entity. */
    public final S createRenderState(T e, float pt) {
        S s = createRenderState();
        extractRenderState(e, s, pt);
        return s;
    }

    public void extractRenderState(T e, S s, float pt) {
        Vec3 p = e.getPosition(pt);
        s.x = p.x;
        s.y = p.y;
        s.z = p.z;
        s.partialTick = pt;
        s.ageInTicks = e.tickCount + pt;
        s.lightCoords = getPackedLightCoords(e, pt);
    }

    /** Inside the view volume (a little grown). */
    public boolean shouldRender(T e, Frustum f, double camX, double camY, double camZ, float pt) {
        return f.isVisible(e.getBoundingBox().inflate(0.5));
    }

    /** Nothing of its own here (no shadows or name tags in the stand-in). */
    public void submit(S s, PoseStack pose, SubmitNodeCollector out, CameraRenderState cam) {
    }

    /** Block light from {@link #getBlockLightLevel}, full sky light, packed as the lightmap reads it. */
    protected final int getPackedLightCoords(T e, float pt) {
        int block = getBlockLightLevel(e, e.blockPosition());
        return block << 4 | 15 << 20;
    }

    protected int getBlockLightLevel(T e, BlockPos pos) {
        return 0;
    }
}
