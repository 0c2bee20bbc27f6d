// Stand-in for Minecraft's ServerLevel: the host is not available here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A server dimension: ticks its entities (players are ticked by the server), holds its players,
 * chunk tickets and saved data, and sends sounds to the players in range.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final boolean land;
    /** Saved entities ("on disk") from the last saveEntities(). */
    private ListTag savedEntities = new ListTag();
    /** Particle packets sent to players (counted; nothing draws them on the server). */
    public long particlesSent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Terrain terrain, boolean land) {
        super(dimension, false, terrain);
        this.server = server;
        this.land = land;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public boolean isLoaded(BlockPos p) {
        return !isOutsideBuildHeight(p) && chunkSource.hasChunk(p.getX() >> 4, p.getZ() >> 4);
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return chunkSource.hasChunk(chunkX, chunkZ); }

    /** Land is all plains; void levels are the_void. */
    public Holder<Biome> getUncachedNoiseBiome(int qx, int qy, int qz) {
        return Biomes.holder(land ? Biomes.PLAINS : Biomes.THE_VOID);
    }

    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0),
                0, 0);
    }

    public Iterable<Entity> getAllEntities() { return entityList(); }

    // ---- players ----

    /** Host: puts a player into this level (login, respawn, dimension change). */
    public void addPlayer(ServerPlayer p) {
        p.setLevel(this);
        if (!players.contains(p)) players.add(p);
        addFreshEntity(p);
        chunkSource.refresh();
    }

    /** Host: takes a player out of this level. */
    public void removePlayer(ServerPlayer p) {
        players.remove(p);
        removeEntity(p);
    }

    // ---- ticking ----

    /** LevelTickEvent.Pre, chunks, time, entity ticks (not players), LevelTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        chunkSource.tick();
        gameTime++;
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer || e.isRemoved()) continue;
            tickEntity(e);
        }
        purgeRemoved();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    // ---- sounds and particles ----

    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        double range = Math.max(16, 16 * volume);
        for (ServerPlayer p : new ArrayList<>(players))
            if (p != except && p.distanceToSqr(x, y, z) < range * range) p.hear(sound);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) < 32 * 32) n++;
        particlesSent += n;
        return n;
    }

    // ---- saving ----

    /** Saves every entity that wants saving (players excluded) into the level's saved NBT. */
    public int saveEntities() {
        ListTag list = new ListTag();
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer) continue;
            CompoundTag t = new CompoundTag();
            if (e.save(new ValueOutput(t))) list.add(t);
        }
        savedEntities = list;
        dataStorage.saveAndJoin();
        return list.size();
    }

    /**
     * Unloads every non-player entity and loads the saved ones back, each re-created by its
     * EntityType from its save; saved data is read back from its NBT too.
     */
    public int reloadEntities() {
        for (Entity e : entityList()) if (!(e instanceof ServerPlayer)) e.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        purgeRemoved();
        dataStorage.reload();
        int n = 0;
        for (Tag t : savedEntities) {
            if (!(t instanceof CompoundTag c)) continue;
            var loaded = EntityType.create(new ValueInput(c), this, EntitySpawnReason.LOAD);
            if (loaded.isPresent() && addFreshEntity(loaded.get())) n++;
        }
        return n;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
