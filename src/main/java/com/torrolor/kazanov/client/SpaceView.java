/*
 * Draws a scripted space scene over the finished level, behind a black clear. set stores a scene
 * number, a scene time, a partial tick and up to ten camera keys. afterLevel then calls draw,
 * which places the eye and builds the view matrix from those keys, draws stars, and hands off to
 * one scene painter chosen by the scene number. The painters combine the shared helpers body,
 * earth, moon, sun, glow, line and groundRing, which read the static eye and view and therefore
 * only work while draw is running. Positions are world units with Earth at the origin and radius
 * ER, and the helpers subtract the eye before emitting vertices. Depth writes stay off except
 * inside body for solid modes, and draw restores GL state at the end.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the scripted space scenes from a free camera once the level has been drawn.
 */
public final class SpaceView {

    /** Earth radius in render units; the other sizes in the scenes are scaled by it. */
    static final float ER = 10f;

    /**
     * Static-only holder; all state lives in the static fields below.
     */
    private SpaceView() {}

    /**
     * Gate checked by afterLevel; set turns it on and off turns it off.
     */
    private static boolean on;
    /**
     * Picks the painter in draw: 7 wheel, 8 moonFall, 9 to 12 ruin, 13 breaking, anything else
     * site.
     */
    private static int scene;
    /**
     * Scene time in ticks. The painters compare it against fixed start times such as IMPACT_T,
     * unlike the continuous clock tt built in afterLevel.
     */
    private static float time;
    /**
     * Partial tick, added to game time in afterLevel and passed to Heavens.turnAt and
     * Heavens.sunDir in wheel.
     */
    private static float pt;

    /**
     * Camera keys read by draw: index 1 is distance in Earth radii, 2 elevation and 3 azimuth in
     * degrees, 4 to 6 the target in Earth radii, and 8 the roll in degrees. Indices 0, 7 and 9 are
     * not read in this class.
     */
    private static final float[] KEY = new float[10];

    /**
     * At most 10 values are copied. A shorter array leaves the remaining slots as the last call
     * set them; for example, a 7-element k keeps the old roll in KEY[8]. A null k throws when its
     * length is read.
     */
    public static void set(int sc, float t, float p, float[] k) {
        on = true;
        scene = sc;
        time = t;
        pt = p;
        System.arraycopy(k, 0, KEY, 0, Math.min(10, k.length));
    }

    /**
     * Only the flag is cleared; scene, time, pt and KEY keep their values until the next set.
     */
    public static void off() {
        on = false;
    }

    public static boolean on() {
        return on;
    }

    /** Surface direction of the site on Earth, 24° above the equator. */
    static final Vec3 SITE = new Vec3(Math.cos(Math.toRadians(24)), Math.sin(Math.toRadians(24)), 0);

    /**
     * Does nothing unless set was called and a level is loaded. The timing call sits in finally,
     * so it is reported even if draw throws.
     */
    public static void afterLevel() {
        if (!on) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // tt is game time plus the partial tick. It is a smooth animation clock for spins and
        // flicker, separate from the scene time.
        long t0 = Prof.t();
        try {
            draw(mc.level.getGameTime() + pt);
        } finally {
            Prof.client("space", t0);
        }
    }

    /** The current frame's eye and view transform, shared by all drawing helpers. */
    private static Vec3 eye = Vec3.ZERO;

    /**
     * Rebuilt on every draw. It has no translation, so callers pass eye-relative coordinates.
     */
    private static Matrix4f view = new Matrix4f();

