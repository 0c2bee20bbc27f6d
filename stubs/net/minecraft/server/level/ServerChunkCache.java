// Stand-in for Minecraft's ServerChunkCache: the host is not available here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Which chunks of a server level are loaded: those within the view distance of its players and
 * those held by tickets. Recomputed on each level tick (so a new ticket loads its chunks on the
 * next tick); tickets run out after their type's timeout.
 */
public class ServerChunkCache {
    public static final int VIEW_DISTANCE = 10;

    public record Ticket(TicketType type, ChunkPos pos, int radius, long until) {
    }

    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();
    private final Map<Long, LevelChunk> loaded = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        long until = type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE;
        tickets.add(new Ticket(type, pos, radius, until));
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(key(x, z));
    }

    public boolean hasChunk(int x, int z) {
        return loaded.containsKey(key(x, z));
    }

    /** Expires tickets and loads/unloads chunks to match tickets and players. */
    public void tick() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.until() <= now);
        refresh();
    }

    public void refresh() {
        Set<Long> want = new HashSet<>();
        for (Ticket t : tickets) area(want, t.pos().x(), t.pos().z(), t.radius());
        for (ServerPlayer p : level.players()) area(want, p.getBlockX() >> 4, p.getBlockZ() >> 4, VIEW_DISTANCE);
        loaded.keySet().retainAll(want);
        for (long k : want)
            loaded.computeIfAbsent(k, kk -> new LevelChunk(level, new ChunkPos((int) (kk >> 32), (int) (long) kk)));
    }

    private static void area(Set<Long> out, int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++) out.add(key(x, z));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
