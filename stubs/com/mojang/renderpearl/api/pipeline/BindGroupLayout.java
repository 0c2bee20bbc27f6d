// Stand-in for Mojang's renderpearl BindGroupLayout: the host is not available here.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

/** The uniforms and samplers a pipeline binds, by name. */
public record BindGroupLayout(List<String> uniforms, List<String> samplers) {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> uniforms = new ArrayList<>();
        private final List<String> samplers = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(name);
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(List.copyOf(uniforms), List.copyOf(samplers));
        }
    }
}
