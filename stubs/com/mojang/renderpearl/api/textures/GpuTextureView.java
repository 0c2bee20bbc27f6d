// Stand-in for Mojang's renderpearl GpuTextureView: the host is not available here.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    @Override
    public void close() {
    }
}
