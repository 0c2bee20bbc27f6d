// Stand-in for Minecraft's SoundEvent: the host is not available here.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound id (the sound engine is not rebuilt; players record the id they hear). */
public final class SoundEvent {
    private final Identifier location;

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    public Identifier location() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
