package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * The eleven pieces, baked into one equirect texture of the sphere.
 *
 * <p>A noise field warps the space BEFORE the eleven directions split it — two octaves, the big lobes and
 * the fine detail — so the seams wind and branch instead of carving perfect petals. The result is baked
 * off the main thread into an equirect map of piece ids, and the wall segments are meshed from it.
 */
public final class Pieces {
    private Pieces() {
    }

    static final int W = 2048;
    static final int H = 1024;
    static final Identifier ID = AosoKazanov.id("dynamic/world_pieces");

    private static boolean made;
    private static CompletableFuture<NativeImage> job;
    private static float[][] WALLS;

    /** kick the bake off the main thread */
    public static void start() {
        // Only the first call schedules the bake; later calls reuse the same future.
        if (job == null) job = CompletableFuture.supplyAsync(Pieces::build, Util.backgroundExecutor());
    }

    /** the carved wall segments per piece; waits for the bake */
    static float[][] walls() {
        start();
        job.join();
        return WALLS;
    }

    /** registers the baked texture on first use; call on the render thread */
    static Identifier tex() {
        if (!made) {
            made = true;
            start();
            NativeImage im = job.join();
            DynamicTexture dt = new DynamicTexture(() -> "Kazanov pieces", im);
            // No blur and no mipmaps (KzGl samples Sampler1 NEAREST), so piece ids and seam values
            // are never blended between texels.
            Minecraft.getInstance().getTextureManager().register(ID, dt);
        }
        return ID;
    }

    // ---- the carving: smooth noise wobbling the eleven directions ----

