// Stand-in for Minecraft's BindGroupLayouts: the host is not available here.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

/** The shared uniform and sampler groups pipelines bind. */
public final class BindGroupLayouts {
    private BindGroupLayouts() {
    }

    public static final BindGroupLayout GLOBALS =
            BindGroupLayout.builder().withUniform("Globals", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout PROJECTION =
            BindGroupLayout.builder().withUniform("Projection", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout DYNAMIC_TRANSFORMS =
            BindGroupLayout.builder().withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout SAMPLER0 =
            BindGroupLayout.builder().withSampler("Sampler0").build();
    public static final BindGroupLayout SAMPLER0_SAMPLER1 =
            BindGroupLayout.builder().withSampler("Sampler0").withSampler("Sampler1").build();
}
