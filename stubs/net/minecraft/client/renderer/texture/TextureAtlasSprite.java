// Stand-in for Minecraft's TextureAtlasSprite: the host is not available here.
package net.minecraft.client.renderer.texture;

/** A region of an atlas (only named here: the mod passes none). */
public final class TextureAtlasSprite {
    private TextureAtlasSprite() {
    }
}
