// Stand-in for Mojang's renderpearl GpuBufferSlice: the host is not available here.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
