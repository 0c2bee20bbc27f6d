// Stand-in for Mojang's renderpearl GpuSampler: the host is not available here.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(boolean repeat, FilterMode filter) {
}