    /**
     * Eye placement example: KEY[2]=0, KEY[3]=0 and KEY[1]=3 give an offset of (1,0,0) scaled by
     * 30, so the eye sits 30 units along +x from the target before sway and shake are added.
     */
    private static void draw(float tt) {
        float t = time;
        Vec3 target = new Vec3(KEY[4], KEY[5], KEY[6]).scale(ER);
        // The eye orbits the target at elevation KEY[2], azimuth KEY[3] and distance KEY[1] earth radii.
        double el = Math.toRadians(KEY[2]);
        // Azimuth turns in the x-z plane, with 0° on +x and 90° on +z.
        double az = Math.toRadians(KEY[3]);
        // Spherical offset: cos(el)·cos(az) and cos(el)·sin(az) on x and z, and sin(el) on y,
        // scaled by KEY[1]·ER units.
        eye = target.add(new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az))
                .scale(KEY[1] * ER));
        // A slow sway so the held frame still feels filmed.
        eye = eye.add(
                Math.sin(t * 0.071) * 0.08, Math.sin(t * 0.093 + 1.0) * 0.06, Math.cos(t * 0.061) * 0.08);
        // Impact shake, dying out over the 40 ticks after the moon strikes.
        if (scene == 8 && t >= IMPACT_T && t < IMPACT_T + 40) {
            // Amplitude is 0.06·KEY[1]·ER, decaying with a 9-tick time constant. With KEY[1]=3 the
            // shake is 1.8 units at contact and about 0.66 nine ticks later; the 40-tick window
            // cuts it off once it is near 0.02.
            double k = 0.06 * KEY[1] * ER * Math.exp(-(t - IMPACT_T) / 9.0);
            eye = eye.add(
                    Math.sin(t * 2.7) * k, Math.sin(t * 3.3 + 1.0) * k, Math.cos(t * 2.9) * k);
        }

        // f points from the eye to the target. lookAt is built from the origin, so the matrix only
        // rotates and vertices must already be relative to the eye.
        Vec3 f = target.subtract(eye);
        // rotateZ is multiplied before lookAt, so the KEY[8] roll turns the image about the
        // viewing axis after the look-at rotation.
        view = new Matrix4f()
                .rotateZ((float) Math.toRadians(KEY[8]))
                .lookAt(new Vector3f(0, 0, 0), new Vector3f((float) f.x, (float) f.y, (float) f.z),
                        new Vector3f(0, 1, 0));

        // Clear to black so nothing of the level shows behind the scene.
        // Colour and depth are cleared together.
        KzGl.clearAll(0, 0, 0, 1);
        // Stars are drawn with culling, depth test and depth writes all off, so they sit behind
        // everything drawn afterwards.
        KzGl.disableCull();
        KzGl.disableDepthTest();
        KzGl.depthMask(false);
        // Stars first, without depth.
        Heavens.starfield(view, tt, 1f, 0f);
        // The depth test is on for the scenes, but the mask is still false; only body() turns
        // writes on, and only for solid modes.
        KzGl.enableDepthTest();

        // Scenes 9 to 12 share ruin with the scene passed through. Any number not listed,
        // including 1 to 6, goes to site.
        switch (scene) {
            case 7 -> wheel(tt, t);
            case 8 -> moonFall(tt, t);
            case 9, 10, 11, 12 -> ruin(tt, t, scene);
            case 13 -> breaking(tt, t);
            default -> site(tt, t, scene);
        }

        // Restore state and clear depth for whatever draws after this stage.
        KzGl.depthMask(true);
        // Culling, blend function and shader colour are reset here because helpers such as glow
        // and line leave additive blending on.
        KzGl.enableCull();
        KzGl.defaultBlendFunc();
        KzGl.setShaderColor(1, 1, 1, 1);
        // Depth is cleared again so later passes do not test against this scene's bodies.
        KzGl.clearDepth();
    }

    // ──────────────────────────── Drawing ────────────────────────────

    /** Reusable poses holding each body's spin and tilt. */
    private static final Orb.Pose EARTH_POSE = new Orb.Pose();

    /**
     * These poses are reused and overwritten on each call. EARTH_POSE in particular is read by
     * surface() after earth() has set it in the same frame.
     */
    private static final Orb.Pose MOON_POSE = new Orb.Pose();
    private static final Orb.Pose SUN_POSE = new Orb.Pose();
    private static final Orb.Pose CORE_POSE = new Orb.Pose();

    /** Grid for broken bodies, by quality setting. */
    static Orb.Grid brokenGrid() {
        // Chooses BROKEN_LOW when Qual.low(), otherwise BROKEN_SKY when Qual.reduced(), otherwise
        // BROKEN.
        return Qual.low() ? Orb.BROKEN_LOW : Qual.reduced() ? Orb.BROKEN_SKY : Orb.BROKEN;
    }

    /** Draws one sphere relative to the eye; only the solid modes write depth. */
    static void body(
            Vec3 at,
            double r,
            Orb.Pose pose,
            Identifier tex,
            int mode,
            Vec3 light,
            float amb,
            float[] col,
            Orb.Break br,
            Orb.Grid g) {
        // The centre is made eye-relative because view carries no translation.
        Vec3 rel = at.subtract(eye);
        // Modes 0, 3 and 4 count as solid and write depth. Other modes, such as 1, 2, 5 and 6 used
        // here, are depth-tested layers that write nothing.
        boolean solid = mode == 0 || mode == 3 || mode == 4;
        KzGl.depthMask(solid);
        Orb.draw(view, g, rel.x, rel.y, rel.z, r, pose, tex, mode, (float) light.x, (float) light.y,
                (float) light.z, amb, col, br);
        // The mask is set back to false, so every later draw starts with depth writes off whatever
        // mode was used.
        KzGl.depthMask(false);
    }

    /** Earth at the origin with seas, city lights, cracks, clouds and atmosphere; {@code br} draws it
        broken apart. */
    static void earth(float tt, Vec3 sun, float spin, float lights, float cracks, Orb.Break br) {
        // Earth sits at the origin, so the sun position normalized is already the light direction.
        Vec3 L = sun.normalize();
        EARTH_POSE.set(spin, 0.41f, 0.30f);
        // Broken Earth uses the quality-dependent broken grid. The following edge setting of
        // min(1.4, cracks·1.6) applies to the inner and shell draws; for example, cracks=0.5 gives
        // 0.8, and cracks of 0.875 or more caps at 1.4.
        Orb.Grid g = br != null ? brokenGrid() : Qual.low() ? Orb.FAIR : Orb.FINE;
        // Lava glow along the seams, growing with the cracks.
        Orb.edge(1.0f, 0.52f, 0.14f, Math.min(1.4f, cracks * 1.6f));
        // Inner layer first when the planet is broken.
        if (br != null) {
            // The inner layer, mode 4, is solid and drawn before the shell, so the shell pieces
            // are depth-tested against it.
            body(Vec3.ZERO, ER * 1.0, EARTH_POSE, Heavens.INNER, 4, L, 0f, new float[] {1, 1, 1, 1}, br, g);
        }
        body(Vec3.ZERO, ER * 1.0, EARTH_POSE, Heavens.EARTH, 0, L, 0.02f, new float[] {1, 1, 1, 1}, br, g);
        // The edge strength returns to zero after the two shell draws, so the overlay layers below
        // are drawn with zero edge strength.
        Orb.edge(1.0f, 0.52f, 0.14f, 0f);
        // Seas are only drawn while the pieces have drifted less than 0.02. Their alpha is
        // 0.85·(1−cracks); for example, cracks=0.8 leaves 0.17.
        if (br == null || br.apart < 0.02f) {
            // Oceans only while the shell is still whole.
            body(Vec3.ZERO, ER * 1.0003, EARTH_POSE, Heavens.SEA, 6, L, 0f, new float[] {1, 0.93f, 0.80f, 0.85f * (1 - cracks)}, br, g);
        }
        // City lights, faded by {@code lights}.
        body(Vec3.ZERO, ER * 1.0006, EARTH_POSE, Heavens.LIGHTS, 1, L, 0f, new float[] {1, 0.85f, 0.62f, 0.95f * lights}, br, g);
        // Glowing cracks.
        if (cracks > 0.01f) {
            // Each layer sits slightly higher (1.0003, 1.0006, 1.0012 radii) so the depth-tested
            // overlays do not fight the ground surface.
            body(Vec3.ZERO, ER * 1.0012, EARTH_POSE, Heavens.CRACKS, 5, L, 0f, new float[] {1f, 0.6f, 0.25f, cracks * 0.35f}, br, g);
        }
        // Clouds turn a little faster than the ground and fade as the shell splits.
        if (br == null || br.apart < 0.02f) {
            // A fresh pose is used so EARTH_POSE is not disturbed. The clouds spin 12% faster than
            // the ground, plus a slow drift with tt.
            Orb.Pose cp = new Orb.Pose().set(spin * 1.12f + tt * 0.0002f, 0.41f, 0.30f);
            // Fades linearly to zero as apart goes from 0 to 0.02, matching the guard above; apart
            // 0.01 gives 0.5.
            float au = br == null ? 1f : 1f - 50f * br.apart;
            body(
                    Vec3.ZERO,
                    ER * 1.008,
                    cp,
                    Heavens.CLOUDS,
                    2,
                    L,
                    0f,
                    new float[] {1, 1, 1, 0.80f * au * (1f - 0.5f * cracks)},
                    null,
                    Qual.low() ? Orb.FAIR : Orb.FINE);
            // Atmosphere rim.
            Vec3 rel = Vec3.ZERO.subtract(eye);
            // The rim is drawn on the unbroken Earth radius with thickness 0.035, lit from L, only
            // inside the same whole-shell guard.
            Orb.air(view, Orb.FINE, rel.x, rel.y, rel.z, ER * 1.0, 0.035, (float) L.x, (float) L.y, (float) L.z,
                    new float[] {0.3f, 0.55f, 1.0f}, 0.9f);
        }
    }

    /** The Moon, lit from the sun direction. */
    static void moon(Vec3 at, Vec3 sun, float spin, Orb.Break br, float burn) {
        // Same as the full overload with no internal heat.
        moon(at, sun, spin, br, burn, 0f);
    }

    /** {@code heat} makes the surface glow from inside; {@code burn} adds an entry glow. */
    static void moon(Vec3 at, Vec3 sun, float spin, Orb.Break br, float burn, float heat) {
        // The Moon is not at the origin, so the light is the unit vector from the Moon toward the
        // sun.
        Vec3 L = sun.subtract(at).normalize();
        MOON_POSE.set(spin, 0.10f, 0f);
        // The Moon radius is 0.34 Earth radii, 3.4 units.
        double r = ER * 0.34;
        // The inner layer is only needed once the pieces have actually separated.
        if (br != null && br.apart > 0) {
            body(
                    at,
                    r,
                    MOON_POSE,
                    Heavens.INNER,
                    4,
                    L,
                    0f,
                    new float[] {0.75f, 0.70f, 0.70f, 1f},
                    br,
                    Orb.BROKEN_SKY);
        }
        // Heat shifts the tint toward orange. At heat 1, hc=0.45, so the colour is (1, 0.45,
        // 0.2025) and the ambient rises from 0.03 to 0.28.
        float hc = 1f - 0.55f * heat;
        body(
                at,
                r,
                MOON_POSE,
                Heavens.MOON,
                0,
                L,
                0.03f + 0.25f * heat,
                new float[] {1f, hc, hc * hc, 1f},
                br,
                br != null ? Orb.BROKEN_SKY : Orb.FAIR);
        // A mode-5 glow layer at 1.002 radii, with alpha equal to heat.
        if (heat > 0.01f) {
            body(
                    at,
                    r * 1.002,
                    MOON_POSE,
                    Heavens.INNER,
                    5,
                    L,
                    0f,
                    new float[] {1f, 0.55f, 0.20f, heat},
                    br,
                    br != null ? Orb.BROKEN_SKY : Orb.FAIR);
        }
        // The first glow is pushed 0.6 radii toward Earth, the side that faces the dive, and is
        // 2.6 radii wide. A second, centred glow adds the core.
        if (burn > 0.01f) {
            glow(at.add(at.normalize().scale(-r * 0.6)), r * 2.6, new float[] {1f, 0.45f, 0.12f, burn * 0.80f});
            glow(at, r * 1.6, new float[] {1f, 0.70f, 0.30f, burn * 0.5f});
        }
    }

    /** The sun: a bright disc inside layered glows. */
    static void sun(Vec3 at, double r, float tt, float a) {
        // Outer glows are drawn first, then the disc, then the rim glows over the disc. Every
        // alpha scales with a.
        SUN_POSE.set(tt * 0.002f, 0.10f, 0f);
        glow(at, r * 7, new float[] {1f, 0.55f, 0.20f, 0.45f * a});
        glow(at, r * 2.6, new float[] {1f, 0.85f, 0.60f, 0.7f * a});
        // The disc uses mode 3, so it writes depth, and receives a zero light vector.
        body(at, r, SUN_POSE, Heavens.SUN, 3, Vec3.ZERO, 0f, new float[] {1f, 0.95f, 0.85f, a}, null, Orb.FAIR);
        // Glows hugging the rim.
        glow(at, r * 1.25, new float[] {1f, 0.97f, 0.90f, 0.85f * a});
        glow(at, r * 1.6, new float[] {1f, 0.90f, 0.75f, 0.4f * a});
    }

    /** One additive camera-facing sprite. */
    static void glow(Vec3 at, double size, float[] c) {
        // Near-transparent sprites are skipped before any GL state is touched.
        if (c[3] <= 0.003f || Prof.off(4096)) return;
        Vec3 rel = at.subtract(eye);
        Vec3 d = rel.normalize();
        // When the view ray is within about 18° of vertical, X is used as the helper axis so the
        // cross product below does not vanish.
        Vec3 up0 = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = d.cross(up0).normalize().scale(size);
        // u and v are perpendicular to the view ray and each has length size. The quad spans
        // c±u±v, so a sprite of size 0.6 is 1.2 units across.
        Vec3 v = d.cross(u).normalize().scale(size);
        // Additive blending stays on after return; draw() and some painters reset the blend
        // function afterwards.
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PTC);
        SkyFx.smooth(SkyFx.GLOW);
        KzGl.setShaderTexture(0, SkyFx.GLOW);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        quad(b, rel, u, v, c);
        // Each glow is its own single-quad draw.
        SkyFx.draw(b);
    }

    /**
     * Corners are emitted in the order −u−v, +u−v, +u+v, −u+v, with UVs running from 0 to 1. The
     * centre must already be eye-relative.
     */
    private static void quad(BufferBuilder b, Vec3 c, Vec3 u, Vec3 v, float[] col) {
        b.addVertex(view, (float) (c.x - u.x - v.x), (float) (c.y - u.y - v.y), (float) (c.z - u.z - v.z))
                .setUv(0, 0)
                .setColor(col[0], col[1], col[2], col[3]);
        b.addVertex(view, (float) (c.x + u.x - v.x), (float) (c.y + u.y - v.y), (float) (c.z + u.z - v.z))
                .setUv(1, 0)
                .setColor(col[0], col[1], col[2], col[3]);
        b.addVertex(view, (float) (c.x + u.x + v.x), (float) (c.y + u.y + v.y), (float) (c.z + u.z + v.z))
                .setUv(1, 1)
                .setColor(col[0], col[1], col[2], col[3]);
        b.addVertex(view, (float) (c.x - u.x + v.x), (float) (c.y - u.y + v.y), (float) (c.z - u.z + v.z))
                .setUv(0, 1)
                .setColor(col[0], col[1], col[2], col[3]);
    }

    /** A camera-facing ribbon through world-space points, width and colour blended from head to tail. */
    static void line(Vec3[] pts, double w0, double w1, float[] ca, float[] cb) {
        int n = pts.length;
        // A ribbon needs at least one segment; fewer than two points draws nothing.
        if (n < 2) return;
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        BufferBuilder b =
                KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Vec3[] rel = new Vec3[n];
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) rel[i] = pts[i].subtract(eye);
        for (int i = 0; i < n; i++) {
            // Central difference for inner points and one-sided at the two ends, so every point
            // has a tangent.
            Vec3 tan = rel[Math.min(n - 1, i + 1)].subtract(rel[Math.max(0, i - 1)]);
            // Side vector faces the camera whatever the ribbon's direction.
            Vec3 sd = tan.cross(rel[i]);
            // Falls back to +Y when the tangent is zero or parallel to the view ray.
            side[i] = sd.lengthSqr() < 1e-12 ? new Vec3(0, 1, 0) : sd.normalize();
        }
        for (int i = 0; i < n - 1; i++) {
            Vec3 a = rel[i], c = rel[i + 1];
            // Parameters run from 0 at the head to 1 at the tail. With 3 points, segment 0 spans 0
            // to 0.5 and segment 1 spans 0.5 to 1.
            float k0 = (float) i / (n - 1), k1 = (float) (i + 1) / (n - 1);
            // Widths are half-widths, because vertices sit at ±side·w. A w of 0.5 makes a ribbon 1
            // unit wide.
            double wa = Mth.lerp(k0, w0, w1), wc = Mth.lerp(k1, w0, w1);
            float[] c0 = Kd.mixc(ca, cb, k0), c1 = Kd.mixc(ca, cb, k1);
            // Each quad uses the side vectors of both its end points, so neighbouring segments
            // share edges without gaps.
            Vec3 sa = side[i].scale(wa), sc = side[i + 1].scale(wc);
            b.addVertex(view, (float) (a.x + sa.x), (float) (a.y + sa.y), (float) (a.z + sa.z))
                    .setColor(c0[0], c0[1], c0[2], c0[3]);
            b.addVertex(view, (float) (a.x - sa.x), (float) (a.y - sa.y), (float) (a.z - sa.z))
                    .setColor(c0[0], c0[1], c0[2], c0[3]);
            b.addVertex(view, (float) (c.x - sc.x), (float) (c.y - sc.y), (float) (c.z - sc.z))
                    .setColor(c1[0], c1[1], c1[2], c1[3]);
            b.addVertex(view, (float) (c.x + sc.x), (float) (c.y + sc.y), (float) (c.z + sc.z))
                    .setColor(c1[0], c1[1], c1[2], c1[3]);
        }
        SkyFx.draw(b);
    }

    /** A ring on the surface at angular radius {@code ang} around {@code at}, raised by {@code lift}
        radii. */
    static void groundRing(Vec3 at, double ang, double w, float[] c, double lift) {
        // Builds 97 points. The first and last fall at angles 0 and 2π, which closes the loop.
        Vec3 n = at.normalize();
        Vec3[] ax = Kd.across(n);
        int seg = 96;
        Vec3[] pts = new Vec3[seg + 1];
        for (int i = 0; i <= seg; i++) {
            double th = i * Math.PI * 2 / seg;
            Vec3 tdir = ax[0].scale(Math.cos(th)).add(ax[1].scale(Math.sin(th)));
            // Each point mixes n by cos(ang) with tdir by sin(ang), then scales by ER·(1+lift). A
            // lift of 0.01 gives 10.1 units.
            pts[i] = n.scale(Math.cos(ang)).add(tdir.scale(Math.sin(ang))).scale(ER * (1 + lift));
        }
        // Depth writes are forced off, since line() does not change the mask.
        KzGl.depthMask(false);
        line(pts, w, w, c, c);
    }

    /** A point on the surface in direction {@code d}, raised by {@code lift} radii. */
    static Vec3 onEarth(Vec3 d, double lift) {
        // Example: a lift of 0.004 puts the point 10.04 units from Earth's centre.
        return d.normalize().scale(ER * (1 + lift));
    }

    /** Marker for the figure at the site, tinted with the phase colour. */
    static void him(float tt, int phase, float a) {
        // The phase is clamped to 1..11 before the colour lookup, so phase 0 uses phase 1's
        // colour.
        int c = Phase.COLOR[Phase.idx(Mth.clamp(phase, 1, 11))];
        float[] col = Kd.rgb(c, 0.9f * a);
        Vec3 p = onEarth(SITE, 0.004);
        // A small white core and a wider phase-tinted halo sit just above the site.
        glow(p, 0.6, new float[] {1, 1, 1, a});
        glow(p, 2.2, col);
        // A beam rises to 1.25 radii, wobbling ±0.03 with tt, and narrows from 0.06 to 0.005 while
        // fading from white to a transparent phase colour.
        line(
                new Vec3[] {p, onEarth(SITE, 0.25 + 0.03 * Mth.sin(tt * 0.3f))},
                0.06,
                0.005,
                Kd.rgb(0xFFFFFF, 0.8f * a),
                Kd.rgb(c, 0f));
    }

    /** Moon and sun circling the Earth, with trails while the turn is moving. */
    private static void wheel(float tt, float t) {
        // SITE lies in the x-y plane and q is +z, so s and q are perpendicular unit vectors. The
        // Moon therefore moves on a circle of radius 30, over the site when a is 0.
        double a = Heavens.turnAt(pt);
        Vec3 s = SITE, q = new Vec3(0, 0, 1);
        double rm = 30, rs = 450;
        Vec3 mp = s.scale(Math.cos(a)).add(q.scale(Math.sin(a))).scale(rm);
        Vec3 sd = Heavens.sunDir(pt);
        // The sun's angle is taken from its components along Heavens.RISE and Heavens.HOME and
        // placed on the same circle at radius 450.
        double sa = Math.atan2(sd.dot(Heavens.RISE), sd.dot(Heavens.HOME));
        Vec3 sp = s.scale(Math.cos(sa)).add(q.scale(Math.sin(sa))).scale(rs);
        // The trails follow the current turning speed and vanish when it stops.
        double spd = Math.min(0.5, Math.abs(Heavens.turnAt(1) - Heavens.turnAt(0)));
        if (spd > 0.01) {
            int n = 24;
            Vec3[] tm = new Vec3[n], ts = new Vec3[n];
            for (int i = 0; i < n; i++) {
                // Each trail point steps back 0.9·spd. With 24 points and spd=0.1 the trail spans
                // 2.07 rad behind the body.
                double b = a - i * spd * 0.9;
                tm[i] = s.scale(Math.cos(b)).add(q.scale(Math.sin(b))).scale(rm);
                double c = sa - i * spd * 0.9;
                ts[i] = s.scale(Math.cos(c)).add(q.scale(Math.sin(c))).scale(rs);
            }
            // Trails reach full strength at 0.1 rad per tick and fade linearly below that.
            float k = (float) Mth.clamp(spd / 0.1, 0, 1);
            line(tm, 0.5, 0.04, new float[] {0.85f, 0.90f, 1, 0.55f * k}, new float[] {0.5f, 0.6f, 1, 0});
            line(tm, 1.6, 0.10, new float[] {0.5f, 0.6f, 1, 0.18f * k}, new float[] {0.3f, 0.4f, 1, 0});
            // A ribbon of fire along the sun's track.
            line(ts, 6.0, 0.5, new float[] {1, 0.75f, 0.35f, 0.35f * k}, new float[] {1, 0.4f, 0.1f, 0});
        }
        // The sun position sp also lights the Earth and the Moon.
        sun(sp, ER * 3.2, tt, 1f);
        float spin = (float) (tt * 0.0015);
        earth(tt, sp, spin, 1f, 0f, null);
        him(tt, 7, 1f);
        // The Moon's spin equals its orbit angle, so it turns in step with its path around the
        // Earth.
        moon(mp, sp, (float) a, null, 0f);
    }

    /** Impact direction on Earth, 30° up and tilted toward +z. */
    static final Vec3 HIT = new Vec3(Math.cos(Math.toRadians(30)), Math.sin(Math.toRadians(30)), 0.32).normalize();
    /**
     * Scene time of contact in moonFall; draw also uses it for the impact shake. HIT above is the
     * unit direction of the impact point.
     */
    static final int IMPACT_T = 236;

    /** Time since impact on the previous frame, so the flash fires only once. */
    private static float lastSince = -1;

    /** The Moon approaching, striking the site, and the aftermath. */
    private static void moonFall(float tt, float t) {
        // The sun sits 150 units out, in the same direction as HIT_SUN.
        Vec3 sp = new Vec3(-0.6, 0.35, 0.72).normalize().scale(150);
        Vec3 hit = HIT;
        // touch is the sum of the two radii, 13.4 units: the centre distance at which the surfaces
        // meet.
        double rm = ER * 0.34, touch = ER * (1 + 0.34);
        // Moon distance: slow approach, accelerating dive, then sinking in after contact.
        double d;
        // Distance stays at 60 until t=150, then eases to 30 by t=200. It then dives along s², so
        // t=218 gives 30+0.25·(13.4−30)≈25.85, and reaches 13.4 at IMPACT_T.
        if (t < 200)
            d = Mth.lerp(Mth.clamp((t - 150) / 50f, 0, 1), ER * 6, ER * 3);
        else if (t < IMPACT_T) {
            float s = (t - 200) / 36f;
            d = Mth.lerp(s * s, ER * 3, touch);
        } else {
            // After contact the Moon sinks toward 13.4−6.2=7.2; sixteen ticks in it is at about
            // 9.48.
            d = touch - ER * 0.62 * (1 - Math.exp(-(t - IMPACT_T) / 16.0));
        }
        Vec3 mp = hit.scale(d);
        // Negative before contact; the effects below switch on its sign.
        float since = t - IMPACT_T;
        // Flash once at the moment of contact.
        if (since >= 0 && lastSince < 0) Overlay.flash(0xFFF4E2, 0.32f, 8);
        lastSince = since;
        float spin = (float) (tt * 0.0015);
        // Cracks stay at 0 for 6 ticks after contact, then rise until they reach the 0.8 cap at
        // since≈44.4.
        float cracks = since > 0 ? Mth.clamp((since - 6) / 48f, 0, 0.8f) : 0f;
        sun(sp, ER * 1.6, tt, 1f);
        // City lights go out after contact.
        earth(tt, sp, spin, since > 0 ? Math.max(0, 1 - since / 26f) : 1f, cracks, null);
        him(tt, 8, since > 0 ? Math.max(0, 1 - since / 10f) : 1f);
        // Two arcing beams from the site to the Moon before contact.
        if (since < 0) {
            // The two beams end offset ±0.12 radii on z. Each ends 0.85 Moon radii short of the
            // Moon's centre on the Earth side.
            Vec3 site = onEarth(SITE, 0.01);
            for (int k = -1; k <= 1; k += 2) {
                int n = 16;
                Vec3[] pts = new Vec3[n + 1];
                Vec3 to = mp.add(mp.normalize().scale(-rm * 0.85)).add(new Vec3(0, 0, k * 0.12 * ER));
                for (int i = 0; i <= n; i++) {
                    double u = i / (double) n;
                    Vec3 p = site.lerp(to, u);
                    // sin(uπ) is zero at both ends and 1 at the middle, so each arc bulges 2.5
                    // units outward and 1.5 units sideways at its midpoint.
                    p = p.add(p.normalize().scale(Math.sin(u * Math.PI) * ER * 0.25))
                            .add(new Vec3(0, 0, k * Math.sin(u * Math.PI) * 0.15 * ER));
                    pts[i] = p;
                }
                line(pts, 0.5, 0.5, new float[] {1, 0.55f, 0.2f, 0.35f}, new float[] {1, 0.4f, 0.1f, 0.3f});
                line(pts, 0.12, 0.12, new float[] {1, 0.95f, 0.8f, 0.9f}, new float[] {1, 0.8f, 0.5f, 0.8f});
            }
        }
        // Drawn after earth(), because surface() reuses EARTH_POSE as earth() just set it.
        if (since > 0) surface(tt, hit, since);
        // Entry glow as the Moon comes close.
        float burn = d < ER * 2.2 ? (float) Mth.clamp((ER * 2.2 - d) / (ER * 0.85), 0, 1) : 0f;
        // After contact the Moon heats up from inside.
        float heat = since > 0 ? Mth.clamp(since / 20f, 0, 1) : 0f;
        Orb.edge(1.0f, 0.60f, 0.25f, 1.4f * heat);
        // The entry glow fades to zero 30 ticks after contact.
        moon(mp, sp, (float) (tt * 0.001), null, burn * Math.max(0, 1 - since / 30f), heat);
        Orb.edge(1.0f, 0.60f, 0.25f, 0f);
        if (since > 0) rocks(tt, hit, mp, since);
        // The contact flash, building up just before impact.
        if (since > -12 && since < 6) {
            float k = Mth.clamp((since + 12) / 12f, 0, 1);
            Vec3 at = hit.scale(ER * 1.03);
            glow(at, ER * (0.25 + 0.5 * k), new float[] {1, 0.85f, 0.6f, 0.8f * k});
            glow(at, ER * (0.6 + 0.9 * k), new float[] {1, 0.5f, 0.2f, 0.35f * k});
        }
        if (since > 0) ejecta(tt, hit, since);
    }

    /**
     * Shared by rocks and debris and overwritten before each fragment's body call.
     */
    private static final Orb.Pose ROCK_POSE = new Orb.Pose();
    /** Coarse grid for small rock fragments. */
    static final Orb.Grid ROCK = new Orb.Grid(14, 7);

    /** Hot fragments thrown off the Moon after the impact, cooling over time. */
    private static void rocks(float tt, Vec3 hit, Vec3 mp, float s) {
        // The fixed seed repeats the same fragments every frame. All random draws for a fragment
        // come before the skip checks, so skipping one never shifts the values of the others.
        java.util.Random r = new java.util.Random(19);
        Vec3[] ax = Kd.across(hit);
        int n = Qual.n(34);
        double rm = ER * 0.34;
        for (int i = 0; i < n; i++) {
            double th = r.nextDouble() * Math.PI * 2;
            // Launch angle from the impact axis, from 0.15 to 1.35 rad.
            double el = 0.15 + r.nextDouble() * 1.2;
            Vec3 dir = hit.scale(Math.cos(el)).add(ax[0].scale(Math.sin(el) * Math.cos(th)))
                    .add(ax[1].scale(Math.sin(el) * Math.sin(th)))
                    .normalize();
            double delay = r.nextDouble() * 14;
            // Speed is 0.04 to 0.16 units per tick. The size uses the product of two draws, which
            // favours small rocks between 0.12 and 0.42 units.
            double sp = ER * (0.004 + 0.012 * r.nextDouble());
            double size = ER * (0.012 + 0.03 * r.nextDouble() * r.nextDouble());
            double q0 = r.nextDouble(), q1 = r.nextDouble(), q2 = r.nextDouble();
            double ss = s - delay;
            if (ss <= 0) continue;
            Vec3 from = mp.add(dir.scale(rm * 0.9));
            // A fragment starts 0.9 Moon radii out along dir and moves in a straight line, while a
            // quadratic drop pulls it back along the impact direction. At ss=50 the drop is 0.5
            // units.
            Vec3 p = from.add(dir.scale(sp * ss)).subtract(hit.scale(0.0002 * ss * ss));
            // Skip fragments that have fallen below the surface.
            if (p.length() < ER * 1.01) continue;
            // Cooling: at ss=45 the heat factor is e⁻¹≈0.37, and it tints the rock, raises its
            // ambient and brightens its glow.
            float hot = (float) Math.exp(-ss / 45.0);
            // Adding i to the spin keeps fragments from turning in unison.
            ROCK_POSE.set((float) (tt * 0.05 * (q0 - 0.5)) + i, (float) q1 * 3, (float) q2 * 3);
            Orb.edge(1.0f, 0.50f, 0.15f, 0f);
            body(
                    p,
                    size,
                    ROCK_POSE,
                    Heavens.MOON,
                    0,
                    HIT_SUN,
                    0.06f + 0.30f * hot,
                    new float[] {1, 1 - 0.4f * hot, 1 - 0.7f * hot, 1},
                    null,
                    ROCK);
            glow(p, size * (2.2 + 2.0f * hot), new float[] {1, 0.45f + 0.3f * hot, 0.12f, 0.55f * hot});
        }
    }

    /**
     * Light direction for rocks, matching the sun position used by moonFall and breaking.
     */
    static final Vec3 HIT_SUN = new Vec3(-0.6, 0.35, 0.72).normalize();

    /** A tilted ring of debris around the broken planet; inner parts orbit faster. */
    private static void debris(float tt, float t) {
        // Normal of the debris ring's plane, tilted from +Y.
        Vec3 nrm = new Vec3(0.2, 1, -0.35).normalize();
        Vec3[] ax = Kd.across(nrm);
        // Both loops draw from this one seeded generator, so the count from Qual.n(18) also
        // decides which values the small bits receive.
        java.util.Random r = new java.util.Random(23);
        Vec3 sunDir = new Vec3(-0.6, 0.35, 0.72).normalize();
        // A few tumbling fragments, then a sea of small glowing bits.
        int nr = Qual.n(18);
        for (int i = 0; i < nr; i++) {
            // Fragment radii run from 13.5 to 22.5 units.
            double rad = ER * (1.35 + 0.9 * r.nextDouble());
            // Angular speed scales with (14/rad)^1.5: 0.0025 per tt unit at rad 14, and about
            // 0.00123 at rad 22.5.
            double an =
                    r.nextDouble() * Math.PI * 2 + tt * 0.0025 * Math.pow(14.0 / rad, 1.5); // keplerian
            double up = (r.nextDouble() - 0.5) * ER * 0.12;
            Vec3 p = ax[0].scale(Math.cos(an) * rad)
                    .add(ax[1].scale(Math.sin(an) * rad))
                    .add(nrm.scale(up));
            double size = ER * (0.03 + 0.09 * r.nextDouble() * r.nextDouble());
            ROCK_POSE.set(
                    (float) (tt * 0.01 * (r.nextDouble() - 0.5)) + i, (float) r.nextDouble() * 3, (float)
                            r.nextDouble()
                            * 3);
            // One fragment in three uses the finer FAIR grid.
            body(p, size, ROCK_POSE, Heavens.MOON, 0, sunDir, 0.08f, new float[] {1, 0.85f, 0.75f, 1}, null, i % 3 == 0 ? Orb.FAIR : ROCK);
            glow(p, size * 2.0, new float[] {1, 0.45f, 0.12f, 0.30f});
        }
        // All small bits go into one additive quad batch, drawn with a single call.
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PTC);
        SkyFx.smooth(SkyFx.GLOW);
        KzGl.setShaderTexture(0, SkyFx.GLOW);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int nd = Qual.n(420);
        for (int i = 0; i < nd; i++) {
            // Radii run from 12 to 25 units; raising the draw to 0.7 pushes values outward (0.5
            // becomes about 0.62).
            double rad = ER * (1.2 + 1.3 * Math.pow(r.nextDouble(), 0.7));
            double an = r.nextDouble() * Math.PI * 2 + tt * 0.0025 * Math.pow(14.0 / rad, 1.5);
            // A Gaussian height with 0.3-unit spread gives the ring its thickness.
            double up = r.nextGaussian() * ER * 0.03;
            Vec3 p = ax[0].scale(Math.cos(an) * rad)
                    .add(ax[1].scale(Math.sin(an) * rad))
                    .add(nrm.scale(up));
            Vec3 rel = p.subtract(eye);
            Vec3[] q = Kd.across(rel.normalize());
            double size = ER * (0.012 + 0.03 * r.nextDouble());
            // Heat is a fixed random value per bit, setting its colour and alpha.
            float hot = (float) r.nextDouble();
            quad(b, rel, q[0].scale(size), q[1].scale(size), new float[] {1, 0.4f + 0.4f * hot, 0.1f + 0.3f * hot * hot, 0.35f + 0.4f * hot});
        }
        SkyFx.draw(b);
        // Resets the blend function after the additive batch.
        KzGl.defaultBlendFunc();
    }

    /** The impact site on the Earth's surface: dust blanket, crater, rim, shock wave and white-hot
        afterglow. */
    private static void surface(float tt, Vec3 hit, float s) {
        // Both paint passes are centred on Earth and use EARTH_POSE from the earlier earth() call.
        Vec3 rel = Vec3.ZERO.subtract(eye);
        float hx = (float) hit.x, hy = (float) hit.y, hz = (float) hit.z;
        // Angular radii, in radians from the impact point.
        double rc = 0.62 * (1 - Math.exp(-s / 16.0)); // crater
        double a1 = 2.2 * (1 - Math.exp(-s / 22.0)); // wave front
        double rd = 1.5 * (1 - Math.exp(-s / 34.0)); // dust blanket
        // The wave fades over 85 ticks; the white core fades as e^(−s/10).
        float ring = Mth.clamp(1 - s / 85f, 0, 1);
        float hot = (float) Math.exp(-s / 10.0);
        // Dark dust spreading over the clouds.
        Orb.paint(
                view,
                Qual.low() ? Orb.FAIR : Orb.FINE,
                rel.x,
                rel.y,
                rel.z,
                ER * 1.004,
                EARTH_POSE,
                Heavens.CLOUDS,
                false,
                (nx, ny, nz, o) -> {
                    // Angle between the painted point's direction and the impact direction;
                    // clamping keeps acos in its domain.
                    double ang = Math.acos(Mth.clamp(nx * hx + ny * hy + nz * hz, -1, 1));
                    // Full dust inside rd, with a soft edge max(0.05, 0.45·rd) wide. At rd=1.0 and
                    // ang=0.775, k=0.5 and the alpha is 0.205.
                    float k = (float) Mth.clamp((rd - ang) / Math.max(0.05, rd * 0.45), 0, 1);
                    o[0] = 0.16f;
                    o[1] = 0.11f;
                    o[2] = 0.08f;
                    o[3] = 0.82f * k * k;
                });
        // Glowing crater, rim, wave and hot core.
        Orb.paint(
                view,
                Qual.low() ? Orb.FAIR : Orb.FINE,
                rel.x,
                rel.y,
                rel.z,
                ER * 1.006,
                EARTH_POSE,
                Heavens.INNER,
                true,
                (nx, ny, nz, o) -> {
                    double ang = Math.acos(Mth.clamp(nx * hx + ny * hy + nz * hz, -1, 1));
                    // The crater fills the same way, with a softer edge of max(0.03, 0.35·rc).
                    float crater = (float) Mth.clamp((rc - ang) / Math.max(0.03, rc * 0.35), 0, 1);
                    // The rim is a Gaussian band 0.07 rad wide centred on rc. It fades in over the
                    // first 10 ticks.
                    float rim = (float) Math.exp(-Math.pow((ang - rc) / 0.07, 2))
                            * Mth.clamp(s / 10f, 0, 1);
                    // The wave band widens as it travels and fades with ring.
                    float wave = (float) Math.exp(-Math.pow((ang - a1) / (0.05 + 0.04 * a1), 2)) * ring;
                    // The white core widens as it cools while its strength drops with hot.
                    float white = (float) Math.exp(-Math.pow(ang / (0.12 + 0.3 * (1 - hot)), 2)) * hot;
                    o[0] = 1;
                    o[1] = 0.42f + 0.40f * white + 0.25f * wave;
                    o[2] = 0.12f + 0.60f * white + 0.15f * wave;
                    // The layers add together, and the sum is capped at full alpha.
                    o[3] = Math.min(1f, crater * 2.4f + rim * 1.5f + wave * 1.1f + white * 2.0f);
                });
        // An orange glow over the crater and the white-hot core.
        Vec3 at = hit.scale(ER * 1.01);
        // The crater glow grows with rc and fades in over 8 ticks. The two white-hot glows fade
        // with hot.
        glow(at, ER * (0.5 + rc * 1.6), new float[] {1, 0.5f, 0.15f, 0.45f * Mth.clamp(s / 8f, 0, 1)});
        glow(at, ER * (0.4 + 1.6 * (1 - hot)), new float[] {1, 0.97f, 0.9f, hot});
        glow(at, ER * 2.6, new float[] {1, 0.7f, 0.4f, 0.22f * hot});
    }

    /** Glowing ejecta thrown out from the impact point. */
    private static void ejecta(float tt, Vec3 hit, float s) {
        // Ejecta fly mainly along a fixed tangent mix, spread sideways by a Gaussian angle about
        // the axis n×along.
        Vec3 n = hit;
        Vec3[] ax = Kd.across(n);
        Vec3 along = ax[0].scale(0.85).add(ax[1].scale(0.50)).normalize();
        Vec3 side = n.cross(along).normalize();
        // The fixed seed gives the same particles every frame. Orbiting particles take one extra
        // draw for cap, so the draw pattern depends only on the index.
        java.util.Random r = new java.util.Random(77);
        int N = Qual.n(320);
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PTC);
        SkyFx.smooth(SkyFx.GLOW);
        KzGl.setShaderTexture(0, SkyFx.GLOW);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (int i = 0; i < N; i++) {
            double th = r.nextGaussian() * 0.9;
            Vec3 dir = along.scale(Math.cos(th)).add(side.scale(Math.sin(th)));

            // Every sixth particle stays aloft; the rest fly out and fall back.
            boolean orbit = i % 6 == 0;
            // Angular speed across the surface in radians per tick; orbiters move faster on
            // average.
            double vt = (orbit ? 0.02 : 0.006) + r.nextDouble() * (orbit ? 0.02 : 0.022); // rad/tick
            double vu = 0.008 + r.nextDouble() * 0.03; // height in radii/tick
            double delay = r.nextDouble() * 10;
            double sz0 = 0.03 + 0.07 * r.nextDouble() * r.nextDouble();
            double cap = orbit ? 0.18 + 0.35 * r.nextDouble() : 0;
            double ss = s - delay;
            if (ss <= 0) continue;
            // Falling height is vu·ss − 0.00032·ss². For vu=0.02 it peaks at 0.3125 radii after
            // 31.25 ticks and lands at 62.5 ticks.
            double h = orbit ? Math.min(vu * ss, cap) : vu * ss - 0.00032 * ss * ss;
            // Particles more than 0.01 radii below the surface are skipped.
            if (h < -0.01) continue;
            double ang = vt * ss;
            Vec3 p = n.scale(Math.cos(ang)).add(dir.scale(Math.sin(ang)))
                    .scale(ER * (1 + Math.max(0.004, h)));
            float heat = (float) Math.exp(-ss / (orbit ? 70 : 38));
            // Alpha fades in over 3 ticks and out as h goes negative (h=−0.005 gives 0.5), and
            // dims to 35% as the particle cools.
            float a = Mth.clamp((float) ss / 3f, 0, 1)
                    * (h < 0 ? Mth.clamp(1 + (float) h * 100f, 0, 1) : 1f)
                    * (0.35f + 0.65f * heat);
            // Orange, turning yellow while hot.
            float[] c = {1f, 0.35f + 0.6f * heat, 0.08f + 0.6f * heat * heat, a};
            double size = ER * sz0 * (0.6 + 0.8 * heat);
            Vec3 rel = p.subtract(eye);
            Vec3 dd = rel.normalize();
            Vec3[] q = Kd.across(dd);
            quad(b, rel, q[0].scale(size), q[1].scale(size), c);
            // A short trail behind the hot falling particles, from where they were 2.5 ticks ago.
            if (!orbit && heat > 0.2f) {
                double ang2 = vt * Math.max(0, ss - 2.5);
                double h2 = vu * Math.max(0, ss - 2.5) - 0.00032 * Math.pow(Math.max(0, ss - 2.5), 2);
                Vec3 p2 = n.scale(Math.cos(ang2)).add(dir.scale(Math.sin(ang2)))
                        .scale(ER * (1 + Math.max(0.004, h2)));
                Vec3 rel2 = p2.subtract(eye);
                quad(
                        b,
                        rel.add(rel2).scale(0.5),
                        q[0].scale(size * 1.8),
                        q[1].scale(size * 1.8),
                        new float[] {1f, 0.45f, 0.12f, a * 0.5f * heat});
                quad(b, rel2, q[0].scale(size * 1.3), q[1].scale(size * 1.3), new float[] {1f, 0.3f, 0.05f, a * 0.3f * heat});
            }
        }
        // One additive batch covers all particles and their trails.
        SkyFx.draw(b);
        KzGl.defaultBlendFunc();
    }

    /** The planet coming apart around its glowing core, with a debris ring. */
    private static void breaking(float tt, float t) {
        // Same sun direction as moonFall, at 150 units.
        Vec3 sp = new Vec3(-0.6, 0.35, 0.72).normalize().scale(150);
        float k = Kd.smooth(t / 110f); // how far apart the pieces have drifted
        // The break pieces separate as k grows; earth() reads br.apart to drop the seas and fade
        // the clouds.
        Orb.Break br = new Orb.Break(0.04f + 0.42f * k, 0.5f);
        br.glow = 1f;
        CORE_POSE.set(tt * 0.004f, 0.2f, 0f);
        // Core brightness starts at 0.4 and reaches full at k=0.6.
        float core = Mth.clamp(0.4f + k, 0, 1);
        glow(Vec3.ZERO, ER * 2.4, new float[] {1f, 0.45f, 0.1f, 0.5f * core});
        // The core is solid (mode 3) and drawn before the shell, so the broken pieces are
        // depth-tested against it.
        body(Vec3.ZERO, ER * 0.57, CORE_POSE, Heavens.world(5), 3, Vec3.ZERO, 0f, new float[] {1, 0.8f, 0.6f, 1f}, null, Orb.FAIR);
        // Cracks are fixed at 0.9, which puts the seam edge at its 1.4 cap. City lights fade as k
        // grows.
        earth(tt, sp, (float) (tt * 0.0015), 0.3f * (1 - k), 0.9f, br);
        debris(tt, t);
        // This glow is drawn last, over the shell and the debris.
        glow(Vec3.ZERO, ER * 1.4, new float[] {1f, 0.6f, 0.3f, 0.25f * core});
    }

    /** Scenes on the Earth around the site, one per phase. */
    private static void site(float tt, float t, int sc) {
        // Fixed sun direction for the phase scenes, at 150 units.
        Vec3 sp = new Vec3(0.35, 0.45, 0.82).normalize().scale(150);
        float spin = (float) (tt * 0.0015);
        Vec3 at = onEarth(SITE, 0.005);
        int c = Phase.COLOR[Phase.idx(Mth.clamp(sc, 1, 11))];

        // In phase 3 the city lights go down.
        float lights = sc == 3 ? Mth.clamp(1 - (t - 160) / 30f, 0.15f, 1f) : 1f;
        earth(tt, sp, spin, lights, 0f, null);

        // Time since the phase's effect starts.
        float tl = switch (sc) {
            case 1 -> t;
            case 2 -> t - 152;
            case 3 -> t - 152;
            case 4 -> t - 58;
            case 5 -> t - 122;
            default -> t - 102;
        };

        switch (sc) {
            case 1 -> { // A fiery trail falling onto the site.
                // k runs 0 to 1 over 40 ticks, and k² makes the fall speed up.
                float k = Mth.clamp(tl / 40f, 0, 1);
                // The trail starts 4.5 radii out, above and beside the site.
                Vec3 from = SITE.add(new Vec3(-0.30, 0.9, 0.5)).normalize().scale(ER * 4.5);
                Vec3 p = from.lerp(at, k * k);
                Vec3[] tr = new Vec3[12];
                for (int i = 0; i < 12; i++)
                    tr[i] = from.lerp(at, Math.max(0, k * k - i * 0.035));
                line(
                        tr,
                        0.5,
                        0.05,
                        new float[] {1f, 0.85f, 0.6f, 0.9f},
                        new float[] {1f, 0.35f, 0.05f, 0f});
                line(tr, 2.0, 0.2, new float[] {1f, 0.45f, 0.1f, 0.4f}, new float[] {1f, 0.2f, 0f, 0f});
                glow(p, ER * 0.18, new float[] {1f, 0.9f, 0.7f, 1f});
                glow(p, ER * (0.5 + k), new float[] {1f, 0.45f, 0.1f, 0.5f * k});
            }
            case 2 -> { // Two rings spreading from the site and a rising column of glows.
                glow(at, ER * 0.5, Kd.rgb(c, 0.7f));
                // Ring radii ease toward 0.20 and 0.32 rad. The second ring is ER·0.09=0.9 units
                // half-width.
                groundRing(at, 0.20 * (1 - Math.exp(-tl / 10.0)), 0.5, new float[] {0.8f, 0.6f, 0.4f, 0.6f}, 0.010);
                groundRing(at, 0.32 * (1 - Math.exp(-tl / 14.0)), ER * 0.09, new float[] {0.6f, 0.45f, 0.3f, 0.35f}, 0.015);
                // up rises over 30 ticks. Nine glows stack to 0.106 radii, getting wider and
                // fainter higher up.
                float up = Mth.clamp(tl / 30f, 0, 1);
                for (int i = 0; i < 9; i++) {
                    double h = (0.01 + 0.012 * i) * up;
                    float k = 1 - i / 9f;
                    glow(
                            onEarth(SITE, h),
                            ER * (0.04 + 0.022 * i) * (0.4 + 0.6 * up),
                            new float[] {0.95f, 0.72f, 0.5f, 0.45f * k * up});
                }
            }
            case 3 -> { // Flickering fires spreading out around the site.
                // The fixed seed keeps the fires in place. All draws come before the reach check,
                // so fires only appear as reach grows and never move.
                Random r = new Random(31);
                Vec3 n = SITE.normalize();
                Vec3[] ax = Kd.across(n);
                // max(0, tl) keeps reach at zero before the effect starts.
                double reach = 0.5 * (1 - Math.exp(-Math.max(0, tl) / 22.0));
                for (int i = 0; i < 70; i++) {
                    // The square root spreads fires evenly over the cap area within 0.5 rad,
                    // rather than crowding the centre.
                    double ang = Math.sqrt(r.nextDouble()) * 0.5, th = r.nextDouble() * Math.PI * 2;
                    double fs = 0.05 + 0.06 * r.nextDouble();
                    if (ang > reach) continue;
                    Vec3 d = n.scale(Math.cos(ang))
                            .add(ax[0].scale(Math.cos(th) * Math.sin(ang)))
                            .add(ax[1].scale(Math.sin(th) * Math.sin(ang)));
                    float fl = 0.6f + 0.4f * Mth.sin(tt * 0.5f + i);
                    glow(onEarth(d, 0.004), ER * fs, new float[] {1, 0.5f + 0.2f * fl, 0.15f, 0.8f * fl});
                }
                groundRing(at, reach, 0.4, new float[] {1f, 0.6f, 0.2f, 0.7f}, 0.006);
                glow(at, ER * 0.6, new float[] {1f, 0.4f, 0.1f, 0.6f});
            }
            case 4 -> { // A dark haze with random flashes and a crack over the site.
                // The seed changes every 3 tt units, so the flashes jump to new spots at that
                // rate. Each of the six shows with a one-in-three chance.
                Random r = new Random((long) (tt / 3));
                Vec3 n = SITE.normalize();
                Vec3[] ax = Kd.across(n);
                glow(at, ER * 0.9, new float[] {0.15f, 0.15f, 0.25f, 0.5f});
                for (int i = 0; i < 6; i++) {
                    double ang = r.nextDouble() * 0.28, th = r.nextDouble() * Math.PI * 2;
                    Vec3 d = n.scale(Math.cos(ang))
                            .add(ax[0].scale(Math.cos(th) * Math.sin(ang)))
                            .add(ax[1].scale(Math.sin(th) * Math.sin(ang)));
                    if (r.nextInt(3) == 0)
                        glow(
                                onEarth(d, 0.015),
                                ER * (0.15 + 0.2 * r.nextDouble()),
                                new float[] {0.85f, 0.9f, 1f, 0.8f});
                }
                Vec3[] cr = new Vec3[9]; // the crack above the site
                for (int i = 0; i < 9; i++) {
                    // The crack spans ±0.3 along ax[0] and opens over 20 ticks. A small sine
                    // wobble along ax[1] gives it a jagged line.
                    double u = (i - 4) / 4.0 * 0.3 * Mth.clamp(tl / 20f, 0, 1);
                    Vec3 d = n.add(ax[0].scale(u)).add(ax[1].scale(Math.sin(i * 1.7) * 0.02));
                    cr[i] = onEarth(d, 0.03);
                }
                line(cr, 0.25, 0.25, new float[] {1f, 0.3f, 0.5f, 0.9f}, new float[] {0.8f, 0.2f, 1f, 0.9f});
                line(cr, ER * 0.09, ER * 0.09, new float[] {0.8f, 0.1f, 0.4f, 0.3f}, new float[] {0.5f, 0.1f, 0.8f, 0.3f});
            }
            case 5 -> { // A red ring spreading out from the site.
                // The ring eases toward 0.6 rad. A wider, dimmer ring follows just inside it.
                double reach = 0.6 * (1 - Math.exp(-Math.max(0, tl) / 16.0));
                groundRing(at, reach, 0.6, new float[] {1f, 0.25f, 0.05f, 0.8f}, 0.008);
                groundRing(at, reach * 0.94, 1.6, new float[] {0.9f, 0.1f, 0.02f, 0.35f}, 0.006);
                glow(at, ER * (0.3 + reach * 1.4), new float[] {0.9f, 0.15f, 0.03f, 0.45f});
            }
            default -> { // Jittering lines running out from the site.
                // The seed changes every 2 tt units, so the branches re-jitter at that rate.
                Random r = new Random((long) (tt / 2));
                Vec3 n = SITE.normalize();
                Vec3[] ax = Kd.across(n);
                // Reach grows over 30 ticks from a floor of 0.07 rad to 0.7.
                double reach = 0.7 * Mth.clamp(tl / 30f, 0.1f, 1f);
                for (int b = 0; b < 7; b++) {
                    // Seven branches spaced about 0.9 rad apart, each with up to 0.4 rad of random
                    // offset.
                    double th = b * 0.9 + r.nextDouble() * 0.4;
                    Vec3[] pts = new Vec3[10];
                    for (int i = 0; i < 10; i++) {
                        double ang = reach * i / 9.0;
                        double jt = th + (r.nextDouble() - 0.5) * 0.25;
                        Vec3 d = n.scale(Math.cos(ang))
                                .add(ax[0].scale(Math.cos(jt) * Math.sin(ang)))
                                .add(ax[1].scale(Math.sin(jt) * Math.sin(ang)));
                        pts[i] = onEarth(d, 0.02);
                    }
                    line(
                            pts,
                            0.15,
                            0.05,
                            new float[] {1f, 0.95f, 0.75f, 0.95f},
                            new float[] {1f, 0.85f, 0.4f, 0.5f});
                    line(pts, 0.6, 0.2, new float[] {1f, 0.8f, 0.3f, 0.3f}, new float[] {1f, 0.7f, 0.2f, 0.1f});
                }
                glow(at, ER * 0.7, new float[] {1f, 0.85f, 0.4f, 0.6f});
            }
        }
        // The marker is drawn last, tinted with this scene's phase colour.
        him(tt, sc, 1f);
    }

    /** Galaxy plates moving from scattered far positions to a ring around {@code k} as {@code g}
        goes from 0 to 1, drawn without depth test. */
    private static void galaxies(float tt, float g, Vec3 k) {
        // The depth test is restored in finally, even if drawing fails.
        KzGl.disableDepthTest();
        // galaxies0 runs inside try so the depth test is turned back on even if it throws.
        try {
            galaxies0(tt, g, k);
        } finally {
            KzGl.enableDepthTest();
        }
    }

    private static void galaxies0(float tt, float g, Vec3 k) {
        // c is the view direction toward k; the plates gather on a ring around it.
        Vec3 c = k.subtract(eye).normalize();
        Vec3[] ax = Kd.across(c);
        for (int i = 0; i < 9; i++) {
            // Per-plate hashes are fixed by index, so each plate keeps its far spot and timing.
            float h0 = Aura.hash(i, 91), h1 = Aura.hash(i, 92), h2 = Aura.hash(i, 93);
            // Subtracting h2·0.3 staggers when each plate starts to move.
            float gi = Kd.smooth(g * 1.3f - h2 * 0.3f);
            Vec3 far = new Vec3(Math.cos(h0 * 6.28), (h1 - 0.5) * 1.2, Math.sin(h0 * 6.28)).normalize();
            // The ring offset from c is 20°, 32° or 44° by index, plus up to 6°·h1.
            double off = Math.toRadians(20 + (i % 3) * 12 + 6 * h1);
            // Plates are spaced 40° apart, drift slowly with tt, and swirl by up to 1.2 rad as
            // they gather, in alternating directions.
            double az = i * (Math.PI * 2 / 9) + tt * 0.0012 + gi * 1.2 * (i % 2 == 0 ? 1 : -1);
            Vec3 near = c.scale(Math.cos(off))
                    .add(ax[0].scale(Math.sin(off) * Math.cos(az)))
                    .add(ax[1].scale(Math.sin(off) * Math.sin(az)));
            Vec3 d = far.lerp(near, gi).normalize();
            // Plates grow as they gather.
            float deg = Mth.lerp(gi, 3.5f + 2.5f * h2, 17 + (i % 3) * 6);
            if (Prof.off(1024)) continue;
            SkyFx.sky(view, SkyFx.galaxy(i), d, deg, (float) (tt * 0.004 * (i % 2 == 0 ? 1 : -1) + i),
                    1f, 1f, 1f, Mth.lerp(gi, 0.85f, 0.6f), true);
        }
        // A faint haze around the centre.
        if (g > 0.01f && !Prof.off(2048))
            SkyFx.sky(view, SkyFx.HAZE, c, 55f, 0f, 0.6f, 0.7f, 1f, 0.22f * g, true);
    }

    /** A textured additive camera-facing board, turned by {@code rot}. */
    static void board(Identifier tex, Vec3 at, double size, float rot, float[] c) {
        // Skips near-transparent colours, as glow does.
        if (c[3] <= 0.003f) return;
        Vec3 rel = at.subtract(eye);
        Vec3 d = rel.normalize();
        Vec3 up0 = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u0 = d.cross(up0).normalize(), v0 = d.cross(u0).normalize();
        double cr = Math.cos(rot), sr = Math.sin(rot);
        // Rotating u0 and v0 together by rot keeps both at length size. At rot=π/2, u becomes
        // v0·size and v becomes −u0·size.
        Vec3 u = u0.scale(cr).add(v0.scale(sr)).scale(size);
        Vec3 v = v0.scale(cr).subtract(u0.scale(sr)).scale(size);
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PTC);
        SkyFx.smooth(tex);
        KzGl.setShaderTexture(0, tex);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        quad(b, rel, u, v, c);
        SkyFx.draw(b);
    }

    /** The glowing core inside the Earth shell, a distant sun, and the events around point {@code k}. */
    private static void ruin(float tt, float t, int sc) {
        // Fixed focus point at (18, 4.5, 7) units. Scene 11 gathers the galaxies over 56 ticks
        // from t=100; scene 12 scatters them over 46 ticks from t=192.
        Vec3 k = new Vec3(1.8, 0.45, 0.7).scale(ER);
        if (sc == 11) galaxies(tt, Kd.smooth((t - 100f) / 56f), k);
        else if (sc == 12) galaxies(tt, 1f - Kd.smooth((t - 192f) / 46f), k);
        // A distant sun 400 units out, shown only as a glow.
        Vec3 sp = new Vec3(-0.55, 0.42, -0.72).normalize().scale(400);
        CORE_POSE.set(tt * 0.004f, 0.2f, 0f);
        glow(Vec3.ZERO, ER * 2.0, new float[] {1f, 0.45f, 0.1f, 0.4f});
        // The solid core (mode 3) writes depth before the shell mesh is drawn around it.
        body(Vec3.ZERO, ER * 0.57, CORE_POSE, Heavens.world(5), 3, Vec3.ZERO, 0f, new float[] {1, 0.8f, 0.6f, 1f}, null, Orb.FAIR);
        {
            Vec3 er = Vec3.ZERO.subtract(eye);
            // The matrix moves unit-radius model coordinates to Earth's eye-relative centre and
            // scales them by ER.
            SkyFx.earthVB(new Matrix4f(view).translate((float) er.x, (float) er.y, (float) er.z).scale(ER));
        }
        glow(sp, ER * 2.5, new float[] {1f, 0.85f, 0.6f, 0.5f});
        switch (sc) {
            case 9 -> { // Spinning rings around a black disc next to k.
                // g grows over 30 ticks from t=92, and the core radius reaches 1.8 units.
                float g = Kd.smooth((t - 92f) / 30f);
                double core = ER * 0.18 * g;
                Vec3 h = k.add(new Vec3(0.25, 0.1, 0.1).scale(ER));
                Vec3[] ax = Kd.across(new Vec3(0.15, 1, 0.1));
                int n = 64;
                for (int ring = 0; ring < 3; ring++) {
                    Vec3[] pts = new Vec3[n + 1];
                    // Ring radii are 1.7, 2.6 and 3.5 times the core. Outer rings turn more
                    // slowly, since the speed is divided by ring+1.
                    double rr = core * (1.7 + ring * 0.9);
                    for (int i = 0; i <= n; i++) {
                        double a = i * Math.PI * 2 / n + tt * 0.05 / (ring + 1);
                        pts[i] = h.add(ax[0].scale(Math.cos(a) * rr)).add(ax[1].scale(Math.sin(a) * rr));
                    }
                    float[] c = ring == 0
                            ? new float[] {1f, 0.9f, 0.75f, 0.8f * g}
                            : new float[] {1f, 0.5f, 0.15f, (0.5f - ring * 0.12f) * g};
                    line(pts, core * (0.5 + 0.4 * ring), core * (0.5 + 0.4 * ring), c, c);
                }
                // The black disc, drawn with normal blending so it darkens what lies behind.
                KzGl.enableBlend();
                KzGl.defaultBlendFunc();
                KzGl.setShader(KzGl.Sh.PTC);
                SkyFx.smooth(SkyFx.GLOW);
                KzGl.setShaderTexture(0, SkyFx.GLOW);
                Vec3 rel = h.subtract(eye);
                Vec3 d = rel.normalize();
                Vec3[] cx = Kd.across(d);
                BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                quad(b, rel, cx[0].scale(core * 2.0), cx[1].scale(core * 2.0), new float[] {0f, 0f, 0f, g});
                quad(b, rel, cx[0].scale(core * 1.6), cx[1].scale(core * 1.6), new float[] {0f, 0f, 0f, g});
                SkyFx.draw(b);
                // A bright rim facing the camera.
                Vec3[] ring = new Vec3[n + 1];
                for (int i = 0; i <= n; i++) {
                    double a = i * Math.PI * 2 / n;
                    ring[i] = h.add(cx[0].scale(Math.cos(a) * core * 1.1)).add(cx[1].scale(Math.sin(a) * core * 1.1));
                }
                line(ring, core * 0.12, core * 0.12, new float[] {1f, 0.95f, 0.85f, 0.95f * g}, new float[] {1f, 0.95f, 0.85f, 0.95f * g});
                glow(k, 0.5, new float[] {0.8f, 0.6f, 1f, 1f});
            }
            case 10 -> { // Two turning beams through k, pulsing every 16 ticks.
                // pw fades the beams in over 14 ticks from t=152. Each beam reaches 60·ER=600
                // units from k and widens from 0.3 to 5.
                float pw = Kd.smooth((t - 152f) / 14f);
                double ang = tt * 0.09;
                Vec3 axis = new Vec3(Math.cos(ang) * 0.9, 0.45, Math.sin(ang) * 0.9).normalize();
                for (int sg = -1; sg <= 1; sg += 2) {
                    Vec3 z = k.add(axis.scale(sg * 60 * ER));
                    line(new Vec3[] {k, k.lerp(z, 0.05), k.lerp(z, 0.3), z}, 0.3, 5.0,
                            new float[] {0.9f, 0.98f, 1f, 0.95f * pw}, new float[] {0.5f, 0.85f, 1f, 0f});
                    line(new Vec3[] {k, k.lerp(z, 0.3), z}, 1.0, 14.0,
                            new float[] {0.4f, 0.85f, 1f, 0.3f * pw}, new float[] {0.3f, 0.6f, 1f, 0f});
                }
                // tt%16/16 is a 16-tick sawtooth, and exp(−5x) turns it into a pulse that drops
                // from 1 to about 0.007 before the next beat.
                float beat = (float) Math.exp(-(tt % 16f / 16f) * 5f);
                glow(k, ER * (0.3 + 0.4 * beat), new float[] {0.6f, 0.9f, 1f, 0.8f});
                glow(k, 0.8, new float[] {1f, 1f, 1f, 1f});
                glow(Vec3.ZERO, ER * 1.6, new float[] {0.5f, 0.85f, 1f, 0.18f * beat});
            }
            case 12 -> { // The light at k fading out.
                // lt falls from 1 to 0 over the 40 ticks after t=192. The small point keeps at
                // least 0.15 alpha.
                float lt = Math.max(0f, 1f - (t - 192f) / 40f);
                glow(k, ER * (0.1 + 0.6 * lt), new float[] {0.75f, 0.95f, 1f, 0.7f * lt});
                // A small point stays lit.
                glow(k, 0.5 * (0.3f + lt), new float[] {1f, 1f, 1f, Math.max(0.15f, lt)});
            }
            default -> { // The glow at k growing.
                // The same timing as the galaxy gathering in scene 11: the glow grows from t=100
                // over 56 ticks.
                float g = Kd.smooth((t - 100f) / 56f);
                glow(k, ER * (0.2 + 0.3 * g), new float[] {0.75f, 0.95f, 1f, 0.6f});
                glow(k, 0.6, new float[] {1f, 1f, 1f, 1f});
            }
        }
    }
}
