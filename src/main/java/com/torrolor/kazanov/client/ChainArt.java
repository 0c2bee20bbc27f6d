/*
 * Builds shaded geometry for chains, coils, swords and a ball of links, writing vertices into
 * buffers that a KzBuf hands out per render type. Chain positions are relative to the camera, and
 * shade treats the origin as the eye, so every face colour comes from a fixed key and back light,
 * a specular glint and a heat tint that grows toward grazing angles. chain bends a centreline with
 * sag and waves, resamples it by arc length into evenly spaced links, and for each link chooses a
 * tessellated tube, two flat quads or a skip; styles with a heat colour then add a glow ribbon,
 * motes and flames or stars. The tube builder fills shared static scratch arrays, so its calls
 * must not overlap. Blades, boxes and coils are placed through Frame, which maps local coordinates
 * and directions into the output space.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.fight.Phase;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Camera-space art: chains of rounded links, coils, blades and the link fist.
 * Faces are shaded per vertex with a fixed key and back light, a specular glint
 * and a heat colour on the rim. Chain links pick their tessellation from apparent
 * size, fall back to flat quads past a budget, and are culled behind the camera.
 */
public final class ChainArt {
    /**
     * Holds only static members; the private constructor blocks instances.
     */
    private ChainArt() {}

    /**
     * Textures handed to KzTypes.texGlow: GLOW for motes, the blade halo and the fist core, STAR
     * for the style 6 sparkles, FLAME for flame quads that sample one of eight bands along v.
     */
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");

    /** maps a phase to a chain style index */
    public static int style(int phase) {
        // Phases 4 and 7 share style 3, and 10 and 11 share style 6. Any other value, including
        // negatives, gives 0. Example: style(9) returns 5, which selects TINT[5] and HEAT[5].
        // Style 7 never comes from here, but chain, coil and fist clamp whatever they get into
        // 0..7.
        return switch (phase) {
            case 4, 7 -> 3;
            case 5 -> 1;
            case 6 -> 2;
            case 8 -> 4;
            case 9 -> 5;
            case 10, 11 -> 6;
            default -> 0;
        };
    }

    /** base tint and heat colour per style; style 7 has no heat */
    static final float[][] TINT = {
            {0.42f, 0.36f, 0.34f},
            {0.16f, 0.13f, 0.15f},
            {0.50f, 0.58f, 0.70f},
            {0.62f, 0.63f, 0.68f},
            {0.78f, 0.60f, 0.30f},
            {0.26f, 0.16f, 0.34f},
            {0.78f, 0.86f, 0.95f},
            {0.42f, 0.42f, 0.44f},
    };
    /**
     * Packed 0xRRGGBB heat colours indexed like TINT. A zero entry turns off heat shading in
     * chain, coil and fist, and turns off the glow extras in chain and fist.
     */
    static final int[] HEAT = {0xFF5A10, 0xFF1A10, 0x5FA8FF, 0xC8DCFF, 0xFFA830, 0xA040FF, 0x6FE6FF, 0x000000};

    // camera look direction, refreshed at the start of each chain
    static Vec3 LOOK = new Vec3(0, 0, 1);

    /**
     * Forward is taken as left × up. chain calls this first so its behind-camera test uses the
     * current view. LOOK is shared static state and keeps whatever the last chain call set.
     */
    static void look() {
        var cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vector3f l = new Vector3f(cam.leftVector()).cross(cam.upVector()); // left × up = forward
        LOOK = new Vec3(l.x, l.y, l.z);
    }

    /** key light and back fill directions */
    static final Vec3 LIGHT = new Vec3(0.35, 0.85, 0.4).normalize();
    /**
     * Only LIGHT drives the diffuse and specular terms; LIGHT2 adds a back fill that shade weights
     * by 0.35.
     */
    static final Vec3 LIGHT2 = new Vec3(-0.6, -0.2, -0.5).normalize();

    /** shade for a single face: returns a fresh colour array */
    static float[] shade(Vec3 n, Vec3 p, float[] base, float[] heat, float hk) {
        // Allocates a new four-float array, so each face shaded this way keeps its own colour. The
        // tube builder uses the overload with a reused out array instead.
        return shade(n.x, n.y, n.z, p.x, p.y, p.z, base, heat, hk, new float[4]);
    }

    /** allocation-free shade: writes the colour into out */
    static float[] shade(double nx, double ny, double nz, double px, double py, double pz,
                         float[] base, float[] heat, float hk, float[] out) {
        // The view vector points from the surface point to the eye at the origin. A point at the
        // origin falls back to +Z so nothing is divided by zero.
        double pl = Math.sqrt(px * px + py * py + pz * pz);
        double vx = pl < 1e-6 ? 0 : -px / pl, vy = pl < 1e-6 ? 0 : -py / pl, vz = pl < 1e-6 ? 1 : -pz / pl;
        double nv = nx * vx + ny * vy + nz * vz;
        // A normal facing away from the viewer is flipped, so a face lights the same from either
        // side and nv ends up in 0..1.
        if (nv < 0) { nx = -nx; ny = -ny; nz = -nz; nv = -nv; }
        // nl stays signed because the reflection below needs it; only diff is clamped at 0.
        double nl = nx * LIGHT.x + ny * LIGHT.y + nz * LIGHT.z;
        double diff = Math.max(0, nl);
        double back = Math.max(0, nx * LIGHT2.x + ny * LIGHT2.y + nz * LIGHT2.z) * 0.35;
        // Reflects LIGHT about the normal with 2(n·l)n − l, giving the mirror direction when the
        // normal has unit length.
        double rx = 2 * nx * nl - LIGHT.x, ry = 2 * ny * nl - LIGHT.y, rz = 2 * nz * nl - LIGHT.z;
        double sp = Math.max(0, rx * vx + ry * vy + rz * vz);
        // Repeated squaring reaches sp^16, and spec multiplies in sp^4 and sp^2 to get sp^22
        // without Math.pow. Example: sp = 0.9 gives about 0.098, and times 1.1 about 0.108.
        double sp2 = sp * sp, sp4 = sp2 * sp2, sp8 = sp4 * sp4, sp16 = sp8 * sp8;
        double spec = sp16 * sp4 * sp2 * 1.1;
        // q is 0 when the face looks straight at the eye and 1 at grazing angles. rim = q^2.5, so
        // nv = 0.5 gives q = 0.5 and rim ≈ 0.177.
        double q = 1 - nv, rim = q * q * Math.sqrt(q);
        double lit = 0.22 + 0.7 * diff + back;
        // The heat weight runs from 0.25·hk face-on to 1.2·hk at the rim, so some heat shows
        // whenever hk > 0.
        float h = (float) (hk * (0.25 + 0.95 * rim));
        // Each channel is capped at 1. The specular part is slightly weaker in green and blue, and
        // alpha is always 1 whatever base[3] holds.
        out[0] = (float) Math.min(1, base[0] * lit + spec + heat[0] * h);
        out[1] = (float) Math.min(1, base[1] * lit + spec * 0.95 + heat[1] * h);
        out[2] = (float) Math.min(1, base[2] * lit + spec * 0.9 + heat[2] * h);
        out[3] = 1f;
        return out;
    }

