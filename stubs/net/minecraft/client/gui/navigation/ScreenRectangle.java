// Stand-in for Minecraft's ScreenRectangle: the host is not available here.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}
