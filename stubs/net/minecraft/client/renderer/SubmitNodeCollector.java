// Stand-in for Minecraft's SubmitNodeCollector: the host is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.FormattedCharSequence;

/** Takes what renderers submit during a frame; the frame draws it all afterwards. */
public interface SubmitNodeCollector {
    /** The model posed from {@code state}, drawn at the current pose with one render type. */
    <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack pose,
                                                   RenderType type, int light, int overlay, int color,
                                                   @Nullable TextureAtlasSprite sprite, int outlineColor);

    /** A line of text in the world at the current pose. */
    void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor);
}
