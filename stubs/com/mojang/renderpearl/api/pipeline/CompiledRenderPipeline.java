// Stand-in for Mojang's renderpearl CompiledRenderPipeline: the host is not available here. Nothing is compiled; it wraps the description.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline info) {
}
