/*
 * Builds a dome on the unit sphere once, lazily, from a fixed seed, so every run gets the same
 * layout. It is made of 162 pane polygons (the dual of an icosahedron split twice), crack ribs
 * along the joints and short hairlines inside the panes. draw is called each frame with a time and
 * a target amount, and eases the shared shown value toward that target. Up to 1, shown reveals
 * panes, ribs and hairlines in order of angle from Rift.focus(). Above 1, each pane past its own
 * fallAt threshold drops, tumbles and burns out while the void texture fills its hole. Lowering
 * the target heals the dome, and reset makes it whole at once. All geometry stays on the unit
 * sphere and is scaled by 100 only when vertices are written.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.KzReg;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The shattering sky dome: panes that crack, fall away and burn up. */
public final class Shatter {
    private Shatter() {}

    /**
     * One pane, centred on a mesh vertex; its corners are the centres of the faces round that
     * vertex in angular order, so five faces give a pentagon and six a hexagon.
     */
    static final class Pane {
        Vec3 center;
        Vec3[] corners;
        float reveal;       // 0..~1 appears as the rift ripples toward it
        float fallAt;       // falls once the shown amount reaches this
        /**
         * Time the pane began to fall; -1 marks it whole, and draw sets or clears it as shown
         * crosses fallAt.
         */
        float fellTime = -1f;
        /**
         * Tumble rate in -1.2..1.2, multiplied in fallen by k*2.2 to give the angle in radians.
         */
        double spin;
        float tint;         // -1..1: the sign picks the colour, the size its strength
    }
    /**
     * A crack rib between two neighbouring face centres: pts is its jagged path, reveal the reach
     * where it starts growing, flip reverses the drawing order when the second face lies nearer
     * the focus, and heat (0.25..1) sets brightness, width and pulse phase.
     */
    static final class Edge { Vec3[] pts; float reveal; boolean flip; float heat; }

    static final List<Pane> PANES = new ArrayList<>();
    static final List<Edge> EDGES = new ArrayList<>();
    /**
     * Hairline paths and, at the same index in HAIR_AT, the reach each needs before it is drawn;
     * build fills both together so indexes stay paired.
     */
    static final List<Vec3[]> HAIR = new ArrayList<>();
    static final List<Float> HAIR_AT = new ArrayList<>();

    /**
     * Set on the first build so geometry is made once; reset and healing only clear per-pane
     * state.
     */
    private static boolean built;
    /**
     * Crack amount eased toward draw's target: 0..1 reveals, above 1 drops panes whose fallAt is
     * passed.
     */
    private static float shown;
    /**
     * -1 until the first draw, which then uses a step of 1.
     */
    private static float lastT = -1f;
    /**
     * Time of the last break sound; starting far back lets the first fall play at once.
     */
    private static float lastSound = -1000f;
    private static final Random RND = new Random();

