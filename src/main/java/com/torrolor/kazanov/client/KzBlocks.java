package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Real Minecraft block models drawn into our own vertex consumers, all
 * through the block atlas type.
 */
public final class KzBlocks {

    /**
     * Reseeded to the same value before every collectParts, so a model with random variants yields
     * the same parts on each call.
     */
    private static final RandomSource RND = RandomSource.create(42L);
    /**
     * Shared and cleared on each call, so draw and quads are not reentrant and need a single
     * thread.
     */
    private static final List<BlockStateModelPart> PARTS = new ArrayList<>();
    /**
     * The trailing null fetches the quads that have no cull face, alongside the six directional
     * sets.
     */
    private static final Direction[] ALL =
            {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
                    Direction.WEST, Direction.EAST, null};

    private KzBlocks() {}

    /** The block atlas as a GL type — real block faces on geometry we build. */
    public static KzGl.Type type() { return KzTypes.texCut(TextureAtlas.LOCATION_BLOCKS); }

    public static BlockStateModel model(BlockState st) {
        return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(st);
    }

    /** The block's faces, camera-relative through {@code pose}. */
    public static void draw(BlockState st, PoseStack.Pose pose, VertexConsumer vc) {
        // lit 1 leaves colors as tint × shade alone.
        draw(st, pose, vc, 1f);
    }

    /**
     * {@code lit} multiplies every color channel of the drawn faces.
     */
    public static void draw(BlockState st, PoseStack.Pose pose, VertexConsumer vc, float lit) {
        PARTS.clear();
        RND.setSeed(42L);
        model(st).collectParts(RND, PARTS);
        for (BlockStateModelPart p : PARTS)
            for (Direction d : ALL)
                for (BakedQuad q : p.getQuads(d))
                    quad(vc, pose, q, st, lit, lit, lit);
    }

    /** The block's quads for one direction — for drawing real faces on geometry we build. */
    public static List<BakedQuad> quads(BlockState st, Direction d) {
        PARTS.clear();
        RND.setSeed(42L);
        model(st).collectParts(RND, PARTS);
        // A fresh list is returned, so callers may keep it after PARTS is reused.
        List<BakedQuad> out = new ArrayList<>();
        for (BlockStateModelPart p : PARTS) out.addAll(p.getQuads(d));
        return out;
    }

    /** A tinted layer's color (grass, leaves, foliage) for this state, or -1 without a tint source. */
    public static int tint(BlockState st, int index) {
        BlockTintSource s = Minecraft.getInstance().getBlockColors().getTintSource(st, index);
        return s == null ? -1 : s.color(st);
    }

    /** Per-face directional shade. */
    public static float shade(Direction d) {
        // A null direction is drawn at full brightness. The side values make north/south faces
        // brighter than east/west ones.
        if (d == null) return 1f;
        return switch (d) {
            case UP -> 1f;
            case DOWN -> 0.55f;
            case NORTH, SOUTH -> 0.85f;
            default -> 0.72f;
        };
    }

    /**
     * One quad into a POSITION_TEX_COLOR consumer, camera-relative through
     * {@code pose}, with the tint and a brightness multiplier baked into color.
     */
    public static void quad(VertexConsumer vc, PoseStack.Pose pose, BakedQuad q,
            BlockState st, float r, float g, float b) {
        float tr = 1f, tg = 1f, tb = 1f;
        if (q.materialInfo().isTinted()) {
            int c = tint(st, q.materialInfo().tintIndex());
            // Keeps tinted layers coloured even when the state has no tint source.
            if (c == -1) c = 0x7CBD6B;  // fallback green when there is no tint source
            tr = (c >> 16 & 0xFF) / 255f;
            tg = (c >> 8 & 0xFF) / 255f;
            tb = (c & 0xFF) / 255f;
        }
        // Final channel = tint × shade × multiplier, with alpha always 1. Example: untinted north
        // face, r = 0.5 → 0.85 · 0.5 = 0.425.
        float sh = shade(q.direction());
        // One vector is reused for all four corners.
        Vector3f p = new Vector3f();
        for (int i = 0; i < 4; i++) {
            Vector3fc v = q.position(i);
            // Only positions go through the pose; normals and light are not written, so the
            // consumer's format must be position, texture, color.
            pose.pose().transformPosition(v.x(), v.y(), v.z(), p);
            long uv = q.packedUV(i);
            vc.addVertex(p.x, p.y, p.z)
                    .setUv(UVPair.unpackU(uv), UVPair.unpackV(uv))
                    .setColor(tr * sh * r, tg * sh * g, tb * sh * b, 1f);
        }
    }
}
