// Stand-in for Minecraft's SynchedEntityData: the host is not available here.
package net.minecraft.network.syncher;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synched values: defined once with a Builder, then read and set by key. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> keys;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> keys) {
        this.holder = holder;
        this.values = values;
        this.keys = keys;
    }

    /** A new key; ids are unique across all classes, so subclasses never clash with their parents. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synched data key " + key.id() + " for " + holder);
        return (T) values.get(key.id());
    }

    /** Stores the value; when it differs from the old one the holder is told. */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        Object old = get(key);
        if (Objects.equals(old, value)) return;
        values.put(key.id(), value);
        holder.onSyncedDataUpdated(key);
    }

    /** Host (client mirror): takes every value of the other side's data, telling the holder of each change. */
    public void copyFrom(SynchedEntityData from) {
        for (Map.Entry<Integer, Object> e : from.values.entrySet()) {
            EntityDataAccessor<?> key = keys.get(e.getKey());
            if (key != null) copy(key, from);
        }
    }

    private <T> void copy(EntityDataAccessor<T> key, SynchedEntityData from) {
        T v = from.get(key);
        if (!Objects.equals(get(key), v)) set(key, key.serializer().copy(v));
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new LinkedHashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> keys = new LinkedHashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            values.put(key.id(), value);
            keys.put(key.id(), key);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values, Collections.unmodifiableMap(keys));
        }
    }
}