    /**
     * Writes one opaque vertex, ignoring c[3], and increments Kd.VTX like quadv does.
     */
    static void vert(VertexConsumer vc, Vec3 p, float[] c) {
        Kd.VTX++;
        vc.addVertex((float) p.x, (float) p.y, (float) p.z).setColor(c[0], c[1], c[2], 1f);
    }

    /** link with its detail tier chosen from distance and width */
    static void link(VertexConsumer vc, Vec3 c, Vec3 d, Vec3 across, double len, double wid, double radius,
                     float[] base, float[] heat, float hk) {
        // The tier comes from distance to the origin, with thresholds scaled by width. Example:
        // wid = 0.2 gives tier 2 below 15.2, tier 1 below 48, and tier 0 beyond.
        double dist = c.length();
        link(vc, c, d, across, len, wid, radius, base, heat, hk,
                dist < 26 * wid + 10 ? 2 : dist < 90 * wid + 30 ? 1 : 0);
    }

    // tapered-bar grid sizes per LOD tier (farthest -> closest)
    static final int[] SEGS = {6, 8, 12}, SIDES = {3, 4, 6};
    /**
     * Per-tier loop shape filled by the static block. EX and EY give each ring's position on a
     * unit rounded rectangle.
     */
    static final double[][] EX = new double[3][], EY = new double[3][];
    /**
     * Cosine and sine of each cross-section point's angle per tier, filled by the static block.
     */
    static final double[][] PC = new double[3][], PS = new double[3][];
    /**
     * Per cross-section point, how much it faces inward; link uses it to raise heat on the inner
     * surface.
     */
    static final float[][] IN = new float[3][];
    // reused per-link buffers: positions & normals & colors for the segs x sides grid
    private static double[] verts = new double[12 * 6 * 3];
    /**
     * Sized for the largest tier: a 12 × 6 grid with three doubles per point.
     */
    private static double[] normals = new double[12 * 6 * 3];
    /**
     * One RGBA slot per grid point, shared across all links. link overwrites every slot it later
     * reads, so nothing carries over between links.
     */
    private static float[][] colors = new float[12 * 6][4];

    static {
        // Precomputes the trigonometry for all three tiers once, so link only looks up tables.
        for (int tier = 0; tier < 3; tier++) {
            int segs = SEGS[tier], sides = SIDES[tier];
            EX[tier] = new double[segs]; EY[tier] = new double[segs];
            for (int i = 0; i < segs; i++) {
                // Exponents below 1 push points toward the corners. At 45°, cos ≈ 0.707 becomes
                // about 0.806 while sin becomes about 0.732, so the loop is squarer along its
                // length than across. signum keeps each point in its quadrant.
                double th = i * Math.PI * 2 / segs;
                double ct = Math.cos(th), st = Math.sin(th);
                EX[tier][i] = Math.signum(ct) * Math.pow(Math.abs(ct), 0.62); // superellipse long axis
                EY[tier][i] = Math.signum(st) * Math.pow(Math.abs(st), 0.9);
            }
            PC[tier] = new double[sides]; PS[tier] = new double[sides]; IN[tier] = new float[sides];
            for (int j = 0; j < sides; j++) {
                // The half-step offset keeps any point off angle 0. With four sides, points sit at
                // 45°, 135°, 225° and 315°.
                double ph = j * Math.PI * 2 / sides + Math.PI / sides;
                PC[tier][j] = Math.cos(ph); PS[tier][j] = Math.sin(ph);
                // The weight is −cos clamped at 0. It is positive only for points whose normal
                // leans against the outward direction, toward the loop's centre.
                IN[tier][j] = (float) Math.max(0, -Math.cos(ph));
            }
        }
    }

    /** blade spine and edge outlines: {height fraction, offset fraction}, hilt -> point */
    static final double[][] BACK = {{0.00, -0.10}, {0.18, -0.125}, {0.42, -0.12}, {0.66, -0.085}, {0.86, -0.04}, {1.00, 0.02}};
    /**
     * Both tables rise from height 0 to 1 and end at the same offset of 0.02, so spine and edge
     * meet at the point. outline needs the first column to increase strictly.
     */
    static final double[][] EDGE = {{0.00, 0.10}, {0.18, 0.17}, {0.42, 0.22}, {0.62, 0.20}, {0.80, 0.14}, {0.92, 0.08}, {1.00, 0.02}};

