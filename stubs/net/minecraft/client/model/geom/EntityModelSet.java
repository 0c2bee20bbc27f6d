// Stand-in for Minecraft's EntityModelSet: the host is not available here.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The model layers registered on the client (the host fills it from
 * EntityRenderersEvent.RegisterLayerDefinitions); each bake makes a fresh part tree.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> suppliers = new HashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();

    /** Host side: what RegisterLayerDefinitions hands in. */
    public void register(ModelLayerLocation loc, Supplier<LayerDefinition> def) {
        suppliers.put(loc, def);
        layers.remove(loc);
    }

    public ModelPart bakeLayer(ModelLayerLocation loc) {
        LayerDefinition def = layers.get(loc);
        if (def == null) {
            Supplier<LayerDefinition> s = suppliers.get(loc);
            if (s == null) throw new IllegalArgumentException("No model for layer " + loc);
            def = s.get();
            layers.put(loc, def);
        }
        return def.bakeRoot();
    }
}
