// Stand-in for NeoForge's RegisterGuiLayersEvent: the host is not available here.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Builds the ordered GUI layer list, starting from the vanilla layers. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record Entry(Identifier name, GuiLayer layer) {
    }

    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> vanilla) {
        layers = new ArrayList<>(vanilla);
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(other)) {
                layers.add(i + 1, new Entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other + " to register " + id + " above");
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(new Entry(id, layer));
    }

    /** Host: the layers in drawing order. */
    public List<Entry> layers() {
        return layers;
    }
}