    /**
     * Sweeps a tube of the given radius around a rounded-rectangle loop. d is the long axis,
     * across the short axis, and n = d × across the normal of the link plane. d and across are
     * used as given, so they should be unit length and perpendicular.
     */
    static void link(VertexConsumer vc, Vec3 c, Vec3 d, Vec3 across, double len, double wid, double radius,
                     float[] base, float[] heat, float hk, int tier) {
        Vec3 n = d.cross(across);
        int segs = SEGS[tier], sides = SIDES[tier];
        double hl = len * 0.5 - radius, hw = wid * 0.5 - radius; // corner centerline => half-dims exact, silhouette constant
        // The 0.001 floor keeps the inverses finite when the radius takes the whole half-length,
        // for example len = 2 × radius.
        double ihl = 1.0 / Math.max(0.001, hl), ihw = 1.0 / Math.max(0.001, hw);
        double[] ex = EX[tier], ey = EY[tier], pc = PC[tier], ps = PS[tier];
        for (int i = 0; i < segs; i++) {
            // q is the loop's centre-line point: the table shape stretched to half-length hl along
            // d and half-width hw across.
            double qx = c.x + d.x * hl * ex[i] + across.x * hw * ey[i];
            double qy = c.y + d.y * hl * ex[i] + across.y * hw * ey[i];
            double qz = c.z + d.z * hl * ex[i] + across.z * hw * ey[i];
            // ex/hl equals x/hl², the gradient of an ellipse. Points on the long sides therefore
            // face mostly across rather than along d.
            double ox = d.x * ex[i] * ihl + across.x * ey[i] * ihw;
            double oy = d.y * ex[i] * ihl + across.y * ey[i] * ihw;
            double oz = d.z * ex[i] * ihl + across.z * ey[i] * ihw;
            double ol = Math.sqrt(ox * ox + oy * oy + oz * oz);
            // If the outward vector vanishes, across is used in its place, so the normal is never
            // zero.
            if (ol < 1e-9) { ox = across.x; oy = across.y; oz = across.z; } else { ox /= ol; oy /= ol; oz /= ol; }
            for (int j = 0; j < sides; j++) {
                // k indexes the flat position and normal arrays. The colour array uses the same
                // point index without the factor of 3.
                int k = (i * sides + j) * 3;
                double nx = ox * pc[j] + n.x * ps[j], ny = oy * pc[j] + n.y * ps[j], nz = oz * pc[j] + n.z * ps[j];
                normals[k] = nx; normals[k + 1] = ny; normals[k + 2] = nz;
                verts[k] = qx + nx * radius; verts[k + 1] = qy + ny * radius; verts[k + 2] = qz + nz * radius;
                // hk is scaled from 0.6 on outward-facing points up to 1.5 on the innermost ones,
                // so the inside of a link glows hotter.
                shade(nx, ny, nz, verts[k], verts[k + 1], verts[k + 2], base, heat,
                        hk * (0.6f + 0.9f * IN[tier][j]), colors[i * sides + j]);
            }
        }
        // Each cell gives a quad in the order (i,j), (i+1,j), (i+1,j+1), (i,j+1). The modulo wraps
        // both indices, closing the tube around its cross-section and along the loop.
        for (int i = 0; i < segs; i++) {
            int iNext = (i + 1) % segs;
            for (int j = 0; j < sides; j++) {
                int jNext = (j + 1) % sides;
                quadv(vc, verts, colors, i * sides + j);
                quadv(vc, verts, colors, iNext * sides + j);
                quadv(vc, verts, colors, iNext * sides + jNext);
                quadv(vc, verts, colors, i * sides + jNext);
            }
        }
    }

    /** tessellation-free fallback for tiny links or links past the budget: two crossed shaded quads */
    static void flatLink(VertexConsumer vc, Vec3 c, Vec3 d, Vec3 across, double len, double wid,
                         float[] base, float[] heat, float hk) {
        // Two quads cross at c, one in the link plane and one along its normal. Each has one
        // colour shaded at the centre. They span the full len but only 0.7 × wid, so the link
        // costs 8 vertices instead of a full grid.
        Vec3 n = d.cross(across);
        float[] col = shade(n, c, base, heat, hk);
        Vec3 dl = d.scale(len * 0.5), aw = across.scale(wid * 0.35), nw = n.scale(wid * 0.35);
        vert(vc, c.subtract(dl).subtract(aw), col); vert(vc, c.subtract(dl).add(aw), col);
        vert(vc, c.add(dl).add(aw), col); vert(vc, c.add(dl).subtract(aw), col);
        float[] col2 = shade(across, c, base, heat, hk);
        vert(vc, c.subtract(dl).subtract(nw), col2); vert(vc, c.subtract(dl).add(nw), col2);
        vert(vc, c.add(dl).add(nw), col2); vert(vc, c.add(dl).subtract(nw), col2);
    }

    /**
     * Writes the single grid point id from the shared arrays with opaque colour; four calls make
     * one quad.
     */
    static void quadv(VertexConsumer vc, double[] verts, float[][] colors, int id) {
        float[] c = colors[id];
        Kd.VTX++;
        vc.addVertex((float) verts[id * 3], (float) verts[id * 3 + 1], (float) verts[id * 3 + 2])
                .setColor(c[0], c[1], c[2], 1f);
    }

    /** chain between two camera-relative points with no tension */
    public static void chain(KzBuf buf, Vec3 from, Vec3 to, float width, int style, float age,
                             float alpha) {
        // Tension 0 gives the deepest sag and the smallest wave.
        chain(buf, from, to, width, style, age, alpha, 0f);
    }

