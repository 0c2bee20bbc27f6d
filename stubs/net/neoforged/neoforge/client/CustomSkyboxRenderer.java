// Stand-in for NeoForge's CustomSkyboxRenderer: the host is not available here.
package net.neoforged.neoforge.client;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.joml.Matrix4fc;

public interface CustomSkyboxRenderer {
    /** True when the sky was handled, so the vanilla sky is not drawn. */
    boolean renderSky(LevelRenderState levelRenderState, SkyRenderState skyRenderState, Matrix4fc modelViewMatrix,
                      GpuBufferSlice fogBuffer);
}
