// Stand-in for Minecraft's TextureAtlas: the host is not available here.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture holding many sprites; the block atlas lays block sprites out in a 16-pixel grid. */
public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    public TextureAtlas(Identifier location, int width, int height) {
        create(location.toString(), width, height);
    }
}
