// Stand-in for NeoForge's CustomWeatherEffectRenderer: the host is not available here.
package net.neoforged.neoforge.client;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

public interface CustomWeatherEffectRenderer {
    /** True when rain and snow were handled, so the vanilla weather is not drawn. */
    boolean renderSnowAndRain(LevelRenderState levelRenderState, WeatherRenderState weatherRenderState, Vec3 cameraPos,
                              RenderPass renderPass);

    /** True when the rain tick was handled, so the vanilla rain sounds and splashes are skipped. */
    boolean tickRain(ClientLevel level, long ticks, Camera camera);
}
