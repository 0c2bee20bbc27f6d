// Stand-in for Minecraft's AbstractTexture: the host is not available here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A texture on the (stand-in) device: a sized GpuTexture, its view and the sampler it is read with. */
public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);

    protected void create(String label, int width, int height) {
        texture = RenderSystem.getDevice().createTexture(label, width, height);
        textureView = RenderSystem.getDevice().createTextureView(texture);
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    @Override
    public void close() {
        if (textureView != null) textureView.close();
        if (texture != null) texture.close();
    }
}
