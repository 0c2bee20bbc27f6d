// Stand-in for Minecraft's TicketType: the host is not available here.
package net.minecraft.server.level;

/** A kind of chunk ticket: how long it holds (ticks, 0 = until removed) and its flags. */
public class TicketType {
    private final long timeout;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
    }

    public long timeout() { return timeout; }
}
