/*
 * Draws a boulder entity by baking all of its block states into one vertex buffer the first time
 * it is seen, caching that buffer per entity, and replaying it each frame under a spinning pose.
 * bake builds the mesh and hides faces shared between occluding blocks; render looks up or bakes
 * the mesh, sweeps the cache, then queues a deferred draw through buf.later. A cache entry is
 * dropped, and its buffer closed, once its boulder is removed or has not been drawn for more than
 * 60 game ticks.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.entity.KzBoulder;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class BoulderRenderer extends KzEntityRenderer<KzBoulder> {

    private static final Map<KzBoulder, Baked> BAKED = new HashMap<>();

    public BoulderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Packs a block offset into one long with each axis shifted by 128, so offsets in -128..127
     * give distinct keys; for example (1, 0, -1) packs as (129<<16)|(128<<8)|127.
     */
    static long key(int x, int y, int z) {
        return ((long) (x + 128) << 16) | ((long) (y + 128) << 8) | (z + 128);
    }

    /**
     * Bake the rock into one mesh, skipping faces that are covered by an occluding neighbouring
     * block of the rock when this block occludes.
     */
    static Baked bake(KzBoulder e) {
        Minecraft.getInstance();
        int n = e.states.length;
        // Holds only the positions of occluding blocks, which bake checks as neighbours when
        // deciding which faces to drop.
        Set<Long> in = new HashSet<>(n * 2);
        for (int i = 0; i < n; i++)
            if (Block.stateById(e.states[i]).canOcclude()) in.add(key(e.dx[i], e.dy[i], e.dz[i]));

        // The built mesh's data lives in this allocator's memory, so the vertex buffer is created
        // from it before the allocator is closed.
        ByteBufferBuilder alloc = new ByteBufferBuilder(1 << 20);
        BufferBuilder q = new BufferBuilder(alloc, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        PoseStack arr = new PoseStack();
        for (int i = 0; i < n; i++) {
            int x = e.dx[i], y = e.dy[i], z = e.dz[i];
            BlockState st = Block.stateById(e.states[i]);
            arr.pushPose();
            // Offsetting by half a block centres each block on its offset point rather than at its
            // corner.
            arr.translate(x - 0.5, y - 0.5, z - 0.5);
            PoseStack.Pose pe = arr.last();
            // A face is kept if its neighbour is not an occluding part of the rock, or if this block
            // doesn't occlude and so stays visible through it.
            for (Direction d : Direction.values())
                if (!in.contains(key(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ())) || !st.canOcclude())
                    for (BakedQuad bq : KzBlocks.quads(st, d)) KzBlocks.quad(q, pe, bq, st, 0.920f, 0.8832f, 0.8280f);
            // Quads with no cull direction are always emitted, whatever the neighbours are.
            for (BakedQuad bq : KzBlocks.quads(st, null)) KzBlocks.quad(q, pe, bq, st, 0.920f, 0.8832f, 0.8280f);
            arr.popPose();
        }
        Baked out = new Baked();
        MeshData md = q.build();
        // If build yields no mesh, vb stays null and render skips drawing.
        if (md != null) {
            out.vb = KzGl.Vbo.of(md);
        }
        alloc.close();
        return out;
    }

    @Override
    protected void render(KzBoulder e, float pt, PoseStack arr, KzBuf buf, int light) {
        if (SpaceView.on()) return;
        Minecraft mc = Minecraft.getInstance();

        // Bake once per boulder.
        Baked baked = BAKED.get(e);
        if (baked == null) {
            baked = bake(e);
            BAKED.put(e, baked);
        }

        // Drop bakes for removed/expired boulders so the cache doesn't grow.
        long now = mc.level != null ? mc.level.getGameTime() : 0;
        // Stamping this boulder first keeps the sweep below from evicting it by age.
        baked.used = now;
        Iterator<Map.Entry<KzBoulder, Baked>> it = BAKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<KzBoulder, Baked> en = it.next();
            if (en.getKey().isRemoved() || now - en.getValue().used > 60) {
                if (en.getValue().vb != null) en.getValue().vb.close();
                it.remove();
            }
        }

        if (baked.vb == null) return;
        float t = e.tickCount + pt;
        // Spin faster while thrown.
        arr.pushPose();
        // While flying it turns 4 degrees per tick on Y and 2.5 on X; otherwise it turns slowly
        // and sways within ±6 degrees.
        float spinY = e.flying() ? t * 4f : t * 0.6f;
        arr.rotate(Axis.YP.rotationDegrees(spinY));
        float spinX = e.flying() ? t * 2.5f : (float) Math.sin(t * 0.05) * 6f;
        arr.rotate(Axis.XP.rotationDegrees(spinX));

        // The matrix is copied because the stack entry is popped before the deferred draw runs.
        Matrix4f pose = new Matrix4f(arr.last().pose());
        KzGl.Vbo vb = baked.vb;
        buf.later(() -> {
            KzGl.setShader(KzGl.Sh.PTC);
            KzGl.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
            KzGl.disableBlend();
            KzGl.enableDepthTest();
            KzGl.depthMask(true);
            KzGl.disableCull();
            vb.draw(KzGl.modelView().mul(pose), KzGl.Sh.PTC);
            KzGl.enableCull();
        });
        arr.popPose();
    }

    /**
     * used holds the last game time at which render touched the entry.
     */
    static final class Baked {
        KzGl.Vbo vb;
        long used;
    }
}
