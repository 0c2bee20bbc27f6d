// Stand-in for NeoForge's RegisterCustomEnvironmentEffectRendererEvent: the host is not available here.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;

/** Sky, cloud and weather renderers by dimension id; the frame uses the ones of the camera's dimension. */
public class RegisterCustomEnvironmentEffectRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, CustomSkyboxRenderer> skies = new HashMap<>();
    private final Map<Identifier, CustomCloudsRenderer> clouds = new HashMap<>();
    private final Map<Identifier, CustomWeatherEffectRenderer> weather = new HashMap<>();

    public void registerSkyboxRenderer(Identifier id, CustomSkyboxRenderer renderer) {
        skies.put(id, renderer);
    }

    public void registerCloudRenderer(Identifier id, CustomCloudsRenderer renderer) {
        clouds.put(id, renderer);
    }

    public void registerWeatherEffectRenderer(Identifier id, CustomWeatherEffectRenderer renderer) {
        weather.put(id, renderer);
    }

    /** Host: what was registered. */
    public Map<Identifier, CustomSkyboxRenderer> skies() {
        return skies;
    }

    public Map<Identifier, CustomCloudsRenderer> clouds() {
        return clouds;
    }

    public Map<Identifier, CustomWeatherEffectRenderer> weather() {
        return weather;
    }
}
