// Stand-in for Minecraft's BlockPos: the host is not available here.
package net.minecraft.core;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Stored as a list of three ints. */
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new BlockPos(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "BlockPos needs 3 ints, got " + l),
            p -> List.of(p.x, p.y, p.z));

    // Packing into a long: 26 bits x, 26 bits z, 12 bits y (y lowest).
    private static final int XZ_BITS = 26, Y_BITS = 12;

    /**
     * Unlike the game's BlockPos, which gets its coordinates from Vec3i, this stub holds them
     * itself and is not a Vec3i.
     */
    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    public static BlockPos of(long packed) {
        int px = (int) (packed >> (XZ_BITS + Y_BITS));
        int pz = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int py = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(px, py, pz);
    }

    public long asLong() {
        long mask = (1L << XZ_BITS) - 1;
        return ((long) x & mask) << (XZ_BITS + Y_BITS) | ((long) z & mask) << Y_BITS | ((long) y & ((1L << Y_BITS) - 1));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
