// Stand-in for Minecraft's BiomeTags: the host is not available here.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.of("is_ocean");
    public static final TagKey<Biome> IS_DEEP_OCEAN = TagKey.of("is_deep_ocean");
    public static final TagKey<Biome> IS_RIVER = TagKey.of("is_river");
    public static final TagKey<Biome> IS_BEACH = TagKey.of("is_beach");
    public static final TagKey<Biome> IS_MOUNTAIN = TagKey.of("is_mountain");

    /**
     * Only the mountain tag has members here; the ocean, river and beach tags hold none, unlike
     * Minecraft's data-driven tags.
     */
    private static final Map<TagKey<Biome>, Set<ResourceKey<Biome>>> MEMBERS = Map.of(
            IS_MOUNTAIN, Set.of(Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_GRAVELLY_HILLS));

    private BiomeTags() {}

    public static boolean contains(TagKey<Biome> tag, ResourceKey<Biome> biome) {
        Set<ResourceKey<Biome>> s = MEMBERS.get(tag);
        return s != null && s.contains(biome);
    }
}
