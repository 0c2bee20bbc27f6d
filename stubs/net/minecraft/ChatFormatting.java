// Stand-in for Minecraft's ChatFormatting: the host is not available here.
package net.minecraft;

/** Text colours used by the mod's messages (RGB). */
public enum ChatFormatting {
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
