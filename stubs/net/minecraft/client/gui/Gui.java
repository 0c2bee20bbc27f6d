// Stand-in for Minecraft's Gui: the host is not available here. The layer list and the open screen.
package net.minecraft.client.gui;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private List<RegisterGuiLayersEvent.Entry> layers = vanillaLayers();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The vanilla layers; the stand-in draws nothing in them. */
    public static List<RegisterGuiLayersEvent.Entry> vanillaLayers() {
        return List.of(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.BOSS_OVERLAY, (g, d) -> { }));
    }

    /** Host: the layers after RegisterGuiLayersEvent. */
    public void setLayers(List<RegisterGuiLayersEvent.Entry> layers) {
        this.layers = List.copyOf(layers);
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    /** Host: opens a screen at the GUI size (null closes it). */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(minecraft, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
    }

    /** Host: the in-game layers, each wrapped in RenderGuiLayerEvent.Pre/Post; then the open screen. */
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (minecraft.level != null && !hud.isHidden()) {
            for (RegisterGuiLayersEvent.Entry e : layers) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(e.name())).isCanceled()) continue;
                e.layer().render(g, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(e.name()));
            }
        }
        if (screen != null) screen.extractRenderState(g, 0, 0, delta.getGameTimeDeltaPartialTick(false));
    }
}
