// Stand-in for Mojang's RenderTarget: the host is not available here. Colour and depth textures of a size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTexture color;
    private final GpuTexture depth;
    private final GpuTextureView colorView;
    private final GpuTextureView depthView;

    public RenderTarget(String label, int width, int height) {
        color = RenderSystem.getDevice().createTexture(label + " colour", width, height);
        // This stub always creates a depth texture, while the real RenderTarget creates one only
        // when it is constructed to use depth.
        depth = RenderSystem.getDevice().createTexture(label + " depth", width, height);
        colorView = RenderSystem.getDevice().createTextureView(color);
        depthView = RenderSystem.getDevice().createTextureView(depth);
    }

    public GpuTexture getColorTexture() {
        return color;
    }

    public GpuTexture getDepthTexture() {
        return depth;
    }

    public GpuTextureView getColorTextureView() {
        return colorView;
    }

    public GpuTextureView getDepthTextureView() {
        return depthView;
    }
}
