// Stand-in for Minecraft's Biome: the host is not available here.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

/** A biome is only its key here; the stand-in's ground has no climate. */
public final class Biome {
    private final ResourceKey<Biome> key;

    Biome(ResourceKey<Biome> key) {
        this.key = key;
    }

    /** The registered holder: is(key) compares keys, is(tag) asks BiomeTags. */
    record Reference(Biome value) implements Holder<Biome> {
        @Override
        public boolean is(TagKey<Biome> tag) {
            return BiomeTags.contains(tag, value.key);
        }

        @Override
        public boolean is(ResourceKey<Biome> k) {
            return value.key == k;
        }
    }
}
