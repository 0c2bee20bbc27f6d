// Stand-in for Mojang's RenderSystem: the host is not available here. Hands out the plain device.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final DynamicUniforms UNIFORMS = new DynamicUniforms();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return UNIFORMS;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return DEVICE.precompilePipeline(pipeline);
    }

    /** Binds the projection and globals blocks every pass reads. */
    public static void bindDefaultUniforms(RenderPass pass) {
        // This stub binds only these two blocks; the real method also binds the fog and lighting
        // blocks.
        pass.setUniform("Projection", PROJECTION.slice());
        pass.setUniform("Globals", GLOBALS.slice());
    }

    private static final GpuBuffer PROJECTION = DEVICE.createBuffer(() -> "Projection", 128, 64);
    private static final GpuBuffer GLOBALS = DEVICE.createBuffer(() -> "Globals", 128, 64);

    /** Index buffers holding 0,1,2,... per topology, grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;
        private int indexCount;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public GpuBuffer getBuffer(int count) {
            if (buffer == null || count > indexCount) {
                if (buffer != null) buffer.close();
                indexCount = count;
                buffer = DEVICE.createBuffer(() -> "Sequential " + topology, 64, count * 4);
            }
            return buffer;
        }

        /**
         * This stub always reports INT, while the real buffer starts with SHORT indices and moves
         * to INT only when the count needs it.
         */
        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }

    /** Per-draw transform blocks: model-view and colour modulator, written to a fresh slice. */
    public static final class DynamicUniforms {
        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color) {
            ByteBuffer b = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder());
            modelView.get(0, b);
            color.get(64, b);
            return new GpuBuffer("DynamicTransforms", 128, b).slice();
        }
    }
}
