// Stand-in for Minecraft's client clock manager: the host is not available here.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The client's world clocks by id; the client level sets them from the server's time each tick. */
public class ClientClockManager {
    public static final class ClockInstance {
        public long totalTicks;
        public float partialTick;
    }

    private final Map<Identifier, ClockInstance> clocks = new HashMap<>();

    public ClockInstance getInstance(Identifier clock) {
        return clocks.computeIfAbsent(clock, k -> new ClockInstance());
    }

    /** Host: every clock shows the server's time. */
    public void setAll(long ticks) {
        for (ClockInstance c : clocks.values()) {
            c.totalTicks = ticks;
            c.partialTick = 0f;
        }
    }
}