    /** tension 0 = slack sagging curve, higher = less sag and a stronger sideways wave */
    public static void chain(KzBuf buf, Vec3 from, Vec3 to, float width, int style, float age,
                             float alpha, float tension) {
        // Refreshes LOOK before anything else, because the cull test further down reads it.
        look();
        Vec3 ab = to.subtract(from);
        double len = ab.length();
        // Returns before any buffer is fetched when the span is shorter than 0.05 or alpha is at
        // most 0.02.
        if (len < 0.05 || alpha <= 0.02f) return;
        // Example: alpha 0.3 scales width by √0.48 ≈ 0.69. At alpha ≥ 0.625 the width is
        // unchanged.
        width *= (float) Math.sqrt(Math.min(1, alpha * 1.6)); // chains thin out as alpha fades
        Vec3 d = ab.scale(1 / len);
        Vec3[] ax = Kd.across(d);
        // gravity-droop: sag deepens with slack and length
        Vec3 down = new Vec3(0, -1, 0).subtract(d.scale(-d.y)).normalize();
        if (down.lengthSqr() < 1e-9) down = ax[1];
        Vec3 side = d.cross(down).normalize();
        // Tension 0 sags by 8.5% of the length and tension ≥ 0.5 by 3.5%. Example: len 10 at
        // tension 0 drops the midpoint by 0.85.
        double sag = len * (0.035 + 0.05 * (1 - Math.min(1f, tension * 2)));
        // sideways wave grows with tension, bounded by length
        double amp = len * (0.02 + 0.12 * tension);
        // Takes about one sample per width, treating widths below 0.2 as 0.2, and clamps to
        // 8..120. Example: len 10 with width 0.25 gives 40.
        int N = Math.max(8, Math.min(120, (int) (len / Math.max(0.2, width))));
        // deformed centerline with arc-length sampling (links stay evenly spaced)
        List<Vec3> path = new ArrayList<>(N + 1);
        for (int i = 0; i <= N; i++) {
            double t = (double) i / N;
            double env = Math.sin(Math.PI * t); // still at the ends, strongest mid-span
            // The sideways wave spans 1.3 cycles and drifts with age. The vertical wave has half
            // the amplitude and 0.9 cycles, so the two never line up. The env factors pin both
            // ends to from and to.
            Vec3 q = from.add(ab.scale(t))
                    .add(down.scale(sag * env * env))
                    .add(side.scale(amp * env * Math.sin(Math.PI * 2 * (t * 1.3 - age * 0.09))))
                    .add(down.scale(amp * 0.5 * env * Math.cos(Math.PI * 2 * (t * 0.9 - age * 0.07))));
            path.add(q);
        }
        // at[i] is the polyline length up to sample i, so at[0] = 0 and at[N] is the total arc
        // length.
        double[] at = new double[N + 1];
        for (int i = 1; i <= N; i++) at[i] = at[i - 1] + path.get(i).distanceTo(path.get(i - 1));
        double total = at[N];
        // overlapping link spacing, capped at 420 links for long chains
        double L = width * 2.3, step = L * 0.74;
        int n = (int) Math.ceil(total / step);
        // Past 420 links, the step grows to total/420 and the link length grows with it, keeping
        // the same overlap ratio.
        if (n > 420) { step = total / 420; L = step / 0.74; n = 420; }
        int solid = 0; // count of fully tessellated links
        int st = Math.max(0, Math.min(7, style));
        float[] base = TINT[st];
        int hc = HEAT[st];
        float[] heat = Kd.rgb(hc, 1f);
        // With heat, hk pulses between 0.43 and 0.67 with age.
        float hk = hc == 0 ? 0f : 0.55f + 0.12f * Mth.sin(age * 0.5f);
        VertexConsumer vc = buf.getBuffer(KzTypes.SOLID);
        // reference axis for the link frames
        Vec3 ref = Math.abs(d.y) > 0.92 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        List<Vec3> mids = new ArrayList<>(n);
        int seg = 0;
        for (int i = 0; i < n; i++) {
            // Link i sits at arc length (i + 0.5) × step. Because s only increases, seg only moves
            // forward, and the search is linear over the whole chain.
            double s = (i + 0.5) * step;
            while (seg < N - 1 && at[seg + 1] < s) seg++;
            // The 1e-6 floor guards zero-length segments. The clamp keeps c on the last segment
            // when the final link's s runs past at[N], which ceil can cause.
            double f = (s - at[seg]) / Math.max(1e-6, at[seg + 1] - at[seg]);
            Vec3 c = path.get(seg).lerp(path.get(seg + 1), Mth.clamp(f, 0, 1));
            // link frame from the deformed path tangent
            Vec3 tg = path.get(seg + 1).subtract(path.get(seg));
            tg = tg.lengthSqr() < 1e-9 ? d : tg.normalize();
            // a0 is perpendicular to the tangent and the reference. ax[0] stands in if they are
            // parallel.
            Vec3 a0 = tg.cross(ref);
            a0 = a0.lengthSqr() < 1e-9 ? ax[0] : a0.normalize();
            // alternate link planes, with a slight animated twist
            double tw = 0.18 * Math.sin(i * 0.9 + age * 0.06);
            Vec3 a1 = tg.cross(a0).normalize();
            // Even links lie along a0 and odd links along a1, so neighbours sit at right angles
            // like a real chain before the twist is applied.
            Vec3 across = (i % 2 == 0 ? a0.scale(Math.cos(tw)).add(a1.scale(Math.sin(tw)))
                    : a1.scale(Math.cos(tw)).subtract(a0.scale(Math.sin(tw))));
            // The centre is recorded before culling, so motes, flames and stars also appear where
            // links are skipped.
            mids.add(c);
            double cd = c.length();
            // Skips links whose centre lies more than 2L behind the plane through the eye along
            // LOOK, or within L × 1.2 + 0.4 of the eye. Example: with L = 0.5, that means more
            // than 1 behind or nearer than 1.
            if (c.dot(LOOK) < Math.min(-L * 2, cd * 0.15 - L * 2) || cd < L * 1.2 + 0.4) continue; // behind / too near: skipped
            // Links with apparent size below 0.0035 go flat; with width 0.2 that is beyond about
            // 66 units. The budget check uses >, so at most 171 links are tessellated before the
            // rest also go flat.
            if (width * 1.15 / Math.max(0.001, cd) < 0.0035 || solid > 170) {
                // tiny links and links past the budget take the flat-quad path
                flatLink(vc, c, tg, across, L, width * 1.15, base, heat, hk);
                continue;
            }
            link(vc, c, tg, across, L, width * 1.15, width * 0.17, base, heat, hk);
            solid++;
        }
        if (hc == 0) return; // no heat colour: no glow, motes or flames
        // glow ribbon over the deformed path
        float pulse = (0.16f + 0.05f * Mth.sin(age * 0.5f)) * alpha;
        // The ribbon follows the full deformed path, not the link centres, at 1.5 widths on each
        // side.
        ribbon(buf.getBuffer(KzTypes.GLOW), path, width * 1.5, Kd.rgb(hc, pulse));
        VertexConsumer em = buf.getBuffer(KzTypes.texGlow(GLOW));
        for (int i = 0; i < mids.size(); i += 2) { // motes rising off the links
            // Hashing the index gives each mote a fixed speed and phase from frame to frame.
            float h0 = Aura.hash(i, 31), h1 = Aura.hash(i, 32);
            // life cycles through 0..1, advancing 0.03 to 0.06 per unit of age depending on h0.
            float life = (age * (0.03f + 0.03f * h0) + h1) % 1f;
            // A mote rises up to 7 widths over its life and is pushed sideways along side by its
            // hash.
            Vec3 c = mids.get(i).add(0, life * width * 7f, 0).add(side.scale((h0 - 0.5) * width * 3f));
            // sin(π·life) fades each mote in and out, so it is invisible at both ends of its
            // cycle.
            float al = Mth.sin((float) Math.PI * life) * 0.8f * alpha;
            Kd.board(em, Kd.ID, c, width * (0.35 + 0.3 * h1), camLeft(c), camUp(c), 0, 0, 0, 1, 1, Kd.rgb(hc, al));
        }
        // standing flames along the chain for styles 0, 1 and 4
        if (st == 0 || st == 1 || st == 4) {
            VertexConsumer fl = buf.getBuffer(KzTypes.texGlow(FLAME));
            for (int i = 0; i < mids.size(); i += 3) {
                Vec3 c = mids.get(i);
                Vec3 l = camLeft(c).scale(width * 1.1);
                Vec3 up = new Vec3(0, width * 3.2 * (0.7 + 0.5 * Aura.hash(i, 33)), 0);
                // The frame index cycles 0..7. The i × 3 offset keeps neighbouring flames out of
                // step, and v from fr/8 to (fr+1)/8 picks that frame's band.
                int fr = (int) (age * 0.6f + i * 3) % 8;
                Kd.tquad(fl, Kd.ID, c.subtract(l), c.add(l), c.add(l).add(up), c.subtract(l).add(up),
                        0, fr / 8f, 1, (fr + 1) / 8f, Kd.rgb(hc, 0.55f * alpha));
            }
        }
        if (st == 6) { // twinkling stars along the chain
            VertexConsumer s = buf.getBuffer(KzTypes.texGlow(STAR));
            for (int i = 0; i < mids.size(); i += 3) {
                Vec3 c = mids.get(i);
                // tw runs 0..1, sizing each star between 1.2 and 2.2 widths and scaling its alpha.
                // The +i phase keeps neighbouring stars out of step.
                float tw = 0.5f + 0.5f * Mth.sin(age * 0.4f + i);
                Kd.board(s, Kd.ID, c, width * (1.2 + tw), camLeft(c), camUp(c), age * 0.02f, 0, 0, 1, 1,
                        new float[]{0.9f, 0.97f, 1f, 0.8f * tw * alpha});
            }
        }
    }

