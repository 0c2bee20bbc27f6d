// Stand-in for Minecraft's Font: the host is not available here. Fixed-width glyphs, no font files.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every glyph is this wide, spacing included. */
    private static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
