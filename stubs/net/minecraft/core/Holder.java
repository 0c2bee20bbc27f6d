// Stand-in for Minecraft's Holder: the host is not available here.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A value as the registries hand it out. A direct holder has no key and no tags; registered
 * holders (e.g. biomes) override is(...) with their key and tags.
 */
public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(ResourceKey<T> key) {
        return false;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}
