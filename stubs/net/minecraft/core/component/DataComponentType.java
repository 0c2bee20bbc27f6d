// Stand-in for Minecraft's DataComponentType: the host is not available here.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

/** A typed key for a value carried by an item stack. */
public final class DataComponentType<T> {
    private final Identifier id;

    public DataComponentType(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
