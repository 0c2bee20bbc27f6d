// Stand-in for Minecraft's RenderSetup: the host is not available here.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

/** How a render type draws: its pipeline, textures by sampler name, OIT variant, sorting. */
public final class RenderSetup {
    public final RenderPipeline pipeline;
    public final Map<String, Identifier> textures;

    private RenderSetup(Builder b) {
        pipeline = b.pipeline;
        textures = Map.copyOf(b.textures);
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder setOitPipelines(OitPipelineSet oit) {
            return this;
        }

        /**
         * In this stub sortOnUpload only returns the builder and records nothing, while the game's
         * builder marks the setup so its translucent quads are sorted before upload.
         */
        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this);
        }
    }
}
