// Stand-in for Minecraft's RenderPipelines: the host is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The game's shared pipeline snippets and the entity pipelines its render types use. */
public final class RenderPipelines {
    private RenderPipelines() {
    }

    /**
     * This stub defines only a handful of the game's pipelines; the game's class declares many
     * more, such as those for blocks, particles, the sky and lines.
     */
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .buildSnippet();

    private static final RenderPipeline.Snippet MATRICES_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .buildSnippet();

    public static final RenderPipeline.Snippet ENTITY_NO_LIGHTMAP_SNIPPET = RenderPipeline.builder(MATRICES_SNIPPET)
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.NEW_ENTITY)
            .buildSnippet();

    private static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_SNIPPET)
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
            .withVertexBinding(0, DefaultVertexFormat.NEW_ENTITY)
            .buildSnippet();

    public static final RenderPipeline.Snippet EYES_SNIPPET = RenderPipeline.builder()
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withShaderDefine("EMISSIVE")
            .buildSnippet();

    public static final RenderPipeline.Snippet OIT_ENTITY_SNIPPET = RenderPipeline.builder(ENTITY_NO_LIGHTMAP_SNIPPET)
            .withShaderDefine("OIT")
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .buildSnippet();

    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder(MATRICES_SNIPPET)
            .withVertexShader("core/gui")
            .withFragmentShader("core/gui")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .buildSnippet();

    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = RenderPipeline.builder(MATRICES_SNIPPET)
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .buildSnippet();

    public static final RenderPipeline ENTITY_CUTOUT_NO_CULL = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout_no_cull"))
            .withShaderDefine("ALPHA_CUTOUT")
            .withCull(false)
            .build();

    public static final RenderPipeline ENTITY_TRANSLUCENT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .build();

    public static final RenderPipeline END_GATEWAY = RenderPipeline.builder(MATRICES_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/end_gateway"))
            .withVertexShader("core/rendertype_end_portal")
            .withFragmentShader("core/rendertype_end_portal")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
            .withVertexBinding(0, DefaultVertexFormat.NEW_ENTITY)
            .build();
}
