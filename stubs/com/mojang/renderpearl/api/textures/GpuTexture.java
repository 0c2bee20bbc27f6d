// Stand-in for Mojang's renderpearl GpuTexture: the host is not available here. Holds only its size; no GPU.
package com.mojang.renderpearl.api.textures;

public class GpuTexture implements AutoCloseable {
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(String label, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mip) {
        return width >> mip;
    }

    public int getHeight(int mip) {
        return height >> mip;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
