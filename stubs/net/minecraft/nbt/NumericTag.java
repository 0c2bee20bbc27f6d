// Stand-in for Minecraft's NumericTag: the host is not available here.
package net.minecraft.nbt;

/** A number tag; readers convert it to the number type they ask for. */
public interface NumericTag extends Tag {
    Number box();
}