    private static void build() {
        if (built) return;
        built = true;
        // A fixed seed makes jitter, thresholds, spins and cracks identical on every build.
        Random gen = new Random(9090L);
        double phi = (1 + Math.sqrt(5)) / 2;
        List<Vec3> verts = new ArrayList<>();
        double[][] base = {
                {-1, phi, 0}, {1, phi, 0}, {-1, -phi, 0}, {1, -phi, 0},
                {0, -1, phi}, {0, 1, phi}, {0, -1, -phi}, {0, 1, -phi},
                {phi, 0, -1}, {phi, 0, 1}, {-phi, 0, -1}, {-phi, 0, 1}};
        for (double[] b : base) verts.add(new Vec3(b[0], b[1], b[2]).normalize());
        int[][] f0 = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};
        // Two rounds of splitting each triangle into four take 20 faces to 80, then 320; midpoint
        // shares edge vertices, so 12 corners grow to 42, then 162.
        List<int[]> faces = new ArrayList<>(List.of(f0));
        for (int level = 0; level < 2; level++) {
            Map<Long, Integer> midIndex = new HashMap<>();
            List<int[]> nextFaces = new ArrayList<>();
            for (int[] face : faces) {
                int ia = midpoint(verts, midIndex, face[0], face[1]);
                int ib = midpoint(verts, midIndex, face[1], face[2]);
                int ic = midpoint(verts, midIndex, face[2], face[0]);
                nextFaces.add(new int[]{face[0], ia, ic});
                nextFaces.add(new int[]{face[1], ib, ia});
                nextFaces.add(new int[]{face[2], ic, ib});
                nextFaces.add(new int[]{ia, ib, ic});
            }
            faces = nextFaces;
        }
        for (int i = 0; i < verts.size(); i++) {           // wrinkle the joints
            Vec3 vert = verts.get(i);
            Vec3[] axes = Kd.across(vert);
            // Each joint moves up to ±0.06 along each of the two vectors Kd.across gives, then
            // returns to the sphere; face centres are taken after this, so panes inherit the
            // unevenness.
            verts.set(i, vert.add(axes[0].scale((gen.nextDouble() - 0.5) * 0.12))
                    .add(axes[1].scale((gen.nextDouble() - 0.5) * 0.12)).normalize());
        }
        Vec3[] faceCenters = new Vec3[faces.size()];
        for (int i = 0; i < faces.size(); i++) {
            int[] face = faces.get(i);
            // The normalised sum of the three corners is a point on the sphere above the face;
            // these become pane corners and rib endpoints.
            faceCenters[i] = verts.get(face[0]).add(verts.get(face[1])).add(verts.get(face[2])).normalize();
        }
        List<List<Integer>> vertFaces = new ArrayList<>();
        for (int i = 0; i < verts.size(); i++) vertFaces.add(new ArrayList<>());
        // For each vertex, the faces touching it: the ring that becomes its pane.
        for (int i = 0; i < faces.size(); i++)
            for (int j : faces.get(i)) vertFaces.get(j).add(i);

