// Stand-in for Minecraft's NBT Tag: the host is not available here.
package net.minecraft.nbt;

/** One NBT value. */
public interface Tag {
    /** A deep copy (immutable tags return themselves). */
    Tag copy();
}
