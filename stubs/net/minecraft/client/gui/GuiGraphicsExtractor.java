// Stand-in for Minecraft's GuiGraphicsExtractor: the host is not available here. GUI draws are counted, not drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.FrameCounts;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Collects the frame's GUI: each fill, gradient and blit is one quad, each visible glyph one quad
 * (two with a shadow); a submitted element's vertices are counted as it builds them. A colour
 * whose alpha byte is 0 draws nothing, as on the host.
 */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if (x0 != x1 && y0 != y1 && color >>> 24 != 0) FrameCounts.add("gui", 4);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        if (x0 != x1 && y0 != y1 && (colorTop >>> 24 != 0 || colorBottom >>> 24 != 0)) FrameCounts.add("gui", 4);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return;
        int glyphs = text.replace(" ", "").length();
        if (glyphs > 0) FrameCounts.add("gui", glyphs * 4 * (shadow ? 2 : 1));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    /** Loads the texture through the texture manager (a missing one is reported there), then one quad. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int textureWidth, int textureHeight, int color) {
        Minecraft.getInstance().getTextureManager().getTexture(texture);
        if (w != 0 && h != 0 && color >>> 24 != 0) FrameCounts.add("gui", 4);
    }

    public void submitGuiElementRenderState(GuiElementRenderState element) {
        Counter c = new Counter();
        element.buildVertices(c);
        if (c.vertices > 0) FrameCounts.add("gui", c.vertices);
    }

    /** Counts vertices and drops their data. */
    private static final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
