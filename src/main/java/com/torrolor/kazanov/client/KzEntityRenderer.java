package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * The base of this mod's entity renderers: a render state that keeps the entity,
 * {@code extractRenderState} capturing it, and a {@code submit} that hands it to {@link #render}.
 */
public abstract class KzEntityRenderer<T extends Entity>
        extends EntityRenderer<T, KzEntityRenderer.State<T>> {

    protected KzEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T e, State<T> s, float pt) {
        super.extractRenderState(e, s, pt);
        // The live entity is kept so render can read the entity itself, not only the copied state
        // fields.
        s.entity = e;
    }

    /** Always drawn. */
    public boolean shouldRender(T e, Frustum f, double x, double y, double z, float pt) {
        return true;
    }

    @Override
    public void submit(State<T> s, PoseStack ps, SubmitNodeCollector out, CameraRenderState cam) {
        // drawn into the mod's own frame pool
        if (s.entity != null) {
            // Drawing goes straight into KzBuf.FRAME, which afterLevel flushes or discards, not
            // into the collector.
            render(s.entity, s.partialTick, ps, KzBuf.FRAME, s.lightCoords);
        }
        // The base class's own submissions still run after the mod's drawing.
        super.submit(s, ps, out, cam);
    }

    /** Draws the entity into the given pool with the entity's light. */
    protected abstract void render(T e, float pt, PoseStack ps,
                                   KzBuf buf, int light);

    public static class State<T extends Entity> extends EntityRenderState {
        public T entity;
    }
}
