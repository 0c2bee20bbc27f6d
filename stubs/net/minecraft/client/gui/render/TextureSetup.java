// Stand-in for Minecraft's TextureSetup: the host is not available here.
package net.minecraft.client.gui.render;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

/** The texture a GUI element samples, or none. */
public record TextureSetup(@Nullable Identifier texture) {
    private static final TextureSetup NONE = new TextureSetup(null);

    public static TextureSetup noTexture() {
        return NONE;
    }
}
