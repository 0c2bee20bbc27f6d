// Stand-in for Minecraft's ResourceKey: the host is not available here.
package net.minecraft.resources;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.Registry;

/** A registry id plus an entry id. Keys are interned: equal keys are the same object. */
public final class ResourceKey<T> {
    /**
     * Keys stored here are kept for the whole run and never dropped, whereas Minecraft interns its
     * keys in a weak interner.
     */
    private static final ConcurrentMap<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return intern(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return intern(Identifier.withDefaultNamespace("root"), id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry + " / " + id, k -> new ResourceKey<>(registry, id));
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
