package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * A glowing, unlit entity RenderType: additive, double-sided, with an OIT variant.
 *
 * <p>One RenderType per texture.
 */
public final class KzGlowType {

    private KzGlowType() {}

    private static final Map<Identifier, RenderType> TYPES = new HashMap<>();
    private static RenderPipeline pipe;
    private static OitPipelineSet oit;

    /**
     * The type for this texture. Keyed for good.
     */
    public static RenderType of(Identifier texture) {
        // Types are cached for good. pipes() runs first so that pipe and oit exist before the
        // RenderType is created.
        return TYPES.computeIfAbsent(texture, tex -> {
            pipes();
            return RenderType.create("aoso_kazanov_glow", RenderSetup.builder(pipe)
                    .setOitPipelines(oit)
                    .withTexture("Sampler0", tex)
                    .sortOnUpload()
                    .createRenderSetup());
        });
    }

    /**
     * The first call builds both pipelines; later calls return at once.
     */
    public static synchronized void pipes() {
        if (pipe != null) return;

        // LIGHTNING, not TRANSLUCENT: the glow adds to what is behind it.
        // No cull: you can look at it from behind.
        // depth tested, but no depth write.
        pipe = RenderPipeline.builder(
                        RenderPipelines.ENTITY_NO_LIGHTMAP_SNIPPET,
                        RenderPipelines.EYES_SNIPPET)
                .withLocation(AosoKazanov.id("pipeline/glow"))
                .withCull(false)
                .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                .build();

        // the OIT variant: additive, no cull.
        oit = OitPipelineSet.builder(AosoKazanov.id("glow"), RenderPipeline.builder(
                        RenderPipelines.OIT_ENTITY_SNIPPET, RenderPipelines.EYES_SNIPPET)
                .withShaderDefine("OIT_ADDITIVE")
                .withCull(false)).build();

        // The guard above means this line is reached only once, after both pipelines exist.
        IrisLink.asEyes(pipe);
    }
}
