// Stand-in for Mojang's SamplerCache: the host is not available here.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public final class SamplerCache {
    private final GpuSampler repeatNearest = new GpuSampler(true, FilterMode.NEAREST);
    private final GpuSampler repeatLinear = new GpuSampler(true, FilterMode.LINEAR);
    private final GpuSampler clampNearest = new GpuSampler(false, FilterMode.NEAREST);
    private final GpuSampler clampLinear = new GpuSampler(false, FilterMode.LINEAR);

    public GpuSampler getRepeat(FilterMode filter) {
        return filter == FilterMode.LINEAR ? repeatLinear : repeatNearest;
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return filter == FilterMode.LINEAR ? clampLinear : clampNearest;
    }
}
