// Stand-in for Minecraft's EntityRenderDispatcher: the host is not available here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The client's entity renderers by type (the host registers the providers it collected from
 * EntityRenderersEvent.RegisterRenderers; renderers are built on first use) and the per-entity
 * submit step of a frame.
 */
public class EntityRenderDispatcher {
    private final EntityModelSet models;
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(EntityModelSet models) {
        this.models = models;
    }

    /** Host: the providers collected from EntityRenderersEvent.RegisterRenderers. */
    public void register(Map<EntityType<?>, EntityRendererProvider<?>> byType) {
        providers.putAll(byType);
        byType.keySet().forEach(renderers::remove);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T e) {
        EntityType<?> type = e.getType();
        EntityRenderer<?, ?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> p = providers.get(type);
            if (p == null) return null;
            r = p.create(new EntityRendererProvider.Context(models));
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T, ?>) r;
    }

    /**
     * Host (the frame): submits every entity of the level except the camera's own, culled by the
     * view volume of the camera and the state's projection.
     */
    public void submitAll(ClientLevel level, Camera camera, LevelRenderState state, float pt, SubmitNodeCollector out) {
        CameraRenderState cam = state.cameraRenderState;
        Frustum frustum = new Frustum(new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate()),
                cam.projectionMatrix);
        frustum.prepare(cam.pos.x, cam.pos.y, cam.pos.z);
        PoseStack pose = new PoseStack();
        for (Entity e : level.entitiesForRendering()) {
            if (e == camera.entity()) continue;
            submit(e, pt, frustum, cam, pose, out);
        }
    }

    /**
     * Extracts and submits one entity: skipped when it has no renderer or its renderer's
     * shouldRender says no (frustum null = no culling). The pose is moved to the entity's
     * position relative to the camera. Returns whether it was submitted.
     */
    public <T extends Entity> boolean submit(T e, float pt, @Nullable Frustum frustum, CameraRenderState cam,
                                             PoseStack pose, SubmitNodeCollector out) {
        EntityRenderer<? super T, ?> r = getRenderer(e);
        if (r == null) return false;
        return submit(r, e, pt, frustum, cam, pose, out);
    }

    private <T extends Entity, S extends EntityRenderState> boolean submit(EntityRenderer<T, S> r, T e, float pt,
            @Nullable Frustum frustum, CameraRenderState cam, PoseStack pose, SubmitNodeCollector out) {
        if (frustum != null && !r.shouldRender(e, frustum, cam.pos.x, cam.pos.y, cam.pos.z, pt)) return false;
        S s = r.createRenderState(e, pt);
        pose.pushPose();
        pose.translate(s.x - cam.pos.x, s.y - cam.pos.y, s.z - cam.pos.z);
        r.submit(s, pose, out, cam);
        pose.popPose();
        return true;
    }
}
