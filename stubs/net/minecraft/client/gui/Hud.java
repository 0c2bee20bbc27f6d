// Stand-in for Minecraft's in-game HUD switch (F1): the host is not available here.
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }
}
