// Stand-in for NeoForge's DeferredHolder: the host is not available here.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    private final Identifier id;
    private T value;

    protected DeferredHolder(Identifier id) {
        this.id = id;
    }

    @Override
    public T get() {
        // Unbound throws IllegalStateException here; NeoForge's holder throws NullPointerException
        // with this message.
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + id);
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    public Identifier getId() {
        return id;
    }

    void bind(T v) {
        value = v;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
