// Stand-in for Minecraft's LevelRenderState: the host is not available here.
package net.minecraft.client.renderer.state.level;

/** Everything the level render captured for one frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
}
