// Stand-in for Minecraft's Level: the host is not available here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A dimension: block states (generated ground plus set blocks, in a Terrain) and entities.
 * Subclasses (ServerLevel, the client's level) tick it.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final Terrain terrain;
    public final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    /** Blocks this (server) level changed since the host last took the count. */
    private int blocksChanged;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Terrain terrain) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.terrain = terrain;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public Terrain terrain() { return terrain; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }

    public abstract List<? extends Player> players();

    // ---- blocks ----

    public int getMinY() { return terrain.minY; }
    public boolean isOutsideBuildHeight(BlockPos p) { return isOutsideBuildHeight(p.getY()); }
    public boolean isOutsideBuildHeight(int y) { return y < terrain.minY || y >= terrain.minY + terrain.height; }

    /**
     * Outside the build height Terrain.get gives plain air here, while Minecraft's level gives
     * void air there.
     */
    public BlockState getBlockState(BlockPos p) { return terrain.get(p.getX(), p.getY(), p.getZ()); }

    public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }

    /**
     * Always null here, unlike Minecraft, where blocks such as chests keep a block entity at their
     * position.
     */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos p) { return null; }

    /** Sets the block; false when outside the build height or already that state. */
    public boolean setBlock(BlockPos p, BlockState s, int flags) {
        // The flags argument is ignored here: no neighbour updates, block callbacks or client sync
        // follow, whereas in Minecraft the flags choose those.
        if (isOutsideBuildHeight(p) || !terrain.set(p.getX(), p.getY(), p.getZ(), s)) return false;
        if (!isClientSide) blocksChanged++;
        return true;
    }

    /** Host: the blocks changed since the last call. */
    public int takeBlocksChanged() {
        int n = blocksChanged;
        blocksChanged = 0;
        return n;
    }

    /** The y just above the top block of the column that counts for the type (getMinY() for an empty column). */
    public int getHeight(Heightmap.Types type, int x, int z) { return terrain.height(type, x, z); }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos p) {
        return new BlockPos(p.getX(), getHeight(type, p.getX(), p.getZ()), p.getZ());
    }

    /** Walks the blocks the ray passes (grid traversal) and stops at the first the context stops at. */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        // A miss, or a hit in the starting block, always reports UP here, whereas Minecraft takes
        // the miss face from the ray's direction and the hit face from the shape it meets.
        Direction missFace = Direction.UP;
        if (c.stops(getBlockState(new BlockPos(x, y, z))))
            return new BlockHitResult(from, missFace, new BlockPos(x, y, z), false);
        int sx = d.x > 0 ? 1 : d.x < 0 ? -1 : 0, sy = d.y > 0 ? 1 : d.y < 0 ? -1 : 0, sz = d.z > 0 ? 1 : d.z < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        for (int guard = 0; guard < 100000; guard++) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1) break;
            BlockPos p = new BlockPos(x, y, z);
            if (c.stops(getBlockState(p))) return new BlockHitResult(from.add(d.scale(t)), face, p, false);
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    /** How far the box may move along the axis (0 x, 1 y, 2 z) before it meets a solid block. */
    public double collide(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double minX = box.minX + (axis == 0 ? Math.min(d, 0) : 0), maxX = box.maxX + (axis == 0 ? Math.max(d, 0) : 0);
        double minY = box.minY + (axis == 1 ? Math.min(d, 0) : 0), maxY = box.maxY + (axis == 1 ? Math.max(d, 0) : 0);
        double minZ = box.minZ + (axis == 2 ? Math.min(d, 0) : 0), maxZ = box.maxZ + (axis == 2 ? Math.max(d, 0) : 0);
        final double eps = 1.0E-7;
        for (int bx = (int) Math.floor(minX + eps); bx <= (int) Math.floor(maxX - eps); bx++)
            for (int by = (int) Math.floor(minY + eps); by <= (int) Math.floor(maxY - eps); by++)
                for (int bz = (int) Math.floor(minZ + eps); bz <= (int) Math.floor(maxZ - eps); bz++) {
                    if (!terrainState(bx, by, bz).getBlock().isSolid()) continue;
                    double lo = axis == 0 ? bx : axis == 1 ? by : bz;
                    double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (d > 0 && lo >= bMax - eps) d = Math.min(d, lo - bMax);
                    else if (d < 0 && lo + 1 <= bMin + eps) d = Math.max(d, lo + 1 - bMin);
                }
        return d;
    }

    private BlockState terrainState(int x, int y, int z) {
        return getBlockState(new BlockPos(x, y, z));
    }

    public boolean noCollision(Entity e) {
        return noCollision(e, e.getBoundingBox());
    }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(@Nullable Entity e, AABB box) {
        // The entity argument is ignored and only cells holding a solid block count, as full
        // cubes; Minecraft also checks real block shapes, colliding entities and the world border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (terrainState(x, y, z).getBlock().isSolid()) return false;
        return true;
    }

    // ---- entities ----

    /** Adds the entity to this level; false when it was removed already. */
    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved()) return false;
        e.setLevel(this);
        entities.put(e.getId(), e);
        byUuid.put(e.getUUID(), e);
        // Each server-side addition, and each purge in purgeRemoved, is printed to standard output
        // here, which Minecraft's level does not do.
        if (!isClientSide) System.out.println("[entity] + " + e.getType() + " #" + e.getId() + " in " + dimension.identifier());
        return true;
    }

    /** Host: takes the entity out of this level (removed ones are also dropped on each tick). */
    public void removeEntity(Entity e) {
        if (entities.get(e.getId()) == e) entities.remove(e.getId());
        if (byUuid.get(e.getUUID()) == e) byUuid.remove(e.getUUID());
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** All live entities, in the order they were added. */
    public List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public int getEntityCount() { return entityList().size(); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved() || !cls.isInstance(e) || !e.getBoundingBox().intersects(box)) continue;
            T t = cls.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    /** One entity tick: old position kept for interpolation, tickCount counted, then tick(). */
    public void tickEntity(Entity e) {
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
    }

    /** Drops removed entities from the level. */
    protected void purgeRemoved() {
        entities.values().removeIf(e -> {
            if (e.isRemoved() && !isClientSide) System.out.println("[entity] - " + e.getType() + " #" + e.getId() + " in " + dimension.identifier());
            return e.isRemoved();
        });
        byUuid.values().removeIf(Entity::isRemoved);
    }

    // ---- sounds and particles (heard and seen by players; the server level sends them) ----

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, BlockPos p, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        playSound(except, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * Blocks of a level: generated ground layers (index 0 at minY, air above them) plus the blocks
     * set since, kept sparse by position.
     */
    public static final class Terrain {
        final int minY;
        final int height;
        private final BlockState[] ground;
        private final Map<Long, BlockState> set = new HashMap<>();
        private final Map<Long, Integer> columnTop = new HashMap<>();

        public Terrain(int minY, int height, List<BlockState> groundLayers) {
            this.minY = minY;
            this.height = height;
            this.ground = groundLayers.toArray(new BlockState[0]);
        }

        /** Plain natural ground: stone, three dirt, grass on top at y=64. */
        public static Terrain land(int minY, int height) {
            List<BlockState> l = new ArrayList<>();
            for (int y = minY; y <= 64; y++)
                l.add(y == 64 ? Blocks.GRASS_BLOCK.defaultBlockState()
                        : y >= 61 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState());
            return new Terrain(minY, height, l);
        }

        private static long key(int x, int y, int z) {
            return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
        }

        private static long col(int x, int z) {
            return ((long) x << 32) | (z & 0xFFFFFFFFL);
        }

        public BlockState get(int x, int y, int z) {
            if (y < minY || y >= minY + height) return Blocks.AIR.defaultBlockState();
            BlockState s = set.get(key(x, y, z));
            if (s != null) return s;
            int i = y - minY;
            return i < ground.length ? ground[i] : Blocks.AIR.defaultBlockState();
        }

        /** True when the state changed. */
        public boolean set(int x, int y, int z, BlockState s) {
            if (get(x, y, z) == s) return false;
            set.put(key(x, y, z), s);
            columnTop.merge(col(x, z), y, Math::max);
            return true;
        }

        public int height(Heightmap.Types type, int x, int z) {
            int top = Math.max(minY + ground.length - 1, columnTop.getOrDefault(col(x, z), minY));
            for (int y = Math.min(top, minY + height - 1); y >= minY; y--)
                if (type.counts(get(x, y, z))) return y + 1;
            return minY;
        }
    }
}
