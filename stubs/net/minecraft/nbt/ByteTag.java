// Stand-in for Minecraft's ByteTag: the host is not available here.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public Number box() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
