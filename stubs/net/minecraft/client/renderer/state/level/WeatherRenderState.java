// Stand-in for Minecraft's WeatherRenderState: the host is not available here.
package net.minecraft.client.renderer.state.level;

/** The vanilla weather's per-frame values. */
public class WeatherRenderState {
}