    static float noise(float x, float y, float z) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y), zi = (int) Math.floor(z);
        float fx = x - xi, fy = y - yi, fz = z - zi;
        // Smoothstep fade, so the interpolation has no creases at lattice lines.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        fz = fz * fz * (3 - 2 * fz);
        float a = lerp(fx, h(xi, yi, zi), h(xi + 1, yi, zi)),
              b = lerp(fx, h(xi, yi + 1, zi), h(xi + 1, yi + 1, zi)),
              c = lerp(fx, h(xi, yi, zi + 1), h(xi + 1, yi, zi + 1)),
              d = lerp(fx, h(xi, yi + 1, zi + 1), h(xi + 1, yi + 1, zi + 1));
        return lerp(fz, lerp(fy, a, b), lerp(fy, c, d));
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    private static float h(int x, int y, int z) {
        // Int overflow wraps here by design, mixing the lattice coordinates.
        int n = x * 374761393 + y * 668265263 + z * 1274126177;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= n >>> 16;
        // 24 bits convert to float exactly, giving a value in [0, 1].
        return (n & 0xFFFFFF) / (float) 0xFFFFFF;
    }

    static float fbm(float x, float y, float z, int oct) {
        float s = 0, a = 0.5f, f = 1, tot = 0;
        for (int o = 0; o < oct; o++) {
            // Per-octave offsets keep the octaves from lining up. Subtracting 0.5 centres each
            // octave on zero.
            s += a * (noise(x * f + o * 7.1f, y * f + o * 3.3f, z * f + o * 5.9f) - 0.5f);
            tot += a;
            a *= 0.5f;
            f *= 2.1f;
        }
        // Dividing by the total amplitude keeps the result in [-0.5, 0.5]. oct must be at least 1,
        // or this is 0/0.
        return s / tot;
    }

    /** the winning piece AND, in edge[0], how close to its seam (0 inside, 1 on the line) */
    static int pieceAt(float x, float y, float z, float[] edge) {
        float t = 2.2f;
        // A strong low-frequency warp (0.30 at ×2.2) plus a weak fine one (0.060 at ×9). Each axis
        // uses its own offset so the three displacements differ.
        float wx = x + 0.30f * fbm(x * t + 11, y * t, z * t, 4) + 0.060f * fbm(x * 9, y * 9 + 5, z * 9, 3),
              wy = y + 0.30f * fbm(x * t, y * t + 23, z * t, 4) + 0.060f * fbm(x * 9 + 2, y * 9, z * 9, 3),
              wz = z + 0.30f * fbm(x * t, y * t, z * t + 37, 4) + 0.060f * fbm(x * 9, y * 9, z * 9 + 8, 3);
        int best = 0;
        float b1 = -9, b2 = -9;
        for (int p = 0; p < 11; p++) {
            float d = wx * Orb.PX[p] + wy * Orb.PY[p] + wz * Orb.PZ[p];
            if (d > b1) {
                b2 = b1;
                b1 = d;
                best = p;
            } else if (d > b2) {
                b2 = d;
            }
        }
        if (edge != null) {
            float gap = b1 - b2;                    // the margin over the runner-up
            // A gap of 0 gives e = 1 and a gap of 0.05 or more gives e = 0. A gap of 0.025 gives e
            // = 0.5, and the smoothstep on the next line keeps it at 0.5.
            float e = 1 - Math.min(1, gap / 0.05f); // band of 0.05 around the seam
            edge[0] = e * e * (3 - 2 * e);
        }
        return best;
    }

    private static NativeImage build() {
        NativeImage im = new NativeImage(NativeImage.Format.RGBA, W, H, false);
        float[] e = new float[1];
        for (int ty = 0; ty < H; ty++) {
            // Texel-centre latitude. Row 0 sits just below +π/2, the last row just above −π/2.
            double lat = Math.PI / 2 - (ty + 0.5) * Math.PI / H;
            float cl = (float) Math.cos(lat), sl = (float) Math.sin(lat);
            for (int tx = 0; tx < W; tx++) {
                double lon = (tx + 0.5) * Math.PI * 2 / W - Math.PI;
                int p = pieceAt(cl * (float) Math.cos(lon), sl, cl * (float) Math.sin(lon), e);
                int g = java.lang.Math.round(e[0] * 255);  // seam proximity in the green byte
                im.setPixel(tx, ty, 0xFF000000 | (p << 16) | (g << 8));  // piece id in the red byte
            }
        }
        // WALLS is set before the future completes, so anything that joins the job sees it.
        WALLS = makeWalls(im);
        return im;
    }

    // ---- the GEOMETRY carve: the same id field, meshed at half resolution ----

    private static float[] dirAt(double fi, double fj, int w, int h) {
        double lon = (fi + 0.5) * Math.PI * 2 / w - Math.PI,
               lat = Math.PI / 2 - (fj + 0.5) * Math.PI / h;
        return new float[]{(float) (Math.cos(lat) * Math.cos(lon)), (float) Math.sin(lat),
                           (float) (Math.cos(lat) * Math.sin(lon))};
    }

    /** per piece: the carved wall segments, [P0xyz,P1xyz,Nxyz,u0,u1] */
    private static float[][] makeWalls(NativeImage im) {
        // the geometry grid, at half the bake res
        final int w = 1024, h = 512;
        byte[] id = new byte[w * h];
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                id[j * w + i] = (byte) (im.getPixel(i * 2, j * 2) >> 16 & 0xFF);

        float[][] out = new float[11][];
        // marching-squares table: corner bits (bl=1 br=2 tr=4 tl=8) -> edge pairs
        // edges: bottom 0, right 1, top 2, left 3
        int[][] CASES = {
            {}, {3, 0}, {0, 1}, {3, 1}, {1, 2}, {3, 0, 1, 2}, {0, 2}, {3, 2},
            {2, 3}, {0, 2}, {0, 1, 2, 3}, {1, 2}, {1, 3}, {0, 1}, {0, 3}, {}
        };
        double[][] EDGE = {{0.5, 0}, {1, 0.5}, {0.5, 1}, {0, 0.5}}; // edge -> (i offset, j offset)
        for (int p = 0; p < 11; p++) {
            ArrayList<float[]> segs = new ArrayList<>();
            ArrayList<int[]> keys = new ArrayList<>();
            // Stop one row short: latitude does not wrap, so the last row has no row below it.
            for (int j = 0; j < h - 1; j++)
                for (int i = 0; i < w; i++) {
                    int i1 = (i + 1) % w; // lon wraps
                    int a = id[j * w + i] == p ? 1 : 0, b = id[j * w + i1] == p ? 1 : 0,
                        c = id[(j + 1) * w + i1] == p ? 1 : 0, d = id[(j + 1) * w + i] == p ? 1 : 0;
                    int[] cs = CASES[a | (b << 1) | (c << 2) | (d << 3)];
                    for (int k = 0; k + 1 < cs.length; k += 2) {
                        // a wall where this piece's boundary crosses the cell
                        double fi0 = i + EDGE[cs[k]][0], fj0 = j + EDGE[cs[k]][1],
                               fi1 = i + EDGE[cs[k + 1]][0], fj1 = j + EDGE[cs[k + 1]][1];
                        float[] q0 = dirAt(fi0, fj0, w, h), q1 = dirAt(fi1, fj1, w, h);
                        // the wall normal: (m × e)
                        float mx = q0[0] + q1[0], my = q0[1] + q1[1], mz = q0[2] + q1[2],
                              ex = q1[0] - q0[0], ey = q1[1] - q0[1], ez = q1[2] - q0[2];
                        // m×e is perpendicular to both the radial midpoint and the segment, so it
                        // lies tangent to the sphere, across the wall.
                        float nx = my * ez - mz * ey, ny = mz * ex - mx * ez, nz = mx * ey - my * ex;
                        float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        // Drop degenerate segments whose normal cannot be normalised.
                        if (nl < 1e-9f) continue;
                        nx /= nl; ny /= nl; nz /= nl;
                        // orient: step a little along n; if that lands in this piece, flip so n points away from it
                        float ml = (float) Math.sqrt(mx * mx + my * my + mz * mz);
                        // Probe 0.01 along the normal from the unit midpoint, then map it back to
                        // a texel of the half-res grid with the same lon/lat layout as dirAt.
                        float tx = mx / ml + nx * 0.01f, ty2 = my / ml + ny * 0.01f, tz = mz / ml + nz * 0.01f;
                        double tlat = Math.asin(Math.max(-1, Math.min(1, ty2 / Math.sqrt(tx * tx + ty2 * ty2 + tz * tz))));
                        double tlon = Math.atan2(tz, tx);
                        int ti = Math.floorMod((int) Math.floor((tlon + Math.PI) / (Math.PI * 2) * w), w);
                        int tj = Math.max(0, Math.min(h - 1, (int) Math.floor((Math.PI / 2 - tlat) / Math.PI * h)));
                        // Flip the normal if the probe landed inside piece p, so every normal
                        // points out of the piece.
                        if (id[tj * w + ti] == p) { nx = -nx; ny = -ny; nz = -nz; }
                        float len = (float) Math.sqrt(ex * ex + ey * ey + ez * ez);
                        segs.add(new float[]{q0[0], q0[1], q0[2], q1[0], q1[1], q1[2], nx, ny, nz, 0, len});
                        // Keys double the edge-midpoint coordinates so they become integers, and
                        // wrap longitude at 2048 (= 2*w). For example, the right edge of column
                        // 1023 gives fi = 1024, so 2048 mod 2048 = 0, the same key as the left
                        // edge of column 0. That lets chains cross the seam. Rows are strided by
                        // 2048.
                        keys.add(new int[]{Math.floorMod((int) Math.round(fi0 * 2), 2048) + (int) Math.round(fj0 * 2) * 2 * 1024,
                                           Math.floorMod((int) Math.round(fi1 * 2), 2048) + (int) Math.round(fj1 * 2) * 2 * 1024});
                    }
                }
            // chain the loose segments into polylines (endpoints hash alike) so samples carry ARC length
            HashMap<Integer, ArrayList<Integer>> at = new HashMap<>();
            for (int k = 0; k < keys.size(); k++) {
                at.computeIfAbsent(keys.get(k)[0], z -> new ArrayList<>()).add(k);
                at.computeIfAbsent(keys.get(k)[1], z -> new ArrayList<>()).add(k);
            }
            boolean[] done = new boolean[segs.size()];
            final float K = 1.5f;
            for (int s0 = 0; s0 < segs.size(); s0++) {
                if (done[s0]) continue;
                int from = keys.get(s0)[0];
                float acc = 0;
                // A chain grows only forward from s0's first key, and stops at a dead end or a
                // used segment. Segments behind s0 start their own chains at acc = 0 later.
                for (int cur = s0; cur >= 0 && !done[cur]; ) {
                    done[cur] = true;
                    float[] s = segs.get(cur);
                    int[] kk = keys.get(cur);
                    float len = s[10];
                    boolean fwd = kk[0] == from;
                    // Each segment's u0/u1 is its arc position along the chain, scaled by K.
                    // Walked backwards (entered at its second key), the segment's u runs from
                    // acc+len down to acc.
                    s[9] = K * (fwd ? acc : acc + len);
                    s[10] = K * (fwd ? acc + len : acc);
                    acc += len;
                    int to = fwd ? kk[1] : kk[0], next = -1;
                    ArrayList<Integer> nb = at.get(to);
                    if (nb != null)
                        for (int n : nb) if (!done[n]) { next = n; break; }
                    from = to;
                    cur = next;
                }
            }
            // Flatten the segments to 11 floats each, in chain order.
            float[] f = new float[segs.size() * 11];
            for (int k = 0; k < segs.size(); k++) System.arraycopy(segs.get(k), 0, f, k * 11, 11);
            out[p] = f;
        }
        return out;
    }
}
