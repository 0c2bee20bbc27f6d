// Stand-in for Minecraft's TagKey: the host is not available here.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** A named tag; which entries belong to it is known by the tagged classes (Block, DamageSource, Biome). */
public final class TagKey<T> {
    private final Identifier location;

    private TagKey(Identifier location) {
        this.location = location;
    }

    static <T> TagKey<T> of(String path) {
        return new TagKey<>(Identifier.withDefaultNamespace(path));
    }

    public Identifier location() {
        return location;
    }

    @Override
    public String toString() {
        return "#" + location;
    }
}
