// Stand-in for NeoForge's CustomCloudsRenderer: the host is not available here.
package net.neoforged.neoforge.client;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Matrix4fc;

public interface CustomCloudsRenderer {
    /** True when the clouds were handled, so the vanilla clouds are not drawn. */
    boolean renderClouds(LevelRenderState levelRenderState, CloudStatus cloudStatus, Matrix4fc modelViewMatrix,
                         RenderPass renderPass);
}
