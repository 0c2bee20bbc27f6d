// Stand-in for Minecraft's FloatTag: the host is not available here.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public Number box() {
        return value;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
