// Stand-in for Minecraft's DimensionType: the host is not available here. Only the day clock the client reads.
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The clock a dimension's day follows (the overworld's, here, for every dimension). */
public record DimensionType(Optional<Identifier> defaultClock) {
    public static final Identifier OVERWORLD_CLOCK = Identifier.withDefaultNamespace("overworld");
    public static final DimensionType DEFAULT = new DimensionType(Optional.of(OVERWORLD_CLOCK));
}
