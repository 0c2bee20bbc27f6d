// Stand-in for Minecraft's BlockTags: the host is not available here.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/** Block tags the mod tests; members are listed with each block in Blocks. */
public final class BlockTags {
    public static final TagKey<Block> DIRT = TagKey.of("dirt");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.of("base_stone_overworld");
    public static final TagKey<Block> SAND = TagKey.of("sand");
    public static final TagKey<Block> TERRACOTTA = TagKey.of("terracotta");
    public static final TagKey<Block> ICE = TagKey.of("ice");
    public static final TagKey<Block> FIRE = TagKey.of("fire");
    public static final TagKey<Block> LEAVES = TagKey.of("leaves");
    public static final TagKey<Block> LOGS = TagKey.of("logs");

    private BlockTags() {}
}
