// Stand-in for Minecraft's Attribute: the host is not available here.
package net.minecraft.world.entity.ai.attributes;

/** A numeric trait of living entities, with its default and bounds. */
public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }

    public double sanitizeValue(double v) {
        return Double.isNaN(v) ? min : Math.max(min, Math.min(max, v));
    }

    @Override
    public String toString() { return name; }
}
