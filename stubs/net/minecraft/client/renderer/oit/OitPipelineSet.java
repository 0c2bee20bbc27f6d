// Stand-in for Minecraft's OitPipelineSet: the host is not available here.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The per-stage pipelines a translucent render type uses under order-independent transparency. */
public final class OitPipelineSet {
    private OitPipelineSet(Identifier id, Map<OitStage, RenderPipeline> pipelines) {
    }

    public static Builder builder(Identifier id, RenderPipeline.Builder base) {
        return new Builder(id, base);
    }

    public static final class Builder {
        private final Identifier id;
        private final RenderPipeline.Builder base;

        private Builder(Identifier id, RenderPipeline.Builder base) {
            this.id = id;
            this.base = base;
        }

        /** One pipeline per stage, named after the set and the stage. */
        public OitPipelineSet build() {
            Map<OitStage, RenderPipeline> m = new EnumMap<>(OitStage.class);
            for (OitStage s : OitStage.values()) {
                m.put(s, base.withLocation(Identifier.fromNamespaceAndPath(id.getNamespace(),
                        id.getPath() + "/oit_" + s.name().toLowerCase())).build());
            }
            return new OitPipelineSet(id, m);
        }
    }
}
