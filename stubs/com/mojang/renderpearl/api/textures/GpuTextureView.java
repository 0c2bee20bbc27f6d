// Stand-in for Mojang's renderpearl GpuTextureView: the host is not available here.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    public GpuTextureView(GpuTexture texture) {
    }

    @Override
    public void close() {
    }
}
