// Stand-in for Minecraft's BlockStateModelSet: the host is not available here.
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Block models by state. Without the game's model files every non-air block is a full cube
 * whose six faces sample that block's 16-pixel cell of the 1024-pixel block atlas (cells are
 * handed out in first-use order). Grass tops and plant faces carry tint layer 0.
 */
public class BlockStateModelSet {
    private static final int CELLS = 1024 / 16;
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private final Map<Block, Integer> cells = new HashMap<>();

    public BlockStateModel get(BlockState st) {
        return models.computeIfAbsent(st, this::bake);
    }

    private BlockStateModel bake(BlockState st) {
        if (st.isAir()) return (random, out) -> { };
        int cell = cells.computeIfAbsent(st.getBlock(), b -> cells.size());
        float u0 = (cell % CELLS) / (float) CELLS, v0 = (cell / CELLS) / (float) CELLS;
        float u1 = u0 + 1f / CELLS, v1 = v0 + 1f / CELLS;
        boolean plant = st.is(Blocks.SHORT_GRASS) || st.is(Blocks.VINE);
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            int tint = plant || d == Direction.UP && st.is(Blocks.GRASS_BLOCK) ? 0 : -1;
            float[][] c = corners(d);
            faces.put(d, List.of(new BakedQuad(
                    new Vector3f(c[0][0], c[0][1], c[0][2]), new Vector3f(c[1][0], c[1][1], c[1][2]),
                    new Vector3f(c[2][0], c[2][1], c[2][2]), new Vector3f(c[3][0], c[3][1], c[3][2]),
                    UVPair.pack(u0, v0), UVPair.pack(u0, v1), UVPair.pack(u1, v1), UVPair.pack(u1, v0),
                    d, new BakedQuad.MaterialInfo(tint))));
        }
        BlockStateModelPart part = face -> face == null ? List.of() : faces.get(face);
        return (random, out) -> out.add(part);
    }

    /** The unit cube's face on side d, counter-clockwise seen from outside. */
    private static float[][] corners(Direction d) {
        return switch (d) {
            case DOWN -> new float[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new float[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new float[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new float[][]{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new float[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
    }
}
