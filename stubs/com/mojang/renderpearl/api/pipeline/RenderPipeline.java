// Stand-in for Mojang's renderpearl RenderPipeline: the host is not available here. A plain description; no shaders are compiled.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final PrimitiveTopology topology;

    private RenderPipeline(Builder b) {
        location = b.location;
        vertexShader = b.vertexShader;
        fragmentShader = b.fragmentShader;
        topology = b.topology;
    }

    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) b.apply(s.builder);
        return b;
    }

    public Identifier vertexShader() {
        return vertexShader;
    }

    public Identifier fragmentShader() {
        return fragmentShader;
    }

    public Identifier getLocation() {
        return location;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return topology;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** A reusable part of a pipeline, merged in by {@link #builder(Snippet...)}. */
    public static final class Snippet {
        private final Builder builder;

        private Snippet(Builder builder) {
            this.builder = builder;
        }
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;
        private boolean topologySet;
        private boolean cull = true;
        private boolean cullSet;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private boolean colorSet;
        private DepthStencilState depthStencilState = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
        private boolean depthSet;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private final Map<Integer, VertexFormat> vertexBindings = new LinkedHashMap<>();
        private final List<String> defines = new ArrayList<>();

        private Builder() {
        }

        private void apply(Builder s) {
            if (s.location != null) location = s.location;
            if (s.vertexShader != null) vertexShader = s.vertexShader;
            if (s.fragmentShader != null) fragmentShader = s.fragmentShader;
            if (s.topologySet) withPrimitiveTopology(s.topology);
            if (s.cullSet) withCull(s.cull);
            if (s.colorSet) withColorTargetState(s.colorTargetState);
            if (s.depthSet) withDepthStencilState(s.depthStencilState);
            bindGroupLayouts.addAll(s.bindGroupLayouts);
            vertexBindings.putAll(s.vertexBindings);
            defines.addAll(s.defines);
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String path) {
            return withVertexShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withVertexShader(Identifier shader) {
            vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String path) {
            return withFragmentShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withFragmentShader(Identifier shader) {
            fragmentShader = shader;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            topologySet = true;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            cullSet = true;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            colorTargetState = state;
            colorSet = true;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            depthStencilState = state;
            depthSet = true;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            vertexBindings.put(binding, format);
            return this;
        }

        public Builder withShaderDefine(String define) {
            defines.add(define);
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.apply(this);
            return new Snippet(copy);
        }

        /**
         * Unlike the host's pipeline, which carries its full render state, only the location, the
         * two shaders and the topology reach the built pipeline here. Cull, colour and depth
         * state, bind group layouts, vertex bindings and shader defines stay in the builder and
         * are dropped. No field is checked for being set, so a missing location or shader builds a
         * pipeline with null there.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
