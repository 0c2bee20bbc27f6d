// Stand-in for Mojang's renderpearl CommandEncoder: the host is not available here. Passes count their draws.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.joml.Vector4fc;

public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<? extends Vector4fc> clearColor,
                                       @Nullable GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get(), color, depth);
    }

    /** Nothing is stored in a texture here, so a clear has nothing to clear. */
    public void clearDepthTexture(GpuTexture depth, double value) {
    }

    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc rgba, GpuTexture depth, double value) {
    }
}
