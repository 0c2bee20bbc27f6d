/*
 * Generates a floating meteor ruin around a centre point by collecting block placements as
 * [BlockPos, BlockState] pairs and passing an iterator over them to Wreck.build, so nothing is
 * placed directly here. One Random seeded from the centre's packed position drives every choice,
 * so a given centre always yields the same layout. The steps run in a fixed order (main island,
 * rubble islands, moon chunk, boulders) and share that Random, so reordering them or adding a draw
 * changes everything generated after it. Island outlines, surfaces and depths come from a small
 * value-noise function built on an integer hash.
 */
package com.torrolor.kazanov.fight;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a jagged meteor ruin: a main island with a magma fissure scar, smaller floating rubble islands,
 * scattered boulders and a crashed moon chunk. The collected blocks are handed to {@link Wreck}.
 */
public final class RuinBuilder {
    private RuinBuilder() {
    }

    /**
     * Mixes three integer coordinates into a value in [0, 1]: the low 24 bits of the mixed result
     * are divided by their maximum, so both ends of the range can occur.
     */
    private static double hash(long x, long y, long s) {
        long h = x * 374761393L + y * 668265263L + s * 2147483647L;
        h = (h ^ (h >> 13)) * 1274126177L;
        return ((h ^ (h >> 16)) & 0xFFFFFF) / (double) 0xFFFFFF;
    }

    /**
     * Value noise: floor picks the lattice cell and the four corner hashes are blended bilinearly,
     * giving a result in [0, 1] that varies smoothly. For x = -0.3, floor gives ix = -1 and fx =
     * 0.7, so negative inputs blend correctly too.
     */
    private static double noise(double x, double y, long s) {
        long ix = (long) Math.floor(x), iy = (long) Math.floor(y);
        double fx = x - ix, fy = y - iy;
        // Smoothstep (3t² − 2t³) eases the blend weights so the slope is zero at lattice points,
        // avoiding visible creases; t = 0.5 stays 0.5.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        double a = hash(ix, iy, s), b = hash(ix + 1, iy, s), c = hash(ix, iy + 1, s), d = hash(ix + 1, iy + 1, s);
        // Interpolates along x on the lower row (a to b) and the upper row (c to d), then between
        // those two rows along y.
        return a + (b - a) * fx + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fy;
    }

    public static void build(ServerLevel level, BlockPos c) {
        // Entries are never removed, and overlapping pieces may list the same position more than
        // once.
        List<Object[]> with = new ArrayList<>();                // [BlockPos, BlockState]
        // Seeding from the centre's packed position makes the whole ruin repeatable for the same
        // centre.
        Random r = new Random(c.asLong());
        // Main meteor island
        island(with, c, 26, 24, r, true);
        // Floating rubble
        for (int i = 0; i < 13; i++) {
            // Each rubble island turns about 2.4 radians from the previous one, plus up to 0.4 of
            // jitter, which spreads the 13 islands around the centre instead of bunching them;
            // distance runs from 44 to 144 blocks.
            double ang = i * 2.39996 + r.nextDouble() * 0.4, dist = 44 + r.nextDouble() * 100;
            // Radius 5 to 13.
            int rr = 5 + r.nextInt(9);
            // Vertical offset from -30 to 39 relative to the centre.
            BlockPos off = c.offset((int) (Math.cos(ang) * dist), -30 + r.nextInt(70), (int) (Math.sin(ang) * dist));
            // Thickness is radius + 4 to radius + 11. With crater false these islands get no
            // fissure and no trees.
            island(with, off, rr, rr + 4 + r.nextInt(8), r, false);
        }
        // Crashed moon chunk
        moon(with, c.offset(-72, 26, -64), 14, r);
        // Scattered boulders
        for (int i = 0; i < 160; i++) {
            // Boulders fall 30 to 170 blocks out, at any angle.
            double ang = r.nextDouble() * Math.PI * 2, dist = 30 + r.nextDouble() * 140;
            // Height offset from -40 to 49.
            BlockPos p = c.offset((int) (Math.cos(ang) * dist), -40 + r.nextInt(90), (int) (Math.sin(ang) * dist));
            // One in four boulders is magma; the rest split evenly between stone and dirt.
            BlockState st = r.nextInt(4) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : (r.nextBoolean() ? Blocks.STONE.defaultBlockState() : Blocks.DIRT.defaultBlockState());
            // Boulder size is 1 to 3 blocks.
            int sz = 1 + r.nextInt(3);
            // Fills a sz × sz grid in x and y but gives each cell a random z within 0..sz-1, so
            // boulders come out ragged rather than as cubes.
            for (int xx = 0; xx < sz; xx++)
                for (int yy = 0; yy < sz; yy++)
                    with.add(new Object[]{p.offset(xx, yy, r.nextInt(sz)), st});
        }
        // Hand the collected blocks over to the wreck builder
        Wreck.build(level, c, 11, with.iterator());
    }

