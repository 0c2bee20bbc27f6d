// Stand-in for Minecraft's text Component: the host is not available here.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** A piece of chat text: literal or translatable, with a style and appended parts. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text, translatable keys resolved through the lang files. */
    String getString();

    default FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }
}
