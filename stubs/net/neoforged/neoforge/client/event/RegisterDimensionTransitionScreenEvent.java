// Stand-in for NeoForge's RegisterDimensionTransitionScreenEvent: the host is not available here.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** The loading screens shown when entering (incoming) or leaving (outgoing) a dimension. */
public class RegisterDimensionTransitionScreenEvent extends Event implements IModBusEvent {
    @FunctionalInterface
    public interface ScreenFactory {
        LevelLoadingScreen create(LevelLoadTracker tracker, LevelLoadingScreen.Reason reason);
    }

    private final Map<ResourceKey<Level>, ScreenFactory> incoming = new HashMap<>();
    private final Map<ResourceKey<Level>, ScreenFactory> outgoing = new HashMap<>();

    public void registerIncomingEffect(ResourceKey<Level> dimension, ScreenFactory factory) {
        incoming.put(dimension, factory);
    }

    public void registerOutgoingEffect(ResourceKey<Level> dimension, ScreenFactory factory) {
        outgoing.put(dimension, factory);
    }

    /** Host: what was registered. */
    public Map<ResourceKey<Level>, ScreenFactory> incoming() {
        return incoming;
    }

    public Map<ResourceKey<Level>, ScreenFactory> outgoing() {
        return outgoing;
    }
}
