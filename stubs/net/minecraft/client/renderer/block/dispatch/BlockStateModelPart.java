// Stand-in for Minecraft's BlockStateModelPart: the host is not available here.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** Part of a block model: its quads per cull face (null = the ones without one). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction face);
}
