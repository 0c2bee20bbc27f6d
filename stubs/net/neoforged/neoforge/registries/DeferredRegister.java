// Stand-in for NeoForge's DeferredRegister: the host is not available here.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    /** The host's registries: registry key -> (id -> value), filled when RegisterEvent is posted. */
    private static final Map<ResourceKey<?>, Map<Identifier, Object>> REGISTRIES = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean listening;
    private boolean filled;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> factory) {
        void create(Map<Identifier, Object> into) {
            I value = factory.get();
            if (into.putIfAbsent(holder.getId(), value) != null)
                throw new IllegalStateException("Duplicate registration " + holder.getId());
            // Binds directly at fill time, whereas NeoForge's holders resolve lazily from the
            // registry by key.
            holder.bind(value);
        }
    }

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(id(name)), factory);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        if (filled) throw new IllegalStateException("Cannot register " + holder.getId() + " after RegisterEvent has been fired");
        for (Entry<T, ?> e : entries)
            if (e.holder().getId().equals(holder.getId()))
                throw new IllegalStateException("Duplicate registration " + holder.getId());
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    protected Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(namespace, name);
    }

    public void register(IEventBus bus) {
        if (listening) throw new IllegalStateException("DeferredRegister for " + namespace + " is already registered to a bus");
        listening = true;
        // Fills on any RegisterEvent, unlike NeoForge, which acts only on the event for its own
        // registry key.
        bus.addListener(RegisterEvent.class, e -> fill());
    }

    private void fill() {
        if (filled) return;
        filled = true;
        Map<Identifier, Object> into = REGISTRIES.computeIfAbsent(registry, k -> new LinkedHashMap<>());
        for (Entry<T, ?> e : entries) e.create(into);
    }

    /** Host: the registered value with this id, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T lookup(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return (T) REGISTRIES.getOrDefault(registry, Map.of()).get(id);
    }

    /** Host: every registered entry of a registry, in registration order. */
    @SuppressWarnings("unchecked")
    public static <T> Map<Identifier, T> entries(ResourceKey<? extends Registry<T>> registry) {
        return Collections.unmodifiableMap((Map<Identifier, T>) (Map<Identifier, ?>) REGISTRIES.getOrDefault(registry, Map.of()));
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            Identifier id = id(name);
            return add(new DeferredItem<>(id),
                    () -> factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        }
    }
}
