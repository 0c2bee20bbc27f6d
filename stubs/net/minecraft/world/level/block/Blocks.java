// Stand-in for Minecraft's Blocks: the host is not available here.
package net.minecraft.world.level.block;

/** The blocks the mod names, plus the ones the stand-in's ground and tags need. Ids follow this order (AIR is 0). */
public final class Blocks {
    /**
     * Each block has a single state here, so its numeric id is simply its place in this
     * declaration order, with AIR first at 0. Minecraft gives many blocks several states and
     * numbers them over a much longer list, so ids from a real world's palette do not carry over.
     * Tag membership is written directly on each block, whereas Minecraft's tags also reach blocks
     * through nested tags and include many blocks absent here.
     */
    public static final Block AIR = new Block("air", true, false, false);
    public static final Block STONE = new Block("stone", false, true, false, "base_stone_overworld");
    public static final Block GRASS_BLOCK = new Block("grass_block", false, true, false, "dirt");
    public static final Block DIRT = new Block("dirt", false, true, false, "dirt");
    public static final Block COARSE_DIRT = new Block("coarse_dirt", false, true, false, "dirt");
    public static final Block MUD = new Block("mud", false, true, false, "dirt");
    public static final Block BEDROCK = new Block("bedrock", false, true, false);
    public static final Block WATER = new Block("water", false, false, true);
    public static final Block LAVA = new Block("lava", false, false, true);
    public static final Block GRAVEL = new Block("gravel", false, true, false);
    public static final Block CLAY = new Block("clay", false, true, false);
    public static final Block ANDESITE = new Block("andesite", false, true, false, "base_stone_overworld");
    public static final Block TUFF = new Block("tuff", false, true, false, "base_stone_overworld");
    public static final Block DEEPSLATE = new Block("deepslate", false, true, false, "base_stone_overworld");
    public static final Block COBBLED_DEEPSLATE = new Block("cobbled_deepslate", false, true, false);
    public static final Block CALCITE = new Block("calcite", false, true, false);
    public static final Block SMOOTH_STONE = new Block("smooth_stone", false, true, false);
    public static final Block COBBLESTONE = new Block("cobblestone", false, true, false);
    public static final Block BASALT = new Block("basalt", false, true, false);
    public static final Block SMOOTH_BASALT = new Block("smooth_basalt", false, true, false);
    public static final Block BLACKSTONE = new Block("blackstone", false, true, false);
    public static final Block POLISHED_BLACKSTONE = new Block("polished_blackstone", false, true, false);
    public static final Block NETHERRACK = new Block("netherrack", false, true, false);
    public static final Block MAGMA_BLOCK = new Block("magma_block", false, true, false);
    public static final Block SOUL_SAND = new Block("soul_sand", false, true, false);
    public static final Block SOUL_SOIL = new Block("soul_soil", false, true, false);
    public static final Block OBSIDIAN = new Block("obsidian", false, true, false);
    public static final Block CRYING_OBSIDIAN = new Block("crying_obsidian", false, true, false);
    public static final Block COAL_ORE = new Block("coal_ore", false, true, false);
    public static final Block IRON_ORE = new Block("iron_ore", false, true, false);
    public static final Block COAL_BLOCK = new Block("coal_block", false, true, false);
    public static final Block AMETHYST_BLOCK = new Block("amethyst_block", false, true, false);
    public static final Block SHROOMLIGHT = new Block("shroomlight", false, true, false);
    public static final Block GLASS = new Block("glass", false, true, false);
    public static final Block SANDSTONE = new Block("sandstone", false, true, false);
    public static final Block RED_SANDSTONE = new Block("red_sandstone", false, true, false);
    public static final Block SNOW_BLOCK = new Block("snow_block", false, true, false);
    public static final Block SNOW = new Block("snow", false, false, false);
    public static final Block POWDER_SNOW = new Block("powder_snow", false, false, false);
    public static final Block DRIPSTONE_BLOCK = new Block("dripstone_block", false, true, false);
    public static final Block OAK_LOG = new Block("oak_log", false, true, false, "logs");
    public static final Block SHORT_GRASS = new Block("short_grass", false, false, false);
    public static final Block VINE = new Block("vine", false, false, false);
    public static final Block FIRE = new Block("fire", false, false, false, "fire");
    public static final Block BARRIER = new Block("barrier", false, true, false);
    public static final Block COMMAND_BLOCK = new Block("command_block", false, true, false);
    public static final Block STRUCTURE_BLOCK = new Block("structure_block", false, true, false);
    public static final Block END_PORTAL = new Block("end_portal", false, false, false);
    public static final Block END_PORTAL_FRAME = new Block("end_portal_frame", false, true, false);

    private Blocks() {}
}
