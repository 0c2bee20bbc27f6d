// Stand-in for Mojang's renderpearl GpuTexture: the host is not available here. No GPU.
package com.mojang.renderpearl.api.textures;

public class GpuTexture implements AutoCloseable {
    public GpuTexture(String label, int width, int height) {
    }

    @Override
    public void close() {
    }
}
