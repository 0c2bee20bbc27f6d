// Stand-in for Minecraft's Block: the host is not available here.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind with one state; ids are given in creation order (Blocks). */
public class Block {
    public static final int UPDATE_CLIENTS = 2;

    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<Identifier, Block> BY_NAME = new HashMap<>();

    private final Identifier id;
    private final boolean air;
    private final boolean solid;
    private final boolean fluid;
    private final Set<String> tags;
    private final BlockState defaultState;

    /** solid: blocks movement and rays; fluid: water or lava; tags: block tag paths it belongs to. */
    Block(String path, boolean air, boolean solid, boolean fluid, String... tags) {
        this.id = Identifier.withDefaultNamespace(path);
        this.air = air;
        this.solid = solid;
        this.fluid = fluid;
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this, BY_ID.size());
        BY_ID.add(defaultState);
        BY_NAME.put(id, this);
    }

    public static int getId(BlockState s) {
        return s == null ? 0 : s.id();
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : BY_ID.get(0);
    }

    /** The block with the id (dimension files name blocks so); null when the stand-in lacks it. */
    public static Block byName(Identifier id) {
        return BY_NAME.get(id);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isAir() { return air; }
    public boolean isSolid() { return solid; }
    public boolean isFluid() { return fluid; }

    public boolean is(TagKey<Block> tag) {
        return tag.location().getNamespace().equals("minecraft") && tags.contains(tag.location().getPath());
    }

    public Identifier id() { return id; }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
