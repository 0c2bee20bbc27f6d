// Stand-in for Mojang's renderpearl DepthStencilState: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
