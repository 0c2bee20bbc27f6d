// Stand-in for Minecraft's RegistryOps: the host is not available here.
package net.minecraft.resources;

import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** A data format (delegate) as seen from a world's registries. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    /**
     * Wraps only the format here; Minecraft's RegistryOps also holds the registries' lookups for
     * resolving entries.
     */
    public RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public DynamicOps<T> delegate() {
        return delegate;
    }

    public T createInt(int value) { return delegate.createInt(value); }

    public T createFloat(float value) { return delegate.createFloat(value); }

    public T createString(String value) { return delegate.createString(value); }

    public T createList(Stream<T> values) { return delegate.createList(values); }

    public T emptyMap() { return delegate.emptyMap(); }

    public DataResult<T> mergeToMap(T map, String key, T value) { return delegate.mergeToMap(map, key, value); }

    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }

    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }

    public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }

    public DataResult<T> get(T input, String key) { return delegate.get(input, key); }
}
