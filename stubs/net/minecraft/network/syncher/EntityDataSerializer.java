// Stand-in for Minecraft's EntityDataSerializer: the host is not available here.
package net.minecraft.network.syncher;

/** The kind of one synched value; copy gives the other side its own instance of a mutable value. */
public interface EntityDataSerializer<T> {
    T copy(T value);
}
