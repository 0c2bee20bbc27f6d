// Stand-in for Minecraft's GuiElementRenderState: the host is not available here.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import javax.annotation.Nullable;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

/** One custom GUI element: its vertices, pipeline, textures and screen area. */
public interface GuiElementRenderState {
    void buildVertices(VertexConsumer vc);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    @Nullable
    ScreenRectangle scissorArea();

}
