// Stand-in for Minecraft's RenderTypes: the host is not available here.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The game's render types, one per texture where they take one. */
public final class RenderTypes {
    private RenderTypes() {
    }

    private static final Map<Identifier, RenderType> CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<Identifier, RenderType> TRANSLUCENT = new HashMap<>();
    private static final RenderType END_GATEWAY = RenderType.create("end_gateway",
            RenderSetup.builder(RenderPipelines.END_GATEWAY)
                    .withTexture("Sampler0", Identifier.withDefaultNamespace("textures/environment/end_sky.png"))
                    .withTexture("Sampler1", Identifier.withDefaultNamespace("textures/entity/end_portal.png"))
                    .createRenderSetup());

    public static RenderType entityCutoutNoCull(Identifier tex) {
        return CUTOUT_NO_CULL.computeIfAbsent(tex, t -> RenderType.create("entity_cutout_no_cull",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_NO_CULL).withTexture("Sampler0", t).createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier tex) {
        return TRANSLUCENT.computeIfAbsent(tex, t -> RenderType.create("entity_translucent",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", t)
                        .sortOnUpload().createRenderSetup()));
    }

    public static RenderType endGateway() {
        return END_GATEWAY;
    }
}