    /**
     * Builds one island as vertical columns over a square that includes a 4-block margin beyond
     * the radius. The largest edge is 1.12 × radius, and 0.12 × 26 = 3.12 stays within that
     * margin.
     */
    private static void island(List<Object[]> with, BlockPos c, int radius, int thickness, Random r, boolean crater) {
        // One seed per island; offsets ns, ns+1 and ns+2 give independent noise fields for the
        // outline, the depth and the surface height.
        long ns = r.nextLong();
        for (int dx = -radius - 4; dx <= radius + 4; dx++)
            for (int dz = -radius - 4; dz <= radius + 4; dz++) {
                // The column's angle from the centre is used to sample the outline noise.
                double ang = Math.atan2(dz, dx);
                // Sampling noise on a circle of radius 2.2 around (5, 5) makes the outline
                // periodic in angle, so it has no seam at ±π. The edge then runs from 0.82 to 1.12
                // × radius, e.g. 21.3 to 29.1 for radius 26.
                double edge = radius * (0.82 + 0.3 * noise(5 + Math.cos(ang) * 2.2, 5 + Math.sin(ang) * 2.2, ns));
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > edge) continue;
                // 0 at the centre, 1 at the edge.
                double frac = dist / edge;
                // Surface height is noise shifted to ±0.5 and scaled by 4: up to ±2 at the centre,
                // damped to ±1 at the rim.
                int top = (int) Math.round((noise(dx * 0.08, dz * 0.08, ns + 2) - 0.5) * 4 * (1 - frac * 0.5));
                // The column depth tapers with (1 − frac)^1.3 and gets noise from 0.7 to 1.2; the
                // +1 keeps at least one block. Example: radius 26 and thickness 24 at the centre
                // give 17 to 29, plus 1, so 18 to 30; at the edge only 1.
                int bottom = (int) Math.round(thickness * Math.pow(1 - frac, 1.3) * (0.7 + 0.5 * noise(dx * 0.15, dz * 0.15, ns + 1))) + 1;
                // Magma-cracked fissure scar across the main island
                boolean fissure = crater && Math.abs(Math.sin(dx * 0.11 + 1.3) * 9 - dz) < 1.2 && dist > 5 && dist < edge - 3;
                // Walks down the column from the surface, placing exactly `bottom` blocks.
                for (int y = top; y > top - bottom; y--) {
                    int depth = top - y;
                    // Only the bottom three layers of a fissure column stay, so the crack is open
                    // with a magma floor. A column with bottom ≤ 3 keeps all its blocks as magma.
                    if (fissure && depth < bottom - 3) continue; // carve the fissure open
                    BlockState s;
                    // The layers are chosen in order: grass on top (coarse dirt one time in three
                    // past 90% of the radius), then dirt for depths 1 and 2, stone with ores down
                    // to 55% of the depth, deepslate with magma, and finally a base of magma,
                    // blackstone or shroomlight. Shallow columns skip the lower bands; with bottom
                    // = 1 only the surface block exists.
                    if (fissure) s = Blocks.MAGMA_BLOCK.defaultBlockState();
                    else if (depth == 0) s = frac > 0.9 && r.nextInt(3) == 0 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
                    else if (depth < 3) s = Blocks.DIRT.defaultBlockState();
                    else if (depth < bottom * 0.55) {
                        // About one stone block in 14 becomes ore, split evenly between coal and
                        // iron.
                        s = r.nextInt(14) == 0 ? (r.nextBoolean() ? Blocks.COAL_ORE.defaultBlockState() : Blocks.IRON_ORE.defaultBlockState())
                            : Blocks.STONE.defaultBlockState();
                    } else if (depth < bottom - 2) {
                        // One in nine becomes magma.
                        s = r.nextInt(9) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
                    } else s = r.nextInt(3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : (r.nextBoolean() ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.SHROOMLIGHT.defaultBlockState());
                    // Positions are relative to the island centre, and y can go above it by up to
                    // the surface offset.
                    with.add(new Object[]{c.offset(dx, y, dz), s});
                }
                // A few dead trees / dried bushes left on the ruin
                if (crater && !fissure && r.nextInt(70) == 0 && frac < 0.8) {
                    // Trees only appear on the crater island, inside 80% of the radius and off the
                    // fissure, at about one column in 70. They have 2 to 5 logs, sometimes topped
                    // with fire. A column that misses this roll still gets the 1-in-9 surface
                    // decoration roll below.
                    int h = 2 + r.nextInt(4);
                    for (int i = 1; i <= h; i++) with.add(new Object[]{c.offset(dx, top + i, dz), Blocks.OAK_LOG.defaultBlockState()});
                    if (r.nextBoolean()) with.add(new Object[]{c.offset(dx, top + h + 1, dz), Blocks.FIRE.defaultBlockState()});
                } else if (!fissure && r.nextInt(9) == 0) {
                    // Decoration sits one block above the surface: fire one time in four,
                    // otherwise short grass.
                    with.add(new Object[]{c.offset(dx, top + 1, dz), r.nextInt(4) == 0 ? Blocks.FIRE.defaultBlockState()
                        : Blocks.SHORT_GRASS.defaultBlockState()});
                }
            }
    }

