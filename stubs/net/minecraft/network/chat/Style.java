// Stand-in for Minecraft's text Style: the host is not available here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour (RGB, or null for the default) and bold. */
public final class Style {
    public static final Style EMPTY = new Style(null, false);

    private final Integer color;
    private final boolean bold;

    private Style(Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold);
    }

    public Style withBold(boolean b) {
        return new Style(color, b);
    }

    public Style applyFormat(ChatFormatting f) {
        return withColor(f.getColor());
    }
}
