// Stand-in for Minecraft's Biomes: the host is not available here.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new HashMap<>();

    /**
     * Only these six biome keys exist here, far fewer than Minecraft's Biomes.
     */
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> THE_VOID = key("the_void");
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = key("windswept_hills");
    public static final ResourceKey<Biome> WINDSWEPT_GRAVELLY_HILLS = key("windswept_gravelly_hills");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");

    private Biomes() {}

    private static ResourceKey<Biome> key(String path) {
        ResourceKey<Biome> k = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
        HOLDERS.put(k, new Biome.Reference(new Biome(k)));
        return k;
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.get(key);
    }
}