        Vec3 focus = Rift.focus();
        for (int i = 0; i < verts.size(); i++) {
            Vec3 center = verts.get(i);
            Vec3[] axes = Kd.across(center);
            List<Integer> faceList = vertFaces.get(i);
            // Sorting by angle in the vertex's own frame makes consecutive corners neighbours, so
            // the polygon does not cross itself.
            faceList.sort((x, y) -> Double.compare(
                    ang(faceCenters[x], center, axes), ang(faceCenters[y], center, axes)));
            Pane pane = new Pane();
            pane.center = center;
            pane.corners = new Vec3[faceList.size()];
            for (int j = 0; j < faceList.size(); j++) pane.corners[j] = faceCenters[faceList.get(j)];
            // Angle to the focus over pi: 0 at the focus, 1 directly opposite.
            double dist = Math.acos(Mth.clamp(center.dot(focus), -1, 1)) / Math.PI;
            pane.reveal = (float) Mth.clamp(dist * 1.05 + (gen.nextDouble() - 0.5) * 0.08, 0, 1);
            // Falling always starts beyond full reveal: dist 0 with random 0 gives 1.05, dist 1
            // with random 1 gives 1.9, so panes near the focus tend to go first.
            pane.fallAt = (float) Mth.clamp(1.05 + 0.85 * (dist * 0.6 + gen.nextDouble() * 0.4), 1.02, 1.95);
            pane.spin = (gen.nextDouble() - 0.5) * 2.4;
            pane.tint = (float) (gen.nextDouble() * 2 - 1);
            PANES.add(pane);
        }
        Map<Long, Integer> seen = new HashMap<>();        // joints become crack ribs
        for (int i = 0; i < faces.size(); i++) {
            int[] face = faces.get(i);
            for (int e = 0; e < 3; e++) {
                int a = face[e];
                int b = face[(e + 1) % 3];
                // Same unordered-pair key as midpoint, collision-free at 162 vertices. The first
                // face to reach an edge parks its index; the second removes it and builds the rib,
                // so each shared edge yields one rib.
                long key = (long) Math.min(a, b) * 100000 + Math.max(a, b);
                Integer other = seen.remove(key);
                if (other == null) {
                    seen.put(key, i);
                    continue;
                }
                List<Vec3> pts = new ArrayList<>(List.of(faceCenters[i], faceCenters[other]));
                pts = Rift.subdivide(pts, 2, 0.3, gen);
                Edge edge = new Edge();
                edge.pts = pts.toArray(new Vec3[0]);
                Vec3 mid = faceCenters[i].add(faceCenters[other]).normalize();
                double dotI = faceCenters[i].dot(focus), dotOther = faceCenters[other].dot(focus);
                edge.flip = dotOther > dotI;
                edge.reveal = (float) Mth.clamp(Math.acos(Mth.clamp(mid.dot(focus), -1, 1)) / Math.PI * 1.05
                        + (gen.nextDouble() - 0.5) * 0.06, 0, 1);
                double near = Math.max(0, mid.dot(focus));
                // Raising the random to 2.2 skews heat low: 0.5 gives 0.22, so heat 0.41 before
                // the nearness term; ribs facing the focus gain up to 0.35.
                edge.heat = (float) Mth.clamp(0.25 + 0.75 * Math.pow(gen.nextDouble(), 2.2) + 0.35 * near * near, 0.25, 1.0);
                EDGES.add(edge);
            }
        }
        for (Pane pane : PANES) {
            // One to three hairlines per pane.
            int n = 1 + gen.nextInt(3);
            for (int j = 0; j < n; j++) {
                Vec3 from = pane.corners[gen.nextInt(pane.corners.length)];
                // Each runs inward from a random corner to a point between the centre and that
                // corner, at most 60% of the way out from the centre.
                Vec3 to = pane.center.lerp(from, gen.nextDouble() * 0.6).normalize();
                List<Vec3> hair = Rift.subdivide(new ArrayList<>(List.of(from, to)), 2, 0.35, gen);
                HAIR.add(hair.toArray(new Vec3[0]));
                // Hairlines appear just after their pane's weave starts, which is at reveal+0.03.
                HAIR_AT.add(pane.reveal + 0.04f);
            }
        }
    }

    /**
     * Angle of p round c in the plane of ax[0] and ax[1], in -pi..pi; used only as a sort key.
     */
    private static double ang(Vec3 p, Vec3 c, Vec3[] ax) {
        Vec3 d = p.subtract(c);
        return Math.atan2(d.dot(ax[1]), d.dot(ax[0]));
    }

    /**
     * Index of the normalised midpoint of a and b, added to v on first request and cached under
     * the unordered pair so both faces on an edge share it.
     */
    private static int midpoint(List<Vec3> v, Map<Long, Integer> mid, int a, int b) {
        long key = (long) Math.min(a, b) * 100000 + Math.max(a, b);
        Integer got = mid.get(key);
        if (got != null) return got;
        v.add(v.get(a).add(v.get(b)).normalize());
        mid.put(key, v.size() - 1);
        return v.size() - 1;
    }

    /**
     * Drops the amount to zero and marks every pane whole without easing; geometry and clocks are
     * kept.
     */
    public static void reset() {
        shown = 0;
        for (Pane pane : PANES) pane.fellTime = -1f;
    }

    /**
     * Called once per frame with a rising time; it advances the easing and draws four passes in
     * order: hole fills, weave, cracks, falling shards.
     */
    public static void draw(Matrix4f pose, float time, float target, int phase) {
        // Clamped to 0..5 so a pause or a clock going back cannot jump the state.
        float dt = lastT < 0 ? 1f : Mth.clamp(time - lastT, 0f, 5f);
        lastT = time;
        // Returns before build, so nothing is made until something is shown; lastT is still
        // updated.
        if (target <= 0.001f && shown <= 0.001f) return; // nothing to show
        build();
        // Rising at 0.004 per unit, 0 to 1 takes 250 units; healing at 0.020 takes 50.
        if (target > shown) shown = Math.min(target, shown + 0.004f * dt);
        else shown = Math.max(target, shown - 0.020f * dt); // it heals much faster than it cracks
        if (shown <= 0.001f) {
            for (Pane pane : PANES) pane.fellTime = -1f; // healed means whole again
            return;
        }
        float[][] palette = Rift.palette(phase);
        // Reveal passes use reach capped at 1; values above 1 only drive falling.
        float reach = Math.min(1f, shown);

        // Restored at the end of draw; the early returns come before this.
        KzGl.disableCull();
        KzGl.depthMask(false);
        Rift.layered();

        // 1. the broken sky: the same void, revealed through the gaps
        KzGl.smooth(Rift.VOID);
        KzGl.setShaderTexture(0, Rift.VOID);
        BufferBuilder buf = Rift.begin(true);
        int falling = 0;
        for (Pane pane : PANES) {
            // falling counts panes that started falling this frame, for the sound.
            if (shown >= pane.fallAt && pane.fellTime < 0) { pane.fellTime = time; falling++; }
            // The 0.02 gap stops a pane sitting at its threshold from flipping between fallen and
            // whole each frame.
            if (shown < pane.fallAt - 0.02f) pane.fellTime = -1f; // pulled back below its threshold: reset it
            if (pane.fellTime < 0) continue;
            // The void fades into the hole over 8 time units, with k as alpha.
            float k = Mth.clamp((time - pane.fellTime) / 8f, 0f, 1f);
            fan(buf, pose, pane, k, time * 0.6f);
        }
        SkyFx.draw(buf);
        if (falling > 0 && time - lastSound > 6f) { // at most one sound every few ticks
            lastSound = time;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.level != null) {
                // Sounds play 30 blocks above the player's eye at slightly random low pitches.
                Vec3 eye = mc.player.getEyePosition().add(0, 30, 0);
                mc.level.playLocalSound(eye.x, eye.y, eye.z, SoundEvents.GLASS_BREAK,
                        SoundSource.AMBIENT, 2.0f, 0.4f + RND.nextFloat() * 0.2f, false);
                mc.level.playLocalSound(eye.x, eye.y, eye.z, KzReg.snd("sky_crack"),
                        SoundSource.AMBIENT, 1.4f, 0.5f + RND.nextFloat() * 0.3f, false);
            }
        }

        // 2. panes: a faint weave so the dome is read before it breaks
        Rift.layered();
        buf = Rift.begin(false);
        for (Pane pane : PANES) {
            if (pane.fellTime >= 0) continue;
            // Weave fades in as reach runs from reveal+0.03 to reveal+0.11.
            float glow = Mth.clamp((reach - pane.reveal - 0.03f) / 0.08f, 0f, 1f);
            if (glow <= 0) continue;
            // Up to 0.16 scaled by tint size; positive tints take a dimmed palette[2] colour,
            // others a near-black blue.
            float alpha = Math.abs(pane.tint) * 0.16f * glow;
            float cr = pane.tint > 0 ? palette[2][0] * 0.5f : 0f;
            float cg = pane.tint > 0 ? palette[2][1] * 0.3f : 0f;
            float cb = pane.tint > 0 ? palette[2][2] * 0.5f : 0.03f;
            for (int j = 0; j < pane.corners.length; j++) {
                Vec3 x0 = pane.corners[j];
                Vec3 x1 = pane.corners[(j + 1) % pane.corners.length];
                // The centre is sent twice so each four-vertex group covers only the wedge centre,
                // x0, x1, with the centre dimmer.
                vtx(buf, pose, pane.center, cr, cg, cb, alpha * 0.6f);
                vtx(buf, pose, pane.center, cr, cg, cb, alpha * 0.6f);
                vtx(buf, pose, x0, cr, cg, cb, alpha);
                vtx(buf, pose, x1, cr, cg, cb, alpha);
            }
        }
        SkyFx.draw(buf);

        // 3. the cracks: blueprint lines revealed by the ripple, then they burn
        Rift.additive();
        buf = Rift.begin(false);
        for (Edge edge : EDGES) {
            // Each rib grows over 0.05 of reach after its reveal.
            float glow = Mth.clamp((reach - edge.reveal) / 0.05f, 0f, 1f);
            if (glow <= 0) continue;
            int n = edge.pts.length;
            // Segments drawn so far: 5 points at glow 0.3 give ceil(1.2) = 2.
            int upto = (int) Math.ceil(glow * (n - 1));
            // Swings 0.7..1.0; the heat-based phase keeps ribs out of step.
            float pulse = 0.7f + 0.3f * Mth.sin(time * 0.15f + edge.heat * 20);
            for (int i = 0; i < upto; i++) {
                Vec3 pa = edge.flip ? edge.pts[n - 1 - i] : edge.pts[i];
                Vec3 pc = edge.flip ? edge.pts[n - 2 - i] : edge.pts[i + 1];
                float heatAlpha = edge.heat * pulse;
                double width = 0.4 + 1.1 * edge.heat * edge.heat; // most cracks are hairlines
                // Three stacked bands: a faint wide halo, a middle glow, a thin bright core; width
                // runs from about 0.47 at heat 0.25 to 1.5 at heat 1.
                Rift.band(buf, pose, pa, pc, 0.0045 * width, palette[2][0], palette[2][1], palette[2][2],
                        0.20f * heatAlpha, 0.20f * heatAlpha);
                Rift.band(buf, pose, pa, pc, 0.0016 * width, palette[1][0], palette[1][1], palette[1][2],
                        0.50f * heatAlpha, 0.50f * heatAlpha);
                Rift.band(buf, pose, pa, pc, 0.00055 * width, palette[0][0], palette[0][1], palette[0][2],
                        0.95f * heatAlpha, 0.95f * heatAlpha);
            }
        }
        for (int hi = 0; hi < HAIR.size(); hi++) {
            if (reach < HAIR_AT.get(hi)) continue;
            Vec3[] hair = HAIR.get(hi);
            for (int i = 0; i < hair.length - 1; i++) {
                // Alpha tapers from 0.40 at the corner end to 0 at the tip; a one-point path draws
                // nothing.
                float fa = 1f - (float) i / (hair.length - 1);
                float fb = 1f - (float) (i + 1) / (hair.length - 1);
                Rift.band(buf, pose, hair[i], hair[i + 1], 0.0006,
                        palette[1][0], palette[1][1], palette[1][2], 0.40f * fa, 0.40f * fb);
            }
        }
        SkyFx.draw(buf);

        // 4. fallen panes: dark glass that burns into cinders and is gone
        Rift.layered();
        buf = Rift.begin(false);
        List<Pane> down = new ArrayList<>();
        for (Pane pane : PANES) {
            if (pane.fellTime < 0) continue;
            // Shards last 70 units, then are skipped here but keep fellTime, so pass 1 still fills
            // their hole.
            float frac = (time - pane.fellTime) / 70f;
            if (frac >= 1f) continue;
            down.add(pane);
            Vec3[] poly = fallen(pane, frac);
            // Fades slowly at first: still 0.75 halfway.
            float alpha = 1f - frac * frac;
            Vec3 centroid = Vec3.ZERO;
            for (Vec3 pt : poly) centroid = centroid.add(pt);
            // Fan from the average of the moved corners, since fallen does not move the stored
            // centre.
            centroid = centroid.scale(1.0 / poly.length);
            for (int j = 0; j < poly.length; j++) {
                Vec3 x0 = poly[j];
                Vec3 x1 = poly[(j + 1) % poly.length];
                vtx(buf, pose, centroid, 0.02f, 0.025f, 0.06f, 0.92f * alpha);
                vtx(buf, pose, centroid, 0.02f, 0.025f, 0.06f, 0.92f * alpha);
                vtx(buf, pose, x0, 0.05f, 0.05f, 0.12f, 0.92f * alpha);
                vtx(buf, pose, x1, 0.05f, 0.05f, 0.12f, 0.92f * alpha);
            }
        }
        SkyFx.draw(buf);
        // Edges of shards still falling glow additively, fading linearly so they dim ahead of the
        // body.
        if (!down.isEmpty()) {
            Rift.additive();
            buf = Rift.begin(false);
            for (Pane pane : down) { // glowing edges of the falling panes
                float frac = (time - pane.fellTime) / 70f;
                Vec3[] poly = fallen(pane, frac);
                float alpha = 1f - frac;
                for (int j = 0; j < poly.length; j++) {
                    Vec3 p = poly[j].normalize();
                    Vec3 q = poly[(j + 1) % poly.length].normalize();
                    double len = poly[j].length();
                    double len2 = poly[(j + 1) % poly.length].length();
                    // Width scales with the corner's distance from the origin.
                    bandAt(buf, pose, poly[j], poly[(j + 1) % poly.length], 0.0018 * len, palette[1], 0.8f * alpha);
                    bandAt(buf, pose, poly[j], poly[(j + 1) % poly.length], 0.0006 * len, palette[0], 1f * alpha);
                }
            }
            SkyFx.draw(buf);
        }

        // Undo the depth, cull and blend changes made at the start.
        KzGl.depthMask(true);
        KzGl.enableCull();
        KzGl.defaultBlendFunc();
    }

    // one pane drops away, spinning
    static Vec3[] fallen(Pane pane, float k) {
        // k is the elapsed fraction 0..1: the centre drops k²·1.2 along -Y and is pulled toward
        // the origin to 45% of its radius at k=1; k=0.5 gives drop 0.3 and scale 0.725.
        Vec3 center = pane.center;
        Vec3 dir = new Vec3(0, -1, 0);
        double drop = k * k * 1.2;
        double near = 1 - 0.55 * k;             // also shrinks toward you
        Vec3 pos = center.scale(near).add(dir.scale(drop));
        double ang = pane.spin * k * 2.2;
        // Horizontal tumble axis across the pane's direction and down; straight above or below the
        // cross product vanishes, so x is used.
        Vec3 axis = center.cross(dir);
        axis = axis.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : axis.normalize();
        Vec3[] out = new Vec3[pane.corners.length];
        for (int i = 0; i < pane.corners.length; i++) {
            Vec3 rel = pane.corners[i].subtract(center);
            // Corners keep their offset from the centre, turned by Heavens.rotate by up to about
            // ±2.64 radians at k=1.
            out[i] = pos.add(Heavens.rotate(rel, axis, ang));
        }
        return out;
    }

    /**
     * Unit-sphere points scaled by 100 into pose space; alpha clamped to 0..1.
     */
    static void vtx(BufferBuilder buf, Matrix4f pose, Vec3 pos, float red, float green, float blue, float alpha) {
        buf.addVertex(pose, (float) (pos.x * 100), (float) (pos.y * 100), (float) (pos.z * 100))
                .setColor(red, green, blue, Mth.clamp(alpha, 0f, 1f));
    }

    /**
     * The side vector is perpendicular to the segment and to p+q, so the band lies flat against
     * the sphere; a zero-length or exactly opposite pair is skipped.
     */
    static void bandAt(BufferBuilder buf, Matrix4f pose, Vec3 p, Vec3 q, double half, float[] col, float alpha) {
        Vec3 side = q.subtract(p).cross(p.add(q));
        if (side.lengthSqr() < 1e-14) return;
        side = side.normalize().scale(half);
        vtx(buf, pose, p.add(side), col[0], col[1], col[2], alpha);
        vtx(buf, pose, p.subtract(side), col[0], col[1], col[2], alpha);
        vtx(buf, pose, q.subtract(side), col[0], col[1], col[2], alpha);
        vtx(buf, pose, q.add(side), col[0], col[1], col[2], alpha);
    }

    /**
     * Fills a pane's outline with the void texture at alpha k, as wedges from the centre to each
     * pair of corners; drift scrolls the texture slowly.
     */
    static void fan(BufferBuilder buf, Matrix4f pose, Pane pane, float k, float drift) {
        float du = drift * 0.0004f, dv = drift * 0.0006f;
        Vec3 center = pane.center;
        for (int j = 0; j < pane.corners.length; j++) {
            Vec3 x0 = pane.corners[j];
            Vec3 x1 = pane.corners[(j + 1) % pane.corners.length];
            // With factor 1 the lerp lands on the corners, pushed back onto the sphere.
            Vec3 mid0 = center.lerp(x0, 1 - 0.0 * k).normalize();
            Vec3 mid1 = center.lerp(x1, 1).normalize();
            float u0 = Rift.uOf(center), u1 = Rift.uOf(mid0), u2 = Rift.uOf(mid1);
            // Keeps u within half a turn of the centre's so a wedge across the seam does not span
            // the whole texture: u0 0.98 and u1 0.02 make u1 1.02.
            if (u1 - u0 > 0.5f) u1 -= 1f;
            if (u1 - u0 < -0.5f) u1 += 1f;
            if (u2 - u0 > 0.5f) u2 -= 1f;
            if (u2 - u0 < -0.5f) u2 += 1f;
            float s = 3.0f;
            // u repeats 18 times round and v 3 times; the centre is sent twice as in the weave
            // pass.
            Rift.vertexUv(buf, pose, center, u0 * s * 6 + du, Rift.vOf(center) * s + dv, 1, 1, 1, k);
            Rift.vertexUv(buf, pose, center, u0 * s * 6 + du, Rift.vOf(center) * s + dv, 1, 1, 1, k);
            Rift.vertexUv(buf, pose, mid0, u1 * s * 6 + du, Rift.vOf(mid0) * s + dv, 1, 1, 1, k);
            Rift.vertexUv(buf, pose, mid1, u2 * s * 6 + du, Rift.vOf(mid1) * s + dv, 1, 1, 1, k);
        }
    }
}