    /** A spherical rubble chunk from clustered stone colours. */
    private static void moon(List<Object[]> with, BlockPos c, int r0, Random r) {
        // Scans a cube of side 2·r0 + 1 around the chunk centre.
        for (int x = -r0; x <= r0; x++)
            for (int y = -r0; y <= r0; y++)
                for (int z = -r0; z <= r0; z++) {
                    // Weighting y by 1.3 squashes the sphere vertically: for r0 = 14 it reaches
                    // only about 12.3 blocks up or down.
                    double d = Math.sqrt(x * x + y * y * 1.3 + z * z);
                    // Also removes everything past the slanted plane x + 0.4y = 0.45·r0 (6.3 for
                    // r0 = 14), leaving a flat broken face.
                    if (d > r0 || x + y * 0.4 > r0 * 0.45) continue;
                    // The lump value ranges over about -2 to 2.
                    double lump = Math.sin(x * 0.7) * Math.cos(z * 0.6) + Math.sin(y * 0.8 + x * 0.2);
                    // Inside the outer 2-block shell, high lump values are dropped, which pits the
                    // surface.
                    if (d > r0 - 2 && lump > 1.2) continue;
                    // Drawn for every kept block, even one that becomes calcite, so the random
                    // sequence does not depend on the material.
                    float k = r.nextFloat();
                    // Blocks within the band where x + 0.4y lies between 0.35·r0 and 0.45·r0 (4.9
                    // to 6.3 for r0 = 14) become calcite, lining the cut face. Other blocks are
                    // 45% andesite, 25% tuff, 20% smooth stone and 10% cobbled deepslate.
                    BlockState s = (x + y * 0.4) > r0 * 0.35 ? Blocks.CALCITE.defaultBlockState()
                        : k < 0.45 ? Blocks.ANDESITE.defaultBlockState() : k < 0.7 ? Blocks.TUFF.defaultBlockState()
                        : k < 0.9 ? Blocks.SMOOTH_STONE.defaultBlockState() : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                    with.add(new Object[]{c.offset(x, y, z), s});
                }
    }
}
