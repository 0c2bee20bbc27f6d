// Stand-in for Mojang's renderpearl RenderPass: the host is not available here. Records what is bound and counts the draws; no GPU.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.client.FrameCounts;

public class RenderPass implements AutoCloseable {
    private final String label;
    private CompiledRenderPipeline pipeline;
    private GpuBufferSlice vertexBuffer;
    private boolean closed;

    public RenderPass(String label, GpuTextureView colorTarget, GpuTextureView depthTarget) {
        this.label = label;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /** Uniforms and samplers have no shader to feed here. */
    public void setUniform(String name, GpuBufferSlice slice) {
    }

    public void setUniform(String name, GpuBuffer buffer) {
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        vertexBuffer = slice;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    /** Counts the draw: vertices from the pipeline's topology and the index count. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (closed) throw new IllegalStateException("render pass " + label + " is closed");
        if (pipeline == null) throw new IllegalStateException("render pass " + label + " has no pipeline");
        if (vertexBuffer == null || vertexBuffer.buffer().isClosed()) {
            throw new IllegalStateException("render pass " + label + " has no vertex buffer");
        }
        PrimitiveTopology topo = pipeline.info().getPrimitiveTopology();
        FrameCounts.add("pass", topo.vertexCount(indexCount) * Math.max(1, instanceCount));
    }

    @Override
    public void close() {
        closed = true;
    }
}