    /** camera-facing ribbon along a path, fading out over the last few points at each end */
    static void ribbon(VertexConsumer vc, List<Vec3> path, double w, float[] col) {
        int n = path.size();
        // A ribbon needs at least one segment.
        if (n < 2) return;
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // A central difference gives the tangent, falling back to one-sided differences at the
            // two ends.
            Vec3 t = path.get(Math.min(n - 1, i + 1)).subtract(path.get(Math.max(0, i - 1)));
            // Tangent × position, which is the view direction from the eye at the origin, gives a
            // side vector that keeps the ribbon facing the camera. World up is the fallback when
            // the two are parallel.
            Vec3 sd = t.cross(path.get(i));
            if (sd.lengthSqr() < 1e-12) sd = t.cross(new Vec3(0, 1, 0));
            // Each side gets half-width w, so the ribbon is 2w wide. X is the last resort when
            // both cross products vanish.
            side[i] = sd.lengthSqr() < 1e-12 ? new Vec3(w, 0, 0) : sd.normalize().scale(w);
        }
        for (int i = 0; i < n - 1; i++) {
            // Alpha ramps over three points at each end. Example: with n = 10, segment 0 starts at
            // 0 and full strength is reached at point 3. e1 applies the same rule to point i + 1.
            float e0 = Math.min(1f, Math.min(i, n - 1 - i) / 3f);
            float e1 = Math.min(1f, Math.min(i + 1, n - 2 - i) / 3f);
            float[] c0 = {col[0], col[1], col[2], col[3] * e0};
            float[] c1 = {col[0], col[1], col[2], col[3] * e1};
            Vec3 pa = path.get(i), pb = path.get(i + 1);
            Kd.v(vc, Kd.ID, pa.add(side[i]), c0);
            Kd.v(vc, Kd.ID, pa.subtract(side[i]), c0);
            Kd.v(vc, Kd.ID, pb.subtract(side[i + 1]), c1);
            Kd.v(vc, Kd.ID, pb.add(side[i + 1]), c1);
        }
    }

    /**
     * Returns up × view direction, so a billboard at c stays horizontal on its left axis. When c
     * is straight above or below the eye, X is used.
     */
    static Vec3 camLeft(Vec3 c) {
        Vec3 f = c.lengthSqr() < 1e-8 ? new Vec3(0, 0, 1) : c.normalize();
        Vec3 l = new Vec3(0, 1, 0).cross(f);
        return l.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : l.normalize();
    }

    /**
     * Returns view direction × left, perpendicular to both, so the billboard tilts with the view.
     */
    static Vec3 camUp(Vec3 c) {
        Vec3 f = c.lengthSqr() < 1e-8 ? new Vec3(0, 0, 1) : c.normalize();
        return f.cross(camLeft(c)).normalize();
    }

    /** helix of links in the pose's local frame; right and left coils start half a turn apart */
    public static void coil(KzBuf buf, PoseStack ps, boolean right, int style, float age) {
        // Builds the helix in local units of 1/16 and maps each link through Frame. Link sizes
        // scale by the frame's x-axis length so they follow the pose scale.
        Frame fr = Frame.of(ps.last().pose());
        int st = Math.max(0, Math.min(7, style));
        float[] base = TINT[st];
        int hc = HEAT[st];
        float[] heat = Kd.rgb(hc, 1f);
        float hk = hc == 0 ? 0f : 0.4f;
        VertexConsumer vc = buf.getBuffer(KzTypes.SOLID);
        double R = 2.75 / 16.0, y0 = 4.5 / 16.0, y1 = 10.2 / 16.0, turns = 2.6;
        // The right coil is centred at −1/16 on x and the left coil at +1/16.
        double cx = (right ? -1.0 : 1.0) / 16.0;
        // coil links always use detail tier 1
        double w = 0.62 / 16.0, L = w * 2.3, step = L * 0.74;
        // The helix is unrolled into a right triangle with legs 2πR·turns and y1 − y0. Here that
        // is about 2.83; divided by a step of about 0.066, it gives n = 42 links.
        double len = Math.sqrt(Math.pow(Math.PI * 2 * R * turns, 2) + Math.pow(y1 - y0, 2));
        int n = (int) (len / step);
        for (int i = 0; i < n; i++) {
            double t = (i + 0.5) / n;
            // The left coil starts π later, so the two helices begin on opposite sides.
            double th = t * turns * Math.PI * 2 + (right ? 0 : Math.PI);
            Vec3 lp = new Vec3(cx + Math.cos(th) * R, y0 + (y1 - y0) * t, Math.sin(th) * R);
            // helix tangent and outward direction
            Vec3 tg = new Vec3(-Math.sin(th) * Math.PI * 2 * R * turns, y1 - y0, Math.cos(th) * Math.PI * 2 * R * turns).normalize();
            Vec3 outw = new Vec3(Math.cos(th), 0, Math.sin(th));
            // Alternating across between the radial direction and tangent × radial turns each link
            // 90° from the previous one.
            Vec3 across = i % 2 == 0 ? outw : tg.cross(outw).normalize();
            Vec3 c = fr.pos(lp);
            Vec3 dw = fr.dir(tg), aw = fr.dir(across);
            double s = fr.scale();
            link(vc, c, dw, aw, L * s, w * 1.15 * s, w * 0.17 * s, base, heat, hk, 1);
        }
    }

    /** local->world frame taken from a pose matrix or given axes */
    record Frame(Vec3 o, Vec3 x, Vec3 y, Vec3 z) {
        /**
         * The origin is the translated zero point. The axes come from transformDirection, which
         * drops translation; they are not normalized, so they keep the matrix's scale.
         */
        static Frame of(Matrix4f m) {
            Vector3f o = m.transformPosition(new Vector3f(0, 0, 0), new Vector3f());
            Vector3f x = m.transformDirection(new Vector3f(1, 0, 0), new Vector3f());
            Vector3f y = m.transformDirection(new Vector3f(0, 1, 0), new Vector3f());
            Vector3f z = m.transformDirection(new Vector3f(0, 0, 1), new Vector3f());
            return new Frame(new Vec3(o.x, o.y, o.z), new Vec3(x.x, x.y, x.z),
                    new Vec3(y.x, y.y, y.z), new Vec3(z.x, z.y, z.z));
        }

        static Frame of(Vec3 o, Vec3 x, Vec3 y, Vec3 z) {
            return new Frame(o, x, y, z);
        }

        /**
         * Keeps the frame's scale, so local lengths grow or shrink with the axes.
         */
        Vec3 pos(Vec3 l) {
            return o.add(x.scale(l.x)).add(y.scale(l.y)).add(z.scale(l.z));
        }

        /**
         * Normalizes the result so scale does not affect lighting; a zero result stays zero.
         */
        Vec3 dir(Vec3 l) {
            Vec3 v = x.scale(l.x).add(y.scale(l.y)).add(z.scale(l.z));
            return v.lengthSqr() < 1e-12 ? v : v.normalize();
        }

        /**
         * Measures the x axis only and treats that as the frame's scale.
         */
        double scale() {
            return x.length();
        }
    }

    /** smoothstep interpolation of an outline table at height fraction y */
    static double outline(double[][] e, double y) {
        // Uses the first segment whose top height is at least y and eases between its offsets with
        // smoothstep. Example: EDGE at y = 0.3 lies halfway through 0.18..0.42, so f = 0.5, s =
        // 0.5 and the offset is 0.195. A y above the last height returns the last offset.
        for (int i = 0; i < e.length - 1; i++) {
            if (y <= e[i + 1][0]) {
                double f = (y - e[i][0]) / (e[i + 1][0] - e[i][0]);
                double s = f * f * (3 - 2 * f);
                return Mth.lerp(s, e[i][1], e[i + 1][1]);
            }
        }
        return e[e.length - 1][1];
    }

    /** sword with guard, grip and pommel, a bevelled blade and a glowing edge in the phase colour */
    static void blade(KzBuf buf, Frame f, double size, int phase, float age, float glow) {
        // The colour comes from the phase tables, not from the chain styles. In the local frame, y
        // runs along the blade from 0 to size, x goes from spine (negative) to edge (positive),
        // and z is thickness.
        int hc = Phase.COLOR[Phase.idx(phase)];
        float[] heat = Kd.rgb(hc, 1f);
        float[] steel = {0.56f, 0.56f, 0.60f, 1f}, dark = {0.16f, 0.12f, 0.12f, 1f}, gold = {0.75f, 0.55f, 0.22f, 1f};
        VertexConsumer vc = buf.getBuffer(KzTypes.SOLID);
        // blade body: flat faces and bevels on both sides, plus the spine
        int N = 14;
        double thick = 0.045 * size;
        for (int i = 0; i < N; i++) {
            double y0 = (double) i / N, y1 = (double) (i + 1) / N;
            double b0 = outline(BACK, y0) * size, b1 = outline(BACK, y1) * size;
            double e0 = outline(EDGE, y0) * size, e1 = outline(EDGE, y1) * size;
            double m0 = Mth.lerp(0.45, b0, e0), m1 = Mth.lerp(0.45, b1, e1); // where the flat meets the bevel
            double t0 = thick * (1 - y0 * 0.6), t1 = thick * (1 - y1 * 0.6); // thickness tapers toward the point
            // sgn = −1 and +1 build the two sides at z = ∓t.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                // The flat face gets a barely tinted heat of 0.05 × glow.
                Vec3 nf = f.dir(new Vec3(0, 0, sgn));
                Vec3 pa = f.pos(new Vec3(b0, y0 * size, sgn * t0)), pb = f.pos(new Vec3(m0, y0 * size, sgn * t0));
                Vec3 pc = f.pos(new Vec3(m1, y1 * size, sgn * t1)), pd = f.pos(new Vec3(b1, y1 * size, sgn * t1));
                float[] cf = shade(nf, pa, steel, heat, 0.05f * glow);
                vert(vc, pa, cf); vert(vc, pb, cf); vert(vc, pc, cf); vert(vc, pd, cf);
                Vec3 nb = f.dir(new Vec3(0.55, 0, sgn)); // bevel down to the edge
                Vec3 qa = pb, qb = f.pos(new Vec3(e0, y0 * size, 0)), qc = f.pos(new Vec3(e1, y1 * size, 0)), qd = pc;
                // The bevel uses a lighter steel and eleven times the flat face's heat, so it
                // brightens toward the cutting edge.
                float[] cb = shade(nb, qa, new float[]{0.72f, 0.72f, 0.76f, 1f}, heat, 0.55f * glow);
                vert(vc, qa, cb); vert(vc, qb, cb); vert(vc, qc, cb); vert(vc, qd, cb);
            }
            Vec3 nbk = f.dir(new Vec3(-1, 0, 0)); // spine
            Vec3 ra = f.pos(new Vec3(b0, y0 * size, -t0)), rb = f.pos(new Vec3(b0, y0 * size, t0));
            Vec3 rc = f.pos(new Vec3(b1, y1 * size, t1)), rd = f.pos(new Vec3(b1, y1 * size, -t1));
            float[] ck = shade(nbk, ra, dark, heat, 0.1f * glow);
            vert(vc, ra, ck); vert(vc, rb, ck); vert(vc, rc, ck); vert(vc, rd, ck);
        }
        box(vc, f, new Vec3(-0.17 * size, -0.05 * size, -0.07 * size), new Vec3(0.24 * size, 0, 0.07 * size), gold, heat, 0.15f * glow); // guard
        box(vc, f, new Vec3(-0.045 * size, -0.36 * size, -0.045 * size), new Vec3(0.045 * size, -0.05 * size, 0.045 * size), dark, heat, 0.1f * glow); // grip
        box(vc, f, new Vec3(-0.07 * size, -0.43 * size, -0.07 * size), new Vec3(0.07 * size, -0.36 * size, 0.07 * size), gold, heat, 0.15f * glow); // pommel
        VertexConsumer g = buf.getBuffer(KzTypes.GLOW); // glowing strips along the cutting edge
        // Edge strip strength flickers between 0.35 and 0.75 times glow.
        float fl = (0.55f + 0.2f * Mth.sin(age * 0.9f)) * glow;
        for (int i = 0; i < N; i++) {
            double y0 = (double) i / N, y1 = (double) (i + 1) / N;
            Vec3 p0 = f.pos(new Vec3(outline(EDGE, y0) * size, y0 * size, 0));
            Vec3 p1 = f.pos(new Vec3(outline(EDGE, y1) * size, y1 * size, 0));
            // Two strips per slice: one 0.07 × size wide in the phase colour, and a narrower white
            // one at 80% strength.
            Kd.strip(g, Kd.ID, p0, p1, 0.07 * size, 0.07 * size, Kd.rgb(hc, fl), Kd.rgb(hc, fl));
            Kd.strip(g, Kd.ID, p0, p1, 0.02 * size, 0.02 * size, Kd.rgb(0xFFFFFF, fl * 0.8f), Kd.rgb(0xFFFFFF, fl * 0.8f));
        }
        VertexConsumer gl = buf.getBuffer(KzTypes.texGlow(GLOW));
        // A halo billboard of 0.75 × size sits near the middle of the blade.
        Vec3 mid = f.pos(new Vec3(0.05 * size, 0.5 * size, 0));
        Kd.board(gl, Kd.ID, mid, 0.75 * size, camLeft(mid), camUp(mid), 0, 0, 0, 1, 1, Kd.rgb(hc, 0.32f * glow));
    }

    /** axis-aligned box in the frame's local space, one flat-shaded quad per face */
    static void box(VertexConsumer vc, Frame f, Vec3 lo, Vec3 hi, float[] col, float[] heat, float hk) {
        // xs, ys and zs hold the low and high value of each axis. Each face fixes its own axis at
        // side and walks the other two.
        double[] xs = {lo.x, hi.x}, ys = {lo.y, hi.y}, zs = {lo.z, hi.z};
        for (int[] fc : new int[][]{{0, 0}, {0, 1}, {1, 0}, {1, 1}, {2, 0}, {2, 1}}) {
            int axis = fc[0], side = fc[1];
            Vec3[] q = new Vec3[4];
            for (int k = 0; k < 4; k++) {
                // k walks (u,v) = (0,0), (1,0), (1,1), (0,1), so the four corners go round the
                // face.
                int u = (k == 1 || k == 2) ? 1 : 0, v = k >= 2 ? 1 : 0;
                double x, y, z;
                if (axis == 0) { x = xs[side]; y = ys[u]; z = zs[v]; }
                else if (axis == 1) { y = ys[side]; x = xs[u]; z = zs[v]; }
                else { z = zs[side]; x = xs[u]; y = ys[v]; }
                q[k] = f.pos(new Vec3(x, y, z));
            }
            // The normal points to −axis or +axis according to side. shade flips it toward the
            // viewer anyway.
            Vec3 nl = axis == 0 ? new Vec3(side * 2 - 1, 0, 0) : axis == 1 ? new Vec3(0, side * 2 - 1, 0)
                    : new Vec3(0, 0, side * 2 - 1);
            // One colour per face, shaded at the corner q[0].
            float[] c = shade(f.dir(nl), q[0], col, heat, hk);
            for (Vec3 p : q) vert(vc, p, c);
        }
    }

    /** thrown blade: points along the travel direction and spins around it */
    public static void flyingBlade(KzBuf buf, Vec3 tip, Vec3 dir, int phase, float size, float age) {
        // A zero travel direction draws nothing.
        if (dir.lengthSqr() < 1e-6) return;
        Vec3 d = dir.normalize();
        // across is horizontal. A straight up or down direction falls back to X.
        Vec3 across = d.cross(new Vec3(0, 1, 0));
        if (across.lengthSqr() < 1e-6) across = new Vec3(1, 0, 0);
        across = across.normalize();
        double spin = age * 0.35;
        Vec3 flat = d.cross(across).normalize();
        // The blade plane turns about d by 0.35 rad per unit of age.
        Vec3 ax = across.scale(Math.cos(spin)).add(flat.scale(Math.sin(spin)));
        Vec3 az = d.cross(ax).normalize();
        // The frame's y axis is d, so the blade runs along the travel direction. With the 1.15
        // size, the point ends at tip + d·size.
        Frame f = Frame.of(tip.subtract(d.scale(0.15 * size)), ax, d, az);
        blade(buf, f, size * 1.15, phase, age, 1f);
    }

    /** blade drawn in the pose's local frame */
    public static void heldBlade(KzBuf buf, PoseStack ps, int phase, float size, float age) {
        // Same blade at full glow with no spin, using the pose as its frame.
        blade(buf, Frame.of(ps.last().pose()), size, phase, age, 1f);
    }

    /** ball of small rotating links around a point, with a core glow when the style has heat */
    public static void fist(KzBuf buf, Vec3 c, float r, int style, float age) {
        int st = Math.max(0, Math.min(7, style));
        float[] base = TINT[st];
        int hc = HEAT[st];
        float[] heat = Kd.rgb(hc, 1f);
        VertexConsumer vc = buf.getBuffer(KzTypes.SOLID);
        int n = 120; // fibonacci sphere of small links
        double rot = age * 0.08;
        for (int i = 0; i < n; i++) {
            // Each y is spread evenly from near 1 to near −1, and the golden angle of 2.39996 rad
            // spaces points around the sphere. rot turns the whole ball with age.
            double y = 1 - 2 * (i + 0.5) / n, rr = Math.sqrt(1 - y * y), th = i * 2.39996 + rot;
            Vec3 nrm = new Vec3(Math.cos(th) * rr, y, Math.sin(th) * rr);
            // The distance from the centre varies per link between 0.70r and 0.94r.
            Vec3 p = c.add(nrm.scale(r * (0.82 + 0.12 * Math.sin(i * 1.7))));
            // alternate link orientation around the surface normal
            Vec3[] ax = Kd.across(nrm);
            Vec3 d = i % 2 == 0 ? ax[0] : ax[1];
            // Each link lies tangent to the sphere with a fixed tier 0, sized by r: length 0.42r,
            // width 0.24r, tube radius 0.045r.
            link(vc, p, d, nrm.cross(d).normalize(), r * 0.42, r * 0.24, r * 0.045, base, heat, hc == 0 ? 0f : 0.45f, 0);
        }
        if (hc != 0) { // core glow
            VertexConsumer g = buf.getBuffer(KzTypes.texGlow(GLOW));
            Kd.board(g, Kd.ID, c, r * 1.7, camLeft(c), camUp(c), 0, 0, 0, 1, 1, Kd.rgb(hc, 0.4f));
        }
    }
}
