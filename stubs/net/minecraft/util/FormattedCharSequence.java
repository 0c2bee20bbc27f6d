// Stand-in for Minecraft's FormattedCharSequence: the host is not available here.
package net.minecraft.util;

/** Text laid out for drawing, in visual order. */
public interface FormattedCharSequence {
    String text();
}
