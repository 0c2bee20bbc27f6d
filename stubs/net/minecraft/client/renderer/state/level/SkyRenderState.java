// Stand-in for Minecraft's SkyRenderState: the host is not available here.
package net.minecraft.client.renderer.state.level;

/** The vanilla sky's per-frame values. */
public class SkyRenderState {
}
