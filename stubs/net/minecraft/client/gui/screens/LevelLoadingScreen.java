// Stand-in for Minecraft's LevelLoadingScreen: the host is not available here.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

/** Shown while the client joins a level; the host closes it once the level is mirrored. */
public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen(LevelLoadTracker tracker, Reason reason) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.literal("Loading terrain..."), width / 2, height / 2 - 4, 0xFFFFFFFF);
    }

    public enum Reason {
        OTHER
    }
}
