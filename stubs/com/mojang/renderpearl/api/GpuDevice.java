// Stand-in for Mojang's renderpearl GpuDevice: the host is not available here. Buffers keep their bytes, textures their size; no GPU.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();
    private final Map<RenderPipeline, CompiledRenderPipeline> compiled = new IdentityHashMap<>();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /** Copies the bytes from the buffer's position to its limit. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining()).order(data.order());
        copy.put(data.duplicate()).flip();
        return new GpuBuffer(label.get(), usage, copy);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, ByteBuffer.allocate(size));
    }

    public GpuTexture createTexture(String label, int width, int height) {
        return new GpuTexture(label, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    /** Reads the pipeline's shader sources as the host does (its own minecraft: shaders are built in); no GPU compiles them. */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return compiled.computeIfAbsent(pipeline, p -> {
            for (Identifier s : new Identifier[]{p.vertexShader(), p.fragmentShader()}) {
                if (s == null || s.getNamespace().equals("minecraft")) continue;
                String path = "assets/" + s.getNamespace() + "/shaders/" + s.getPath() + (s == p.vertexShader() ? ".vsh" : ".fsh");
                if (GpuDevice.class.getClassLoader().getResource(path) == null)
                    System.out.println("[GpuDevice] WARN: missing shader " + path + " of pipeline " + p.getLocation());
            }
            return new CompiledRenderPipeline(p);
        });
    }
}
