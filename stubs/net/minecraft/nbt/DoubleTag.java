// Stand-in for Minecraft's DoubleTag: the host is not available here.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public Number box() {
        return value;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
