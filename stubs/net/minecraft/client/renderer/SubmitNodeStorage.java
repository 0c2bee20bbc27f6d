// Stand-in for Minecraft's SubmitNodeStorage: the host is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.FrameCounts;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The frame's collector. Submissions keep a copy of the pose they were made at; {@link #flush}
 * poses each model again from its state, writes every vertex into one entity-format buffer per
 * render type, and adds each buffer's vertex count to {@link FrameCounts} (sources "entity"
 * and "text").
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<Runnable> models = new ArrayList<>();
    private final List<Runnable> texts = new ArrayList<>();
    private final Map<RenderType, BufferBuilder> batches = new LinkedHashMap<>();
    /** One byte buffer per render type (and one for text), reused frame after frame. */
    private final Map<RenderType, ByteBufferBuilder> bytes = new LinkedHashMap<>();
    private final ByteBufferBuilder textBytes = new ByteBufferBuilder(1 << 12);
    private BufferBuilder textBatch;

    private static PoseStack copy(PoseStack pose) {
        PoseStack ps = new PoseStack();
        ps.last().pose().set(pose.last().pose());
        ps.last().normal().set(pose.last().normal());
        return ps;
    }

    @Override
    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack pose,
                                                          RenderType type, int light, int overlay, int color,
                                                          @Nullable TextureAtlasSprite sprite, int outlineColor) {
        // This stub ignores sprite and outlineColor. The game remaps the model onto a given
        // sprite's atlas region, and uses a non-zero outline colour to also draw the glowing
        // outline.
        PoseStack at = copy(pose);
        models.add(() -> {
            model.setupAnim(state);
            BufferBuilder b = batches.computeIfAbsent(type,
                    t -> new BufferBuilder(bytes.computeIfAbsent(t, k -> new ByteBufferBuilder(1 << 16)),
                            PrimitiveTopology.QUADS, DefaultVertexFormat.NEW_ENTITY));
            model.renderToBuffer(at, b, light, overlay, color);
        });
    }

    /**
     * Unlike the game's Font, which draws each glyph from its font atlas at that glyph's own
     * advance, this stub writes a 5x8 quad with zero texture coordinates per code point, at a
     * fixed 6-unit step. It also ignores mode, backgroundColor and outlineColor. Whitespace still
     * advances the column but gets no quad.
     */
    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        Matrix4f m = new Matrix4f(pose.last().pose());
        Matrix3f n = new Matrix3f(pose.last().normal());
        texts.add(() -> {
            int[] cps = text.text().codePoints().toArray();
            if (textBatch == null) textBatch = new BufferBuilder(textBytes, PrimitiveTopology.QUADS, DefaultVertexFormat.NEW_ENTITY);
            // One 6x8 glyph quad per character, plus its shadow one pixel down-right.
            for (int pass = dropShadow ? 0 : 1; pass < 2; pass++) {
                float o = pass == 0 ? 1f : 0f;
                int c = pass == 0 ? (color & 0xFF000000 | (color & 0xFCFCFC) >> 2) : color;
                for (int i = 0; i < cps.length; i++) {
                    if (Character.isWhitespace(cps[i])) continue;
                    float gx = x + i * 6 + o, gy = y + o;
                    glyph(m, n, gx, gy, c, light);
                }
            }
        });
    }

    private void glyph(Matrix4f m, Matrix3f n, float x, float y, int color, int light) {
        float[][] corners = {{x, y}, {x, y + 8}, {x + 5, y + 8}, {x + 5, y}};
        Vector3f p = new Vector3f();
        Vector3f nn = n.transform(0, 0, -1, new Vector3f());
        for (float[] c : corners) {
            m.transformPosition(c[0], c[1], 0, p);
            textBatch.addVertex(p.x, p.y, p.z, color, 0, 0, 0, light, nn.x, nn.y, nn.z);
        }
    }

    /** Draws every submission into the counting buffers and empties the collector. */
    public void flush() {
        List<Runnable> ms = new ArrayList<>(models);
        List<Runnable> ts = new ArrayList<>(texts);
        models.clear();
        texts.clear();
        for (Runnable r : ms) r.run();
        for (Map.Entry<RenderType, BufferBuilder> e : batches.entrySet()) count("entity", e.getValue().build());
        batches.clear();
        for (Runnable r : ts) r.run();
        if (textBatch != null) count("text", textBatch.build());
        textBatch = null;
    }

    private static void count(String source, @Nullable MeshData mesh) {
        if (mesh == null) return;
        try {
            FrameCounts.add(source, mesh.drawState().vertexCount());
        } finally {
            mesh.close();
        }
    }
}
