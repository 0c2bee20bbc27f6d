// Stand-in for Minecraft's OverlayTexture: the host is not available here.
package net.minecraft.client.renderer.texture;

/** Packed coordinates into the entity overlay (hurt tint / white flash) texture. */
public final class OverlayTexture {
    private OverlayTexture() {
    }

    public static final int NO_OVERLAY = pack(0, 10);
    /** The red tint of a hurt entity. */
    public static final int RED_OVERLAY = pack(0, 3);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
