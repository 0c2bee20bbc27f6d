package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * A textured sphere in the sky (planet, sun, cloud shell, sea), tessellated as a
 * latitude/longitude grid and shaded per vertex. Faces turned away from the camera
 * are culled on the CPU. When broken, the sphere is split into {@link #PIECES}
 * pieces that drift apart and twist, optionally showing inner walls.
 */
public final class Orb {
    public static final int LIT = 0;    // diffuse light with a warm terminator band
    public static final int NIGHT = 1;  // only the dark side, additive
    public static final int CLOUDS = 2; // diffuse light
    public static final int SUN = 3;    // limb darkening, no lighting
    public static final int INNER = 4;  // tinted by the break's glow
    public static final int GLOWMAP = 5; // unlit, additive
    public static final int SEA = 6;    // specular glint only, additive
    public static final int PIECES = 11;
    // Piece directions: a jittered spiral over the unit sphere.
    static final float[] PX = new float[PIECES], PY = new float[PIECES], PZ = new float[PIECES];

    static {
        Random r = new Random(1234);
        for (int p = 0; p < PIECES; p++) {
            // z is spaced evenly in (-1, 1), and 2.39996 is the golden angle in radians, which
            // spreads the directions evenly. For p = 0: z = 1 - 1/11 ≈ 0.909. The fixed seed keeps
            // the jitter, and so the piece layout, identical on every run.
            double z = 1 - 2 * (p + 0.5) / PIECES;
            double rr = Math.sqrt(1 - z * z);
            double th = p * 2.39996 + r.nextDouble() * 0.6;
            PX[p] = (float) (rr * Math.cos(th));
            PY[p] = (float) z;
            PZ[p] = (float) (rr * Math.sin(th));
        }
    }

    static final Grid FINE = new Grid(96, 48);
    static final Grid FAIR = new Grid(48, 24);
    static final Grid BROKEN = new Grid(128, 64);
    static final Grid BROKEN_SKY = new Grid(96, 48);
    static final Grid BROKEN_LOW = new Grid(64, 32);

    /** Latitude/longitude tessellation of the unit sphere. */
    static final class Grid {
        final int nlon, nlat, n;
        final float[] gx, gy, gz; // unit sphere, local frame

        Grid(int nlon, int nlat) {
            this.nlon = nlon;
            this.nlat = nlat;
            // The seam column at lon = ±π and the pole rows are stored twice, so u runs from 0 to
            // 1 without wrapping. For FINE this gives 97 * 49 = 4753 vertices.
            this.n = (nlon + 1) * (nlat + 1);
            this.gx = new float[n];
            this.gy = new float[n];
            this.gz = new float[n];
            for (int j = 0; j <= nlat; j++) {
                // j = 0 is the north pole (lat = π/2) and j = nlat is the south pole.
                double lat = Math.PI / 2 - j * Math.PI / nlat;
                for (int i = 0; i <= nlon; i++) {
                    double lon = 2 * Math.PI * i / nlon - Math.PI;
                    int k = j * (nlon + 1) + i;
                    this.gx[k] = (float) (Math.cos(lat) * Math.cos(lon));
                    this.gy[k] = (float) Math.sin(lat);
                    this.gz[k] = (float) (Math.cos(lat) * Math.sin(lon));
                }
            }
        }

        /** Per quad (j*nlon+i): bit mask of the pieces touching it, sampled on a 4x4
         *  grid that includes the quad's edges, so quads on a seam belong to every
         *  piece they touch. Built lazily. */
        private short[] mask;

        short[] mask() {
            if (mask != null) return mask;
            // The mask has one entry per quad (nlon * nlat), not per vertex, so it is indexed with
            // j*nlon+i, not j*(nlon+1)+i.
            short[] m = new short[nlon * nlat];
            for (int j = 0; j < nlat; j++) {
                for (int i = 0; i < nlon; i++) {
                    int bits = 0;
                    for (int sj = 0; sj <= 3; sj++)
                        for (int si = 0; si <= 3; si++) {
                            // sj/3 and si/3 take the values 0, 1/3, 2/3 and 1, so the quad's edges
                            // and corners are sampled too.
                            double lat = Math.PI / 2 - (j + sj / 3.0) * Math.PI / nlat;
                            double lon = 2 * Math.PI * (i + si / 3.0) / nlon - Math.PI;
                            int p = Pieces.pieceAt((float) (Math.cos(lat) * Math.cos(lon)),
                                (float) Math.sin(lat), (float) (Math.cos(lat) * Math.sin(lon)), null);
                            // The mask is a short, so PIECES must stay at most 16. A larger count
                            // would lose bits and leave quads belonging to no piece.
                            bits |= 1 << p;
                        }
                    m[j * nlon + i] = (short) bits;
                }
            }
            mask = m;
            return m;
        }
    }

    private Orb() {}

    // Scratch (render thread only): rotated normals and camera-relative positions
    // of the grid vertices.
    private static float[] nx = new float[0], ny = new float[0], nz = new float[0];
    private static float[] vx = new float[0], vy = new float[0], vz = new float[0];

    /**
     * The arrays only grow and are shared by draw, air and paint. Every caller overwrites the
     * first n entries before reading them.
     */
    private static void room(int n) {
        if (nx.length < n) {
            nx = new float[n]; ny = new float[n]; nz = new float[n];
            vx = new float[n]; vy = new float[n]; vz = new float[n];
        }
    }

    /** Crack edge colour (rgb) and strength (a), passed to the piece shader. */
    static final float[] EDGE = {1.00f, 0.50f, 0.12f, 0.00f};

    public static void edge(float r, float g, float b, float a) {
        EDGE[0] = r; EDGE[1] = g; EDGE[2] = b; EDGE[3] = a;
    }

    /** Vertex colour for a point with normal n at camera-relative position i, lit
     *  from direction sd with ambient level flvl, written into {@code o}. */
    private static void shade(int mode, float nxr, float nyr, float nzr,
                              float ix, float iy, float iz,
                              float sdx, float sdy, float sdz, float flvl,
                              float[] m, Break br, float[] o) {
        float direct = nxr * sdx + nyr * sdy + nzr * sdz;
        if (mode == NIGHT) {
            // Visible only on the side turned away from the light.
            float dark = Mth.clamp(-direct * 4 + 0.08f, 0, 1);
            o[0] = m[0]; o[1] = m[1]; o[2] = m[2]; o[3] = m[3] * dark;
        } else if (mode == SUN) {
            float d2 = (float) Math.sqrt(ix * ix + iy * iy + iz * iz);
            // The 1e-4 floor avoids dividing by zero when a vertex coincides with the camera.
            float cos = -(nxr * ix + nyr * iy + nzr * iz) / Math.max(1e-4f, d2);
            // Limb darkening: dimmer and redder toward the edge of the disc.
            cos = Mth.clamp(cos, 0, 1);
            // l runs from 0.42 at the limb to 1 at the centre of the disc. Red gets 10% more,
            // capped at 1, and blue is scaled by l twice.
            float l = 0.42f + 0.58f * (float) Math.pow(cos, 0.5);
            o[0] = m[0] * Math.min(1f, l * 1.1f);
            o[1] = m[1] * l;
            o[2] = m[2] * l * l;
            o[3] = m[3];
        } else if (mode == INNER) {
            // Tinted by the break's glow: warmer and brighter as it rises.
            float glow = br != null ? br.glow : 1f;
            // glow = 0 gives 0.35, and glow = 1 gives full brightness.
            float lit = 0.35f + 0.65f * glow;
            o[0] = lit * m[0];
            o[1] = (0.3f + 0.45f * glow) * m[1];
            o[2] = (0.3f + 0.3f * glow) * m[2];
            o[3] = m[3];
        } else if (mode == GLOWMAP) {
            o[0] = m[0];
            o[1] = m[1];
            o[2] = m[2];
            o[3] = m[3];
        } else if (mode == SEA) {
            // Blinn-Phong glint: a sharp highlight plus a wide faint one, only on the lit side.
            float len = (float) Math.sqrt(ix * ix + iy * iy + iz * iz);
            // len is 0 only when a vertex sits on the camera, in which case the view vector is
            // NaN.
            float vfx = -ix / len, vfy = -iy / len, vfz = -iz / len;
            float hfx = sdx + vfx, hfy = sdy + vfy, hfz = sdz + vfz;
            float hl2 = (float) Math.sqrt(hfx * hfx + hfy * hfy + hfz * hfz);
            float nh2 = Math.max(0, (nxr * hfx + nyr * hfy + nzr * hfz) / Math.max(1e-4f, hl2));
            // Exponent 90 gives the sharp highlight and exponent 10 the wide one at 7% strength.
            // The clamp below fades both in over direct 0 to 0.2.
            float back = (float) Math.pow(nh2, 90) * 1.0f + (float) Math.pow(nh2, 10) * 0.07f;
            back *= Mth.clamp(direct * 5, 0, 1);
            o[0] = m[0]; o[1] = m[1]; o[2] = m[2];
            o[3] = m[3] * Math.min(1f, back);
        } else {
            // Diffuse light, slightly wrapped past the terminator; LIT adds a warm band there.
            float d = Mth.clamp((direct + 0.05f) / 1.05f, 0f, 1f);
            // The wrap maps direct = -0.05 to 0 and direct = 1 to 1. The 0.8 power then lifts
            // mid-tones.
            d = (float) Math.pow(d, 0.8);
            float l = flvl + (1 - flvl) * d;
            // The warm band peaks at direct = 0.02 and reaches zero 0.125 away on either side.
            // Only LIT gets it, so CLOUDS and any unlisted mode get plain diffuse light.
            float bny = mode == LIT ? Mth.clamp(1 - Math.abs(direct - 0.02f) * 8, 0, 1) * 0.22f : 0;
            o[0] = m[0] * (l + bny * 0.55f);
            o[1] = m[1] * (l + bny * 0.12f);
            o[2] = m[2] * l * (1 - bny * 0.35f) + flvl * 0.06f * (1 - d);
            o[3] = m[3];
        }
    }

    /** Per piece: its offset along its rotated direction (scaled by apart and
     *  {@code scale}) and its own twist rotation about that direction. */
    private static void pieceWays(float[] R, Orb.Break br, double scale,
                                  float[] pox, float[] poy, float[] poz, float[][] prs) {
        for (int p = 0; p < Orb.PIECES; p++) {
            float vx2 = R[0] * PX[p] + R[1] * PY[p] + R[2] * PZ[p];
            float vy2 = R[3] * PX[p] + R[4] * PY[p] + R[5] * PZ[p];
            float vz2 = R[6] * PX[p] + R[7] * PY[p] + R[8] * PZ[p];
            // The offset factor runs from 0.55 to 1.0. Because 37 and 11 share no factor,
            // (p*37)%11 visits 0..10 once each, so every piece drifts a different distance. For p
            // = 1: 37%11 = 4, giving 0.55 + 0.45*4/10 = 0.73.
            float go = (float) (br.apart * scale * (0.55f + 0.45f * ((p * 37) % PIECES) / (PIECES - 1)));
            pox[p] = vx2 * go;
            poy[p] = vy2 * go;
            poz[p] = vz2 * go;
            // The twist angle is twist * apart * one of -1, -2/3 ... 1, so pieces stop turning
            // once apart returns to 0. For p = 1: 53%7 = 4, giving a factor of 1/3.
            prs[p] = twist(vx2, vy2, vz2, br.twist * br.apart * ((p * 53) % 7 - 3) / 3f);
        }
    }

    /** Selects the piece for the piece shader (-1 = whole) and its edge colour. */
    private static void uniforms(int piece, boolean edged) {
        KzGl.pieceUniforms(piece, EDGE[0], EDGE[1], EDGE[2],
            edged ? EDGE[3] : 0);
    }

    /** Draws the orb centred at (cx, cy, cz) relative to the camera with world radius
     *  r. When {@code br} has broken it apart, each piece is drawn separately. */
    public static void draw(Matrix4f m, Grid g, double cx, double cy, double cz, double r,
                            Pose pose, Identifier tex, int mode,
                            float sdx, float sdy, float sdz, float flvl, float[] col,
                            Break br) {
        if (col[3] <= 0.003f || r <= 0) return;
        room(g.n);
        // R is the row-major matrix built by Pose.set. A Pose that was never set holds all zeros
        // and collapses the sphere to its centre.
        float[] R = pose.r;
        for (int k = 0; k < g.n; k++) {
            float x = g.gx[k], y = g.gy[k], z = g.gz[k];
            nx[k] = R[0] * x + R[1] * y + R[2] * z;
            ny[k] = R[3] * x + R[4] * y + R[5] * z;
            nz[k] = R[6] * x + R[7] * y + R[8] * z;
        }
        KzGl.enableBlend();
        switch (mode) {
            case NIGHT, GLOWMAP, SEA -> KzGl.blendAdd();
            default -> KzGl.defaultBlendFunc();
        }
        KzGl.setShader(KzGl.Sh.PIECE);
        KzGl.smooth(tex);
        KzGl.setShaderTexture(0, tex);
        KzGl.setShaderTexture(1, Pieces.tex());
        boolean edged = mode == LIT || mode == INNER || mode == CLOUDS;
        // A break with apart at or below 1e-4 is drawn as a whole sphere.
        boolean broken = br != null && br.apart > 1e-4f;
        boolean inner = mode == INNER;
        int nl = g.nlon;
        float[] o = new float[4];
        MeshData md;
        if (!broken) {
            for (int k = 0; k < g.n; k++) {
                vx[k] = (float) (cx + nx[k] * r);
                vy[k] = (float) (cy + ny[k] * r);
                vz[k] = (float) (cz + nz[k] * r);
            }
            BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            int[] ks = new int[4];
            for (int j = 0; j < g.nlat; j++) {
                for (int i = 0; i < nl; i++) {
                    int k0 = j * (nl + 1) + i;
                    // Quad corners run k0, right, lower right, lower. Every pass over the grid
                    // keeps this order.
                    ks[0] = k0; ks[1] = k0 + 1; ks[2] = k0 + nl + 2; ks[3] = k0 + nl + 1;
                    int cnt = 0;
                    for (int q = 0; q < 4; q++) {
                        int k = ks[q];
                        // The camera is at the origin, so -(n·v) > 0 means the vertex's normal
                        // faces the camera. cnt counts how many corners do.
                        if (-(nx[k] * vx[k] + ny[k] * vy[k] + nz[k] * vz[k]) > 0) cnt++;
                    }
                    // Outside: skip quads turned fully away from the camera. Inner
                    // mode: skip quads turned fully toward it, keeping the far side.
                    if (inner ? cnt != 4 : cnt != 0) for (int q = 0; q < 4; q++) {
                        int k = ks[q];
                        shade(mode, nx[k], ny[k], nz[k], vx[k], vy[k], vz[k],
                            sdx, sdy, sdz, flvl, col, br, o);
                        b.addVertex(m, vx[k], vy[k], vz[k])
                            .setUv((float) (k % (nl + 1)) / nl, (float) (k / (nl + 1)) / g.nlat)
                            .setColor(Math.min(o[0], 1), Math.min(o[1], 1),
                                Math.min(o[2], 1), Mth.clamp(o[3], 0, 1));
                    }
                }
            }
            uniforms(-1, edged);
            SkyFx.draw(b);
        } else {
            // Each piece is its own mesh: the quads its mask bit covers, rotated by
            // the piece's twist and moved by its offset.
            short[] mask = g.mask();
            float[][] prs = new float[PIECES][];
            float[] pox = new float[PIECES], poy = new float[PIECES], poz = new float[PIECES];
            pieceWays(R, br, r, pox, poy, poz, prs);
            // In inner mode the shell shrinks to the wall's inner radius.
            double rr = inner ? r * Orb.WALL_IN : r;
            float[][] walls = inner ? Pieces.walls() : null;
            float[] wx = new float[4], wy = new float[4], wz = new float[4];
            float[] pnx = new float[4], pny = new float[4], pnz = new float[4];
            for (int p = 0; p < PIECES; p++) {
                float[] pr = prs[p];
                BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                boolean any = false;
                // In inner mode, a WALL_IN below 0.05 skips every shell quad of the piece, but the
                // walls below are still drawn.
                for (int j = 0; j < g.nlat && !(inner && WALL_IN < 0.05f); j++) {
                    for (int i = 0; i < nl; i++) {
                        if ((mask[j * nl + i] & (1 << p)) == 0) continue;
                        int k0 = j * (nl + 1) + i;
                        int[] ks = {k0, k0 + 1, k0 + nl + 2, k0 + nl + 1};
                        int cnt = 0;
                        for (int q = 0; q < 4; q++) {
                            int k = ks[q];
                            float fx = nx[k], fy = ny[k], fz = nz[k];
                            float px = pr[0] * fx + pr[1] * fy + pr[2] * fz;
                            float py = pr[3] * fx + pr[4] * fy + pr[5] * fz;
                            float pz = pr[6] * fx + pr[7] * fy + pr[8] * fz;
                            wx[q] = (float) (cx + px * rr + pox[p]);
                            wy[q] = (float) (cy + py * rr + poy[p]);
                            wz[q] = (float) (cz + pz * rr + poz[p]);
                            pnx[q] = px; pny[q] = py; pnz[q] = pz;
                            if (-(px * wx[q] + py * wy[q] + pz * wz[q]) > 0) cnt++;
                        }
                        // Inner mode keeps every quad of the piece, because the far side of a
                        // hollow piece can be seen through its open walls.
                        if (inner || cnt != 0) {
                            any = true;
                            for (int q = 0; q < 4; q++) {
                                int k = ks[q];
                                shade(mode, pnx[q], pny[q], pnz[q], wx[q], wy[q], wz[q],
                                    sdx, sdy, sdz, flvl, col, br, o);
                                b.addVertex(m, wx[q], wy[q], wz[q])
                                    .setUv((float) (k % (nl + 1)) / nl, (float) (k / (nl + 1)) / g.nlat)
                                    .setColor(Math.min(o[0], 1), Math.min(o[1], 1),
                                        Math.min(o[2], 1), Mth.clamp(o[3], 0, 1));
                            }
                        }
                    }
                }
                // The builder is still finished when nothing was added, so it is not left open.
                // Any mesh it returns is closed, since it is never drawn.
                if (!any)
                    { md = b.build(); if (md != null) md.close(); }
                else {
                    uniforms(p, edged);
                    SkyFx.draw(b);
                }
                // Inner mode: this piece's walls, then back to the piece shader.
                if (inner && walls != null && walls[p] != null && walls[p].length > 0) {
                    KzGl.setShader(KzGl.Sh.PTC);
                    KzGl.smooth(Orb.WALL_TEX);
                    KzGl.setShaderTexture(0, Orb.WALL_TEX);
                    BufferBuilder wb = KzGl.begin(PrimitiveTopology.QUADS,
                        DefaultVertexFormat.POSITION_TEX_COLOR);
                    // Walls sit at the piece's moved centre and use the full radius r, not rr.
                    // They therefore span from the outer surface down to r * WALL_IN. The break's
                    // glow is passed as the bottom-edge brightening.
                    wallQuads(wb, m, walls[p], R, pr, cx + pox[p], cy + poy[p], cz + poz[p],
                        r, Orb.WALL_IN, sdx, sdy, sdz, br.glow, flvl);
                    SkyFx.draw(wb);
                    KzGl.setShader(KzGl.Sh.PIECE);
                    KzGl.smooth(tex);
                    KzGl.setShaderTexture(0, tex);
                    KzGl.setShaderTexture(1, Pieces.tex());
                }
            }
            // The shader is reset to the whole-orb piece with no edge, so later draws are not cut
            // by piece.
            uniforms(-1, false);
        }
        // Blending is restored to the default, because the additive modes changed it.
        KzGl.defaultBlendFunc();
    }

    /** Texture of the inner walls. */
    static Identifier WALL_TEX = Heavens.EARTH_SECTION;
    /** Inner radius of the walls, as a fraction of the orb's radius. */
    static float WALL_IN = 0.6f;

    public static void walls(Identifier tex, float in) {
        WALL_TEX = tex;
        WALL_IN = in;
    }

    /** Emits wall quads from {@code segs}, 11 floats per segment: two end directions
     *  P and Q, the wall normal N, and the u coordinates at P and Q. Each quad runs
     *  from just inside radius r down to radius r * ri, lit by its normal; the
     *  bottom edge brightens with {@code ymul}. */
    private static void wallQuads(BufferBuilder b, Matrix4f m, float[] segs,
                                  float[] R, float[] pr, double ox, double oy, double oz,
                                  double r, float ri, float sdx, float sdy, float sdz,
                                  float ymul, float flvl) {
        float[] a = new float[3], tp = new float[3], rp = new float[3];
        // Records are 11 floats, and a trailing partial record is ignored.
        for (int k = 0; k + 10 < segs.length; k += 11) {
            turn(R, pr, segs[k], segs[k + 1], segs[k + 2], a);
            turn(R, pr, segs[k + 3], segs[k + 4], segs[k + 5], tp);
            turn(R, pr, segs[k + 6], segs[k + 7], segs[k + 8], rp);
            float lit = flvl + (1 - flvl) * Mth.clamp((rp[0] * sdx + rp[1] * sdy + rp[2] * sdz) * 0.9f + 0.08f, 0, 1);
            float ct = Math.min(1f, lit);
            // With lit = 0.5 and ymul = 1: 0.275 + 0.95 = 1.225, capped at 1.
            float cb = Math.min(1f, lit * 0.55f + ymul * 0.95f);
            float u0 = segs[k + 9], u1 = segs[k + 10];
            // The top edge is pulled just inside radius r so it does not lie exactly on the
            // piece's surface.
            float bias = 0.9995f;
            // The v range is inset to 0.01..0.99 to stay off the texture's edges. Corners go top
            // P, top Q, bottom Q, bottom P.
            vtx(b, m, ox + a[0] * r * bias, oy + a[1] * r * bias, oz + a[2] * r * bias, u0, 0.01f, ct);
            vtx(b, m, ox + tp[0] * r * bias, oy + tp[1] * r * bias, oz + tp[2] * r * bias, u1, 0.01f, ct);
            vtx(b, m, ox + tp[0] * r * ri, oy + tp[1] * r * ri, oz + tp[2] * r * ri, u1, 0.99f, cb);
            vtx(b, m, ox + a[0] * r * ri, oy + a[1] * r * ri, oz + a[2] * r * ri, u0, 0.99f, cb);
        }
    }

    /** Rotates (vx, vy, vz) by R, then by pr if given, into {@code o}. */
    private static void turn(float[] R, float[] pr, float vx, float vy, float vz, float[] o) {
        float ax = R[0] * vx + R[1] * vy + R[2] * vz;
        float ay = R[3] * vx + R[4] * vy + R[5] * vz;
        float az = R[6] * vx + R[7] * vy + R[8] * vz;
        if (pr == null) { o[0] = ax; o[1] = ay; o[2] = az; return; }
        o[0] = pr[0] * ax + pr[1] * ay + pr[2] * az;
        o[1] = pr[3] * ax + pr[4] * ay + pr[5] * az;
        o[2] = pr[6] * ax + pr[7] * ay + pr[8] * az;
    }

    /** PTC vertex: rgb = shade, a = 1. */
    private static void vtx(BufferBuilder b, Matrix4f m, double x, double y, double z,
                            float u, float v, float c) {
        // bake passes a null matrix, so the vertices stay in the orb's local frame.
        var p = m != null ? b.addVertex(m, (float) x, (float) y, (float) z)
                          : b.addVertex((float) x, (float) y, (float) z);
        p.setUv(u, v).setColor(c, c, c, 1f);
    }

    /** Row-major rotation by {@code ang} about the unit axis (ax, ay, az). */
    private static float[] twist(float ax, float ay, float az, float ang) {
        // This is the axis-angle rotation formula, which requires a unit axis. pieceWays passes
        // unit directions turned by R.
        float c = Mth.cos(ang), s = Mth.sin(ang), t = 1 - c;
        return new float[]{t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay,
            t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax,
            t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c};
    }

    /** Additive atmosphere shell of relative thickness {@code thick} around a planet
     *  of radius rp, tinted by {@code day} on the lit side and reddened at dusk. */
    public static void air(Matrix4f m, Grid g, double cx, double cy, double cz, double rp, double thick,
                           float sdx, float sdy, float sdz, float[] day, float a) {
        if (a <= 0.003f) return;
        // thick = 0.1 gives r = 1.1 rp and mu0 = sqrt(1 - 1/1.21) ≈ 0.417.
        double r = rp * (1.0 + thick);
        // Cosine of the view angle at which the planet's own limb lies.
        float mu0 = (float) Math.sqrt(Math.max(0.0, 1.0 - 1.0 / ((1.0 + thick) * (1.0 + thick))));
        room(g.n);
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int nl = g.nlon;
        // The centre must not coincide with the camera, since dist = 0 makes the direction below
        // NaN.
        double dist = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // Unit vector from the centre toward the camera.
        double ux = -cx / dist, uy = -cy / dist, uz = -cz / dist;
        int[] ks = new int[4];
        // The shell ignores any pose and uses the unrotated grid, because it is shaded only by
        // view and light.
        for (int k = 0; k < g.n; k++) {
            vx[k] = (float) (cx + g.gx[k] * r);
            vy[k] = (float) (cy + g.gy[k] * r);
            vz[k] = (float) (cz + g.gz[k] * r);
        }
        for (int j = 0; j < g.nlat; j++) {
            for (int i = 0; i < nl; i++) {
                int k0 = j * (nl + 1) + i;
                ks[0] = k0; ks[1] = k0 + 1; ks[2] = k0 + nl + 2; ks[3] = k0 + nl + 1;
                boolean any = false;
                // A quad is kept when any corner lies on the camera's hemisphere or up to 0.05
                // past it, so the rim is not clipped.
                for (int k : ks) if (g.gx[k] * ux + g.gy[k] * uy + g.gz[k] * uz > -0.05) any = true;
                if (!any) continue;
                for (int k : ks) {
                    float fx = g.gx[k], fy = g.gy[k], fz = g.gz[k];
                    float len = (float) Math.sqrt(vx[k] * vx[k] + vy[k] * vy[k] + vz[k] * vz[k]);
                    // mu is the cosine between the normal and the direction to the camera: 1
                    // face-on and 0 at the silhouette.
                    float mu = Mth.clamp(-(fx * vx[k] + fy * vy[k] + fz * vz[k]) / Math.max(1e-4f, len), 0, 1);
                    // Strongest over the planet's limb, fading inward and outward.
                    float rim = mu >= mu0 ? (float) Math.pow((1 - mu) / (1 - mu0), 2.6)
                                          : (float) Math.pow(mu / mu0, 1.3);
                    // For rim: at mu = mu0 both branches give 1, and both fall to 0 at mu = 1 and
                    // at mu = 0.
                    float d = fx * sdx + fy * sdy + fz * sdz;
                    float lit = Mth.clamp(d * 1.6f + 0.35f, 0, 1);
                    // Dusk peaks at d = -0.05 and is gone once d is more than 0.2 away from that.
                    float dusk = Mth.clamp(1 - Math.abs(d + 0.05f) * 5, 0, 1);
                    float rr = day[0] * lit + dusk * 0.9f;
                    float gg = day[1] * lit + dusk * 0.35f;
                    float bb = day[2] * lit + dusk * 0.1f;
                    b.addVertex(m, vx[k], vy[k], vz[k])
                        .setColor(Math.min(1f, rr), Math.min(1f, gg), Math.min(1f, bb),
                            Mth.clamp(rim * a * (lit + dusk * 0.6f), 0, 1));
                }
            }
        }
        SkyFx.draw(b);
        KzGl.defaultBlendFunc();
    }

    /** Draws a texture over the visible side of the sphere, coloured per vertex by
     *  {@code paint}; quads where every vertex is transparent are skipped. */
    public static void paint(Matrix4f m, Grid g, double cx, double cy, double cz, double r, Pose pose,
                             Identifier tex, boolean add, Paint paint) {
        room(g.n);
        float[] R = pose.r;
        for (int k = 0; k < g.n; k++) {
            float x = g.gx[k], y = g.gy[k], z = g.gz[k];
            nx[k] = R[0] * x + R[1] * y + R[2] * z;
            ny[k] = R[3] * x + R[4] * y + R[5] * z;
            nz[k] = R[6] * x + R[7] * y + R[8] * z;
            vx[k] = (float) (cx + nx[k] * r);
            vy[k] = (float) (cy + ny[k] * r);
            vz[k] = (float) (cz + nz[k] * r);
        }
        KzGl.enableBlend();
        if (add) KzGl.blendAdd(); else KzGl.defaultBlendFunc();
        KzGl.setShader(KzGl.Sh.PTC);
        KzGl.smooth(tex);
        KzGl.setShaderTexture(0, tex);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int nl = g.nlon;
        float[][] c = new float[4][4];
        int[] ks = new int[4];
        for (int j = 0; j < g.nlat; j++) {
            for (int i = 0; i < nl; i++) {
                int k0 = j * (nl + 1) + i;
                ks[0] = k0; ks[1] = k0 + 1; ks[2] = k0 + nl + 2; ks[3] = k0 + nl + 1;
                boolean facing = false, any = false;
                for (int q = 0; q < 4; q++) {
                    int k = ks[q];
                    // A quad is drawn when at least one corner faces the camera.
                    if (-(nx[k] * vx[k] + ny[k] * vy[k] + nz[k] * vz[k]) > 0) facing = true;
                }
                if (!facing) continue;
                for (int q = 0; q < 4; q++) {
                    int k = ks[q];
                    paint.at(nx[k], ny[k], nz[k], c[q]);
                    if (c[q][3] > 0.003f) any = true;
                }
                if (!any) continue;
                for (int q = 0; q < 4; q++) {
                    int k = ks[q];
                    b.addVertex(m, vx[k], vy[k], vz[k])
                        .setUv((float) (k % (nl + 1)) / nl, (float) (k / (nl + 1)) / g.nlat)
                        .setColor(Math.min(1f, c[q][0]), Math.min(1f, c[q][1]), Math.min(1f, c[q][2]),
                            Mth.clamp(c[q][3], 0, 1));
                }
            }
        }
        SkyFx.draw(b);
        KzGl.defaultBlendFunc();
    }

    /** Bakes the orb in its local frame at unit radius into vertex buffers, one per
     *  piece when broken, with shading fixed at bake time. */
    public static Baked bake(Grid g, Pose pose, int mode, float sdx, float sdy, float sdz, float flvl,
                             float[] col, Break br) {
        float[] R = pose.r;
        int nl = g.nlon;
        boolean broken = br != null && br.apart > 1e-4f;
        float[][] prs = new float[PIECES][];
        float[] pox = new float[PIECES], poy = new float[PIECES], poz = new float[PIECES];
        // Offsets are computed at unit radius, so a baked piece moves proportionally to the scale
        // it is drawn at.
        if (broken) pieceWays(R, br, 1.0, pox, poy, poz, prs);
        short[] mask = broken ? g.mask() : null;
        int parts = broken ? PIECES : 1;
        KzGl.Vbo[] out = new KzGl.Vbo[parts];
        int[] ids = new int[parts];
        float[] o = new float[4];
        boolean solid = broken && mode == INNER;
        float rr = solid ? WALL_IN : 1f;
        float[][] walls = solid ? Pieces.walls() : null;
        KzGl.Vbo[] wout = solid ? new KzGl.Vbo[parts] : null;
        for (int p = 0; p < parts; p++) {
            ids[p] = broken ? p : -1;
            // Each part gets one 1 MiB buffer, shared by the shell builder and the wall builder
            // and freed at the end of the part. The finest grid here, BROKEN at 128x64, emits at
            // most 8192 quads * 4 vertices * 24 bytes = 786432 bytes for its shell.
            ByteBufferBuilder bytes = new ByteBufferBuilder(1048576);
            BufferBuilder b = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            for (int j = 0; j < g.nlat && !(solid && rr < 0.05f); j++) {
                for (int i = 0; i < nl; i++) {
                    // There is no facing test here. A baked buffer can be drawn from any view, so
                    // every quad the piece covers is kept.
                    if (broken && (mask[j * nl + i] & (1 << p)) == 0) continue;
                    int k0 = j * (nl + 1) + i;
                    int[] ks = {k0, k0 + 1, k0 + nl + 2, k0 + nl + 1};
                    for (int k : ks) {
                        float x = g.gx[k], y = g.gy[k], z = g.gz[k];
                        float ax = R[0] * x + R[1] * y + R[2] * z;
                        float ay = R[3] * x + R[4] * y + R[5] * z;
                        float az = R[6] * x + R[7] * y + R[8] * z;
                        // A whole orb uses the rotated normal as its position, at unit radius.
                        float wx = ax, wy = ay, wz = az;
                        if (broken) {
                            float[] pr = prs[p];
                            float tx = ax, ty = ay, tz = az;
                            ax = pr[0] * tx + pr[1] * ty + pr[2] * tz;
                            ay = pr[3] * tx + pr[4] * ty + pr[5] * tz;
                            az = pr[6] * tx + pr[7] * ty + pr[8] * tz;
                            wx = ax * rr + pox[p];
                            wy = ay * rr + poy[p];
                            wz = az * rr + poz[p];
                        }
                        // Shaded as seen from far out along the normal; SEA bakes as LIT.
                        shade(mode == SEA ? LIT : mode, ax, ay, az, -ax * 10, -ay * 10, -az * 10,
                            sdx, sdy, sdz, flvl, col, br, o);
                        b.addVertex(wx, wy, wz)
                            .setUv((float) (k % (nl + 1)) / nl, (float) (k / (nl + 1)) / g.nlat)
                            .setColor(Math.min(o[0], 1), Math.min(o[1], 1),
                                Math.min(o[2], 1), Mth.clamp(o[3], 0, 1));
                    }
                }
            }
            MeshData md = b.build();
            // An empty builder yields null, leaving that slot empty. Baked.draw skips empty slots.
            if (md != null) out[p] = KzGl.Vbo.of(md);
            if (solid && walls[p] != null && walls[p].length > 0) {
                BufferBuilder wb = new BufferBuilder(bytes, PrimitiveTopology.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
                wallQuads(wb, null, walls[p], R, prs[p], pox[p], poy[p], poz[p], 1.0, WALL_IN,
                    sdx, sdy, sdz, br.glow, flvl);
                MeshData wd = wb.build();
                if (wd != null) wout[p] = KzGl.Vbo.of(wd);
            }
            bytes.close();
        }
        // WALL_TEX is captured here, so a later call to walls() does not change this bake.
        return new Baked(out, wout, ids, mode, WALL_TEX);
    }

    /** How far the orb has broken: piece offset, piece twist, and the inner glow. */
    public static final class Break {
        public float apart, twist;
        public float glow = 1f;
        public Break(float apart, float twist) { this.apart = apart; this.twist = twist; }
    }

    /** Colour source for {@link #paint}: writes rgba for the unit normal (x, y, z). */
    public interface Paint {
        void at(float x, float y, float z, float[] out);
    }

    /** Orientation of an orb: spin about its axis, then tilt, then yaw. */
    public static final class Pose {
        public float spin, tilt, yaw;
        float[] r = new float[9];

        /** Sets the angles and rebuilds the row-major rotation yaw * tilt * spin. */
        public Pose set(float spin, float tilt, float yaw) {
            this.spin = spin;
            this.tilt = tilt;
            this.yaw = yaw;
            float cs = Mth.cos(spin), ss = Mth.sin(spin);
            float ct = Mth.cos(tilt), st = Mth.sin(tilt);
            float cy = Mth.cos(yaw), sy = Mth.sin(yaw);
            // The rotations are spin about y, tilt about x and yaw about y again.
            float[] a = {cs, 0, ss, 0, 1, 0, -ss, 0, cs};
            float[] b = {1, 0, 0, 0, ct, -st, 0, st, ct};
            float[] c = {cy, 0, sy, 0, 1, 0, -sy, 0, cy};
            // r is replaced rather than written in place.
            r = mul(c, mul(b, a));
            return this;
        }

        /**
         * This computes the row-major product m * v.
         */
        static float[] mul(float[] m, float[] v) {
            float[] o = new float[9];
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    o[i * 3 + j] = m[i * 3] * v[j] + m[i * 3 + 1] * v[3 + j] + m[i * 3 + 2] * v[6 + j];
            return o;
        }
    }

    /** An orb baked by {@link #bake}: one buffer per piece, plus wall buffers in inner mode. */
    public static final class Baked {
        final KzGl.Vbo[] vb;
        final KzGl.Vbo[] walls;
        final int[] id;
        final int mode;
        final Identifier wallTex;

        Baked(KzGl.Vbo[] vb, KzGl.Vbo[] walls, int[] id, int mode, Identifier wallTex) {
            this.vb = vb;
            this.walls = walls;
            this.id = id;
            this.mode = mode;
            this.wallTex = wallTex;
        }

        /** Draws every baked piece with the piece shader, then the walls with the
         *  wall texture captured at bake time. */
        public void draw(Matrix4f mm, Identifier tex) {
            KzGl.smooth(tex);
            KzGl.setShaderTexture(0, tex);
            KzGl.setShaderTexture(1, Pieces.tex());
            // Unlike draw, CLOUDS gets no crack edge here.
            boolean edged = mode == Orb.LIT || mode == Orb.INNER;
            for (int i = 0; i < vb.length; i++)
                if (vb[i] != null) {
                    // id is -1 for an unbroken bake, which draws the whole orb.
                    uniforms(id[i], edged);
                    vb[i].draw(mm, KzGl.Sh.PIECE);
                }
            uniforms(-1, false);
            if (walls != null) {
                KzGl.smooth(wallTex);
                KzGl.setShaderTexture(0, wallTex);
                for (KzGl.Vbo w : walls) if (w != null) w.draw(mm, KzGl.Sh.PTC);
            }
        }
    }
}
