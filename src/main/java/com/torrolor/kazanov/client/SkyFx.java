/*
 * Draws the client sky for two dimensions and holds a set of eased knob values that trail the last
 * sky message from the server. set stores that message as the target, copies the phase, world mask
 * and position at once, and zeroes everything when the phase is 0. afterSky and Ruin.sky0 call
 * ease, which moves each knob part of the way toward its target, and the drawing methods read the
 * knobs. The Echo path runs afterSky or lateSky into echoSky, which layers tint domes, rift,
 * shatter, bodies and the big moon. The Ruin path runs the Ruin skybox into sky0, which layers
 * base dome, stars, nebulae, galaxies, void, earth, moon, worlds and tear. The helpers domeWith,
 * sky and skyStrip share GL state through KzGl and hand finished buffers to draw.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.fight.Scenes;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Client sky effects for the Echo and Ruin dimensions. Each effect eases toward the
 * state last sent by the server (SkyMsg), so changes grow in instead of snapping.
 */
public final class SkyFx {
    /**
     * No instances are made; all state and methods are static.
     */
    private SkyFx() {}

    /**
     * Texture identifiers built through AosoKazanov.id; sky binds one of these before drawing its
     * quad.
     */
    static final Identifier MOON = AosoKazanov.id("textures/sky/moon.png");
    static final Identifier EARTH = AosoKazanov.id("textures/sky/earth.png");
    static final Identifier LAVA = AosoKazanov.id("textures/fx/lava.png");
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier CRACK = AosoKazanov.id("textures/fx/crack.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier HAZE = AosoKazanov.id("textures/sky/haze.png");

    /**
     * The index wraps with Java's remainder, so galaxy(5) names galaxy_1 and planet(7) names
     * planet_1; a negative index keeps its sign, so galaxy(-1) names galaxy_-1.
     */
    static Identifier galaxy(int i) { return AosoKazanov.id("textures/sky/galaxy_" + (i % 4) + ".png"); }
    static Identifier nebula(int i) { return AosoKazanov.id("textures/sky/nebula_" + (i % 3) + ".png"); }
    static Identifier planet(int i) { return AosoKazanov.id("textures/sky/planet_" + (i % 6) + ".png"); }

    /** Near-zenith direction the galaxies gather around. */
    static final Vec3 CROWN = new Vec3(0.12, 1.0, 0.08).normalize();

    /**
     * Target sky state from the server; the eased floats chase its fields. It starts as CLEAR, so
     * active() is false until a message with phase above 0 arrives.
     */
    private static KzNet.SkyMsg want = KzNet.SkyMsg.CLEAR;
    /**
     * Eased knobs. Each one moves toward the matching field of want in ease, and the drawing code
     * reads these instead of want. The exceptions are the rift and shatter calls, which also get
     * the raw target.
     */
    private static float crack, red, moon, eclipse, earth, galaxies, split;
    /**
     * worlds is a bit mask: bit i set means world i is whole in theWorlds. phase is copied
     * straight from the message and is not eased.
     */
    private static int worlds, phase;
    /**
     * Position sent with the sky state; worldGalaxies centres its ring three blocks above it.
     */
    private static Vec3 kpos = Vec3.ZERO;
    /**
     * Game tick at which each of the 12 worlds broke; 0 is the no-break marker that theWorlds
     * turns into 1e9.
     */
    private static final long[] BROKE = new long[12];
    private static final Set<Identifier> SMOOTHED = new HashSet<>();
    private static final int NGAL = 8;

    /**
     * Single skybox instance; lateSky calls its sky0 directly for the Ruin.
     */
    private static final Ruin RUIN = new Ruin();

    /**
     * Stores the message as the new target. The eased floats are not touched here unless the phase
     * is 0, so a new non-zero target grows in over later frames.
     */
    public static void set(KzNet.SkyMsg m) {
        want = m;
        // Qual.warmUp runs on every message whose phase is above 0, not only on the first one.
        if (m.phase() > 0) Qual.warmUp();
        worlds = m.worlds();
        phase = m.phase();
        // kpos is replaced only while a phase runs, so a clear keeps the last position.
        if (m.phase() > 0) kpos = new Vec3(m.kx(), m.ky(), m.kz());
        // outside any phase, clear instantly
        if (m == KzNet.SkyMsg.CLEAR || m.phase() == 0) {
            // These are the eased values. Zeroing them stops a leftover effect from fading out
            // after the phase ends. BROKE is reset too, so every world starts unbroken again.
            crack = red = moon = eclipse = earth = galaxies = split = 0;
            java.util.Arrays.fill(BROKE, 0L);
            // Rift and Shatter are reset at the same point as the knobs, so all of them start
            // fresh when the next phase begins.
            Rift.reset();
            Shatter.reset();
        }
    }

    /**
     * Same as receiving CLEAR from the server: the phase-0 branch in set zeroes every knob and
     * every break time.
     */
    public static void clear() {
        set(KzNet.SkyMsg.CLEAR);
    }

    /**
     * Reads the target phase, not an eased value, so it turns false on the same call that clears
     * the sky.
     */
    public static boolean active() {
        return want.phase() > 0;
    }

    /**
     * Both pass the target values through with no easing.
     */
    public static float wheel() { return want.wheel(); }
    public static float shatter() { return want.shatter(); }

    /**
     * Eased eclipse and red for other client classes.
     */
    static float eclipseK() { return eclipse; }
    static float redK() { return red; }

    /** Records the tick at which world {@code i} broke, starting its burst. */
    public static void breakWorld(int i) {
        // An index outside 0..11, or a missing level, leaves BROKE unchanged.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != null && i >= 0 && i < 12) BROKE[i] = mc.level.getGameTime();
    }

    /**
     * An exponential approach: each call closes a fraction k of the gap to the target. At k =
     * 0.05, twenty calls leave 0.95^20 ≈ 0.36 of the gap, so about 64% is closed. Moon uses 1.5k
     * and split uses 2k; with 2k, twenty calls close 1 - 0.9^20 ≈ 88%. The step is per call, not
     * per second, so the speed follows the frame rate.
     */
    private static void ease(float k) {
        crack = Mth.lerp(k, crack, want.crack());
        red = Mth.lerp(k, red, want.red());
        moon = Mth.lerp(k * 1.5f, moon, want.moon());
        eclipse = Mth.lerp(k, eclipse, want.eclipse());
        earth = Mth.lerp(k, earth, want.earth());
        galaxies = Mth.lerp(k, galaxies, want.galaxies());
        split = Mth.lerp(k * 2f, split, want.split());
    }

    /** Direction to the big moon; past 0.72 it sinks toward just below the horizon. */
    public static Vec3 moonDir() {
        // asin of the y component gives the elevation only if Scenes.MOON_DIR is a unit vector.
        double el0 = Math.asin(Scenes.MOON_DIR.y);
        double az = Math.atan2(Scenes.MOON_DIR.z, Scenes.MOON_DIR.x);
        double el = el0;
        if (moon > 0.72f) {
            // Maps moon 0.72..1.25 to k 0..1. For example, moon 0.985 gives k 0.5, so the
            // elevation sits halfway between its rest value and 3 degrees below the horizon. The
            // azimuth never changes.
            double k = Mth.clamp((moon - 0.72f) / 0.53f, 0f, 1f); // 0.72..1.25
            el = Mth.lerp(k, el0, Math.toRadians(-3));
        }
        // Rebuilds a unit vector from the eased elevation and the fixed azimuth.
        return new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
    }

    /** Big-moon angular size in degrees, growing with the moon knob. */
    static float moonDeg() {
        // Quadratic growth up to 1, then linear growth. For example, moon 0.5 gives 4 + 66·0.25 =
        // 20.5 degrees, 1 gives 70 on both branches, and 1.2 gives 114. sky caps its half-size at
        // 86 degrees, and theMoon passes at most 84 to entry.
        return moon <= 1f ? 4f + 66f * moon * moon : 70f + (moon - 1f) * 220f;
    }

    /** True in the Echo dimension. */
    static boolean inEcho() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Compares the dimension key by reference.
        return mc.level != null && mc.level.dimension() == com.torrolor.kazanov.KzReg.ECHO;
    }

    /** True in the Ruin dimension. */
    static boolean inRuin() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == com.torrolor.kazanov.KzReg.RUIN;
    }

    /** Eases the sky state and draws the Echo sky, unless a shader pack is in use. */
    public static void afterSky(Matrix4fc view, float pt) {
        // The timer is closed in finally, so every early return is still recorded.
        long t0 = Prof.t();
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.level == null) return;
            ease(0.05f);
            if (IrisLink.packInUse()) return; // shader packs own the sky effects
            // Nothing is drawn outside the Echo, while no phase is active, while SpaceView is on,
            // or when Prof.off(128) is true.
            if (!inEcho() || !active() || SpaceView.on() || Prof.off(128)) return;
            // Copies the read-only Matrix4fc into the mutable Matrix4f the vertex helpers take.
            Matrix4f m = new Matrix4f(view);
            // Fractional tick time, so animations move between ticks.
            float tt = mc.level.getGameTime() + pt;
            // Depth writes stay off so the sky layers at radius 100 never hide terrain drawn
            // later. Culling is off so the inward-facing dome and billboard quads draw whatever
            // their winding.
            KzGl.depthMask(false);
            KzGl.disableCull();
            echoSky(m, tt, pt);
            KzGl.enableCull();
            KzGl.depthMask(true);
            // Leaves the standard blend in place for whatever renders next.
            KzGl.defaultBlendFunc();
        } finally { Prof.client("echoSky", t0); }
    }

    /** Late sky pass: the Echo sky, or the Ruin skybox. */
    public static void lateSky(Matrix4fc view, float pt) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;
        if (SpaceView.on()) return; // the travel owns the sky; nothing else draws
        long t0 = Prof.t();
        try {
            float tt = mc.level.getGameTime() + pt;
            if (inEcho() && active() && !Prof.off(128)) {
                Matrix4f m = new Matrix4f(view);
                KzGl.depthMask(false);
                KzGl.disableCull();
                echoSky(m, tt, pt);
                KzGl.enableCull();
                KzGl.depthMask(true);
                KzGl.defaultBlendFunc();
            } else if (inRuin()) {
                // Game time is cast to int as the tick count; sky0 uses it for the phase-10 pulse.
                RUIN.sky0((int) mc.level.getGameTime(), pt, view);
            }
        } finally { Prof.client("lateSky", t0); }
    }

    /** In the Ruin, a world-space galaxy ring while the galaxies gather. */
    public static void afterLevel(float pt) {
        // Skipped once the eased galaxies value falls to 0.01; worldGalaxies itself draws only
        // above 0.3.
        if (!inRuin() || galaxies <= 0.01f || SpaceView.on()) return;
        worldGalaxies();
    }

    /** The Echo sky: tint domes, the rift, the shatter, the heavenly bodies and the big moon. */
    private static void echoSky(Matrix4f m, float tt, float pt) {
        // Each layer is skipped below a small threshold, so a finished fade costs no draw.
        if (red > 0.01f) {
            // red wash over the sky, tinted per phase
            float[] tint = phase == 4 ? new float[]{0.16f, 0.16f, 0.22f}
                    : phase == 5 ? new float[]{0.22f, 0f, 0.02f}
                    : phase == 7 || phase == 8 ? new float[]{0.35f, 0.08f, 0.02f}
                    : new float[]{0.55f, 0.06f, 0.02f};
            // At full red the wash is 62% opaque; domeWith weakens it to 70% of that below the
            // horizon.
            dome(m, tint, red * 0.62f);
        }
        if (eclipse > 0.01f) {
            // the eclipse darkens the sky
            dome(m, new float[]{0.01f, 0.01f, 0.03f}, eclipse * 0.7f);
        }
        // Runs when either the target or the eased crack is above 0.01. The rift therefore starts
        // on the first frame the server asks for it, while the violet dome follows the eased
        // value. Rift.draw gets the raw target crack.
        if (want.crack() > 0.01f || crack > 0.01f) {
            // deep violet behind the rift
            dome(m, new float[]{0.03f, 0f, 0.04f}, 0.3f * Mth.clamp(crack, 0f, 1f));
            long r0 = Prof.t();
            Rift.draw(m, tt, want.crack(), phase);
            Prof.client("rift", r0);
        }
        // Shatter.draw runs every frame, with 0 when the target is off; only the non-zero call is
        // timed.
        if (want.shatter() > 0.001f) {
            long s0 = Prof.t();
            Shatter.draw(m, tt, want.shatter(), phase);
            Prof.client("shatter", s0);
        } else Shatter.draw(m, tt, 0f, phase);

        Heavens.bodies(m, tt, pt);

        // Starts at 0.8, the same point where moonBurn starts to rise from 0.
        if (moon > 0.8f) theMoon(m, tt, pt);
    }

    /**
     * Additive variant of the tint dome for other classes in the package.
     */
    static void domeAdd(Matrix4f m, float[] c, float a) { domeWith(m, c, a, true); }

    private static void dome(Matrix4f m, float[] c, float a) { domeWith(m, c, a, false); }

    /** A tinted sky dome; {@code add} draws it additively instead of blending over. */
    private static void domeWith(Matrix4f m, float[] c, float a, boolean add) {
        KzGl.enableBlend();
        if (add) KzGl.blendAdd(); else KzGl.defaultBlendFunc();
        KzGl.setShader(KzGl.Sh.PC);
        com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int seg = 24;
        // latitude bands of the dome
        float[] ys = {-1f, -0.2f, 0f, 0.25f, 0.6f, 1f};
        for (int j = 0; j < ys.length - 1; j++) {
            float y0 = ys[j], y1 = ys[j + 1];
            // The max guards against a slightly negative value from float rounding before the
            // square root.
            float r0 = (float) Math.sqrt(Math.max(0f, 1 - y0 * y0));
            float r1 = (float) Math.sqrt(Math.max(0f, 1 - y1 * y1));
            // below the horizon the tint is weaker
            float a0 = a * (y0 < 0 ? 0.7f : 1f);
            float a1 = a * (y1 < 0 ? 0.7f : 1f);
            for (int i = 0; i < seg; i++) {
                // 6.2831855f is 2π as a float.
                float t0 = i * 6.2831855f / seg, t1 = (i + 1) * 6.2831855f / seg;
                b.addVertex(m, Mth.cos(t0) * r0 * 100f, y0 * 100f, Mth.sin(t0) * r0 * 100f).setColor(c[0], c[1], c[2], a0);
                b.addVertex(m, Mth.cos(t1) * r0 * 100f, y0 * 100f, Mth.sin(t1) * r0 * 100f).setColor(c[0], c[1], c[2], a0);
                b.addVertex(m, Mth.cos(t1) * r1 * 100f, y1 * 100f, Mth.sin(t1) * r1 * 100f).setColor(c[0], c[1], c[2], a1);
                b.addVertex(m, Mth.cos(t0) * r1 * 100f, y1 * 100f, Mth.sin(t0) * r1 * 100f).setColor(c[0], c[1], c[2], a1);
            }
        }
        draw(b);
        // Puts the standard blend back, since an additive dome switched it.
        KzGl.defaultBlendFunc();
    }

    /** Builds the buffer and draws it immediately. */
    static void draw(com.mojang.blaze3d.vertex.BufferBuilder b) {
        // build() yields null when no vertex was added, and that pass then draws nothing.
        MeshData mesh = b.build();
        if (mesh != null) { if (Prof.ON) Prof.count("imv", mesh.drawState().vertexCount()); KzGl.draw(mesh); }
    }

    /** A quad strip from {@code a} to {@code c}, {@code w} wide, colored from ca to cb. */
    static void skyStrip(com.mojang.blaze3d.vertex.BufferBuilder b, Matrix4f m, Vec3 a, Vec3 c, double w, float[] ca, float[] cb) {
        Vec3 d = c.subtract(a);
        Vec3 side = d.cross(a).normalize().scale(w);
        b.addVertex(m, (float) (a.x + side.x), (float) (a.y + side.y), (float) (a.z + side.z)).setColor(ca[0], ca[1], ca[2], ca[3]);
        b.addVertex(m, (float) (a.x - side.x), (float) (a.y - side.y), (float) (a.z - side.z)).setColor(ca[0], ca[1], ca[2], ca[3]);
        b.addVertex(m, (float) (c.x - side.x), (float) (c.y - side.y), (float) (c.z - side.z)).setColor(cb[0], cb[1], cb[2], cb[3]);
        b.addVertex(m, (float) (c.x + side.x), (float) (c.y + side.y), (float) (c.z + side.z)).setColor(cb[0], cb[1], cb[2], cb[3]);
    }

    /** Turns on smoothing for {@code tex}. */
    static void smooth(Identifier tex) {
        KzGl.smooth(tex);
    }

    /** A billboarded sky quad at {@code dir}, {@code deg} degrees half-wide, rotated
     *  {@code rot} radians about its axis. */
    static void sky(Matrix4f m, Identifier tex, Vec3 dir, float deg, float rot, float r, float g, float bl, float a, boolean add) {
        // Near-transparent or zero-sized quads return before any GL state changes.
        if (a <= 0.003f || deg <= 0) return;
        Vec3 d = dir.normalize();
        double dist = 100;
        double half = Math.tan(Math.toRadians(Math.min(deg, 86f))) * dist;
        // For a nearly vertical dir, crossing with world up would give almost nothing, so the z
        // axis is used instead.
        Vec3 up0 = Math.abs(d.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 right = d.cross(up0).normalize();
        Vec3 up = right.cross(d).normalize();
        // rotate the basis by rot
        double cr = Math.cos(rot), sr = Math.sin(rot);
        // Rotates the right and up pair by rot in their own plane, then scales both to the
        // half-size.
        Vec3 rr = right.scale(cr).add(up.scale(sr)).scale(half);
        Vec3 uu = up.scale(cr).subtract(right.scale(sr)).scale(half);
        Vec3 c = d.scale(dist);

        KzGl.enableBlend();
        if (add) KzGl.blendAdd();
        else KzGl.defaultBlendFunc();
        KzGl.setShader(KzGl.Sh.PTC);
        smooth(tex);
        KzGl.setShaderTexture(0, tex);
        com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        Vec3 p0 = c.subtract(rr).subtract(uu), p1 = c.add(rr).subtract(uu), p2 = c.add(rr).add(uu), p3 = c.subtract(rr).add(uu);
        b.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setUv(0, 1).setColor(r, g, bl, a);
        b.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setUv(1, 1).setColor(r, g, bl, a);
        b.addVertex(m, (float) p2.x, (float) p2.y, (float) p2.z).setUv(1, 0).setColor(r, g, bl, a);
        b.addVertex(m, (float) p3.x, (float) p3.y, (float) p3.z).setUv(0, 0).setColor(r, g, bl, a);
        draw(b);
        KzGl.defaultBlendFunc();
    }

    /** 0..1 as the moon knob goes from 0.8 to 1.2. */
    static float moonBurn() {
        // Linear ramp: moon 0.8 gives 0, 1.0 gives 0.5, and 1.2 or more gives 1.
        return Mth.clamp((moon - 0.8f) * 2.5f, 0f, 1f);
    }

    /** The big moon's entry: a haze, a fiery bow around its leading rim and a trail of streaks. */
    private static void entry(Matrix4f m, float tt, Vec3 d, float deg, float burn) {
        // the leading direction points down across the sky
        Vec3 down = new Vec3(0, -1, 0);
        // Projects world down onto the plane perpendicular to d, which gives the on-sky direction
        // of down at the moon.
        Vec3 lead = down.subtract(d.scale(down.dot(d)));
        // When d points straight up or down the projection vanishes, so the x axis stands in as
        // the lead.
        lead = lead.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : lead.normalize();
        Vec3 side = d.cross(lead).normalize();
        double D = 100;
        // Apparent disc radius at distance 100, with the angle capped at 80 degrees to keep the
        // tangent bounded.
        double R = D * Math.tan(Math.toRadians(Math.min(deg, 80f)));
        Vec3 c = d.scale(D);

        // warm haze ahead of the moon
        sky(m, HAZE, d.scale(D).add(lead.scale(R * 0.35)).normalize(), Math.min(85f, deg * 2f),
                0f, 1f, 0.42f, 0.12f, 0.30f * burn, true);

        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // the bow: a crescent of fire around the leading rim
        int seg = Qual.seg(96);
        for (int i = 0; i < seg; i++) {
            double t0 = i * Math.PI * 2 / seg, t1 = (i + 1) * Math.PI * 2 / seg;
            Vec3 e0 = lead.scale(Math.cos(t0)).add(side.scale(Math.sin(t0)));
            Vec3 e1 = lead.scale(Math.cos(t1)).add(side.scale(Math.sin(t1)));
            // Weight peaks at 1 on the leading side (t = 0) and drops to 0.15 over the trailing
            // half, where the clamped cosine is 0. For example, at t = π/2 the weight is 0.15.
            float w0 = (float) (0.15 + 0.85 * Math.pow(Math.max(0, Math.cos(t0)), 1.4));
            float w1 = (float) (0.15 + 0.85 * Math.pow(Math.max(0, Math.cos(t1)), 1.4));
            // Flicker in 0.70..1.00, shifted per segment so the rim ripples.
            float f0 = 0.85f + 0.15f * Mth.sin(tt * 0.9f + i * 1.7f), f1 = 0.85f + 0.15f * Mth.sin(tt * 0.9f + (i + 1) * 1.7f);
            // The outer edge reaches out to 1.25R on the lead side. The inner edge at 0.965R
            // overlaps the disc slightly, so no gap shows at the rim.
            double o0 = R * (1.03 + 0.22 * w0 * f0), o1 = R * (1.03 + 0.22 * w1 * f1);
            Vec3 a0 = c.add(e0.scale(R * 0.965)), a1 = c.add(e1.scale(R * 0.965));
            Vec3 b1 = c.add(e1.scale(o1)), b0 = c.add(e0.scale(o0));
            b.addVertex(m, (float) a0.x, (float) a0.y, (float) a0.z).setColor(1f, 0.92f, 0.75f, 0.95f * burn * w0);
            b.addVertex(m, (float) a1.x, (float) a1.y, (float) a1.z).setColor(1f, 0.92f, 0.75f, 0.95f * burn * w1);
            // The outer vertices have alpha 0, so each bow quad fades outward.
            b.addVertex(m, (float) b1.x, (float) b1.y, (float) b1.z).setColor(1f, 0.38f, 0.08f, 0f);
            b.addVertex(m, (float) b0.x, (float) b0.y, (float) b0.z).setColor(1f, 0.38f, 0.08f, 0f);
        }
        // the trail: streaks flowing back against the lead direction
        int n = Qual.n(44);
        for (int i = 0; i < n; i++) {
            // Hashes keyed by the index keep each streak's angle, speed and offset the same from
            // frame to frame.
            float h0 = Aura.hash(i, 141), h1 = Aura.hash(i, 142), h2 = Aura.hash(i, 143);
            // Spreads streaks over ±0.8π (±144 degrees) around the lead.
            double th = (h0 - 0.5) * Math.PI * 1.6; // spread across the leading side
            Vec3 e = lead.scale(Math.cos(th)).add(side.scale(Math.sin(th)));
            Vec3 a = c.add(e.scale(R * 1.02));
            // Each streak loops through its life at a rate between 0.05 and 0.09 per tick, offset
            // by h2 so the streaks are out of step.
            float life = (tt * (0.05f + 0.04f * h1) + h2) % 1f; // 0 near the moon, 1 dissipated
            // Longer on the lead side and as it ages. For example, with h1 0.5, life 0 and th 0,
            // the length is R·1.5·0.4·1 = 0.6R.
            double len = R * (0.6 + 1.8 * h1) * (0.4 + 0.6 * life) * (0.5 + 0.5 * Math.max(0, Math.cos(th)));
            // The tip runs back against the lead and out by a quarter of its length.
            Vec3 z = a.add(lead.scale(-len)).add(e.scale(len * 0.25));
            double w = R * (0.05 + 0.07 * h2) * (1f - life * 0.5);
            float al = burn * (1f - life) * (0.5f + 0.5f * h1);
            skyStrip(b, m, a, z, w, new float[]{1f, 0.75f, 0.4f, 0.8f * al},
                    new float[]{0.9f, 0.2f, 0.02f, 0f});
        }
        draw(b);
        KzGl.defaultBlendFunc();
    }

    /** The big moon's entry fire and, past 1, its glow at the horizon. */
    private static void theMoon(Matrix4f m, float tt, float pt) {
        // Uses Heavens.moonDir with the partial tick, not this class's moonDir.
        Vec3 d = Heavens.moonDir(pt);
        float deg = moonDeg();
        float burn = moonBurn();
        // The fire is drawn while burn is above 0.01 and the knob is still under 1.245, with the
        // size capped at 84 degrees.
        if (burn > 0.01f && moon < 1.245f) entry(m, tt, d, Math.min(deg, 84f), burn);
        if (moon > 1f) {
            // Keeps only the moon's bearing and puts it 0.02 above the horizon before normalising.
            Vec3 h = new Vec3(d.x, 0.02, d.z).normalize(); // at the moon's bearing, on the horizon
            // Alpha ramps over 0.25 of the knob: moon 1.1 gives 0.4, and 1.25 or more gives 1.
            sky(m, GLOW, h, 80f, 0f, 1f, 0.55f, 0.2f, Mth.clamp((moon - 1f) * 4f, 0f, 1f), true);
        }
    }

    /** Galaxies moving from their rest directions into a ring around CROWN. */
    private static void theGalaxies(Matrix4f m, float tt) {
        // Low quality draws only the first five galaxies.
        int n = Qual.low() ? 5 : 8;
        Vec3[] ax = Kd.across(CROWN);
        float cosmic = Kd.smooth(galaxies);
        if (cosmic > 0.01f) {
            // a wide haze plus a tighter core where the ring gathers
            sky(m, HAZE, CROWN, 75f, 0f, 0.55f, 0.6f, 1f, 0.20f * cosmic, true);
            sky(m, HAZE, CROWN, 40f, 0f, 0.9f, 0.85f, 1f, 0.12f * cosmic, true);
        }
        for (int i = 0; i < n; i++) {
            // fan in one at a time, staggered
            float g = Kd.smooth(galaxies * 1.25f - i * 0.035f);
            Vec3 from = galaxyDir(i);
            // Rest size is 7, 10 or 13 degrees, growing to 24, 30 or 36 degrees as it gathers.
            float deg0 = 7 + (i % 3) * 3f;
            // Polar angle off the crown: 46, 59 or 72 degrees by i % 3, plus 5 for odd i.
            double polar = Math.toRadians(46 + (i % 3) * 13 + (i % 2) * 5); // angle off the crown
            // Base azimuths are 45 degrees apart, and the ring drifts 0.0004 rad per tick.
            double az = i * (Math.PI / 4) + tt * 0.0004 + (i % 3) * 0.3;
            // Target point on the ring, built from CROWN and the pair from Kd.across using the
            // polar and azimuth angles.
            Vec3 to = CROWN.scale(Math.cos(polar)).add(ax[0].scale(Math.sin(polar) * Math.cos(az)))
                    .add(ax[1].scale(Math.sin(polar) * Math.sin(az)));
            // Lerps the two directions and renormalises, rather than rotating along the sphere.
            Vec3 d = from.lerp(to, g).normalize();
            float deg = Mth.lerp(g, deg0, 24 + (i % 3) * 6f);
            float rot = i * 1.3f + tt * 0.0005f * (i % 2 == 0 ? 1 : -1) + g * 1.5f;
            sky(m, galaxy(i), d, deg, rot, 1f, 1f, 1f, Mth.lerp(g, 0.8f, 0.6f), true);
        }
    }

    /** Scale that shrinks from 1 toward {@code to} as the galaxies gather. */
    static float dwarf(float to) { return Mth.lerp(Kd.smooth(galaxies), 1f, to); }

    /** Where galaxy i rests before gathering. */
    static Vec3 galaxyDir(int i) {
        // The first six sit about 60 degrees apart in azimuth. Even indices sit at 30 degrees of
        // elevation; odd ones at -15 + 4i, that is -11, -3 and 5 degrees for i = 1, 3 and 5.
        if (i < 6) {
            double az = i * 1.047 + 0.4;
            double el = Math.toRadians((i % 2 == 0) ? 30 : -15 + i * 4);
            return new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
        }
        // Indices 6 and up use a 2.2 rad azimuth step and elevation -25 + 7i, for example 17
        // degrees for i = 6 and 24 for i = 7.
        double az = i * 2.2 + 0.9, el = Math.toRadians(-25 + i * 7);
        return new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
    }

    /**
     * Per-star unit direction (x, y, z), half-size and twinkle phase, filled once when the class
     * loads.
     */
    private static final float[] SX, SY, SZ, SS, SP;
    private static final int NSTARS = 2400;
    static {
        // a repeatable star field spread evenly over the sphere, sizes skewed small
        SX = new float[NSTARS]; SY = new float[NSTARS]; SZ = new float[NSTARS];
        SS = new float[NSTARS]; SP = new float[NSTARS];
        // The fixed seed gives the same star field on every run.
        java.util.Random r = new java.util.Random(77);
        for (int i = 0; i < NSTARS; i++) {
            // A uniform z in [-1, 1] with a uniform angle spreads points evenly over the sphere.
            double z = r.nextDouble() * 2 - 1, t = r.nextDouble() * Math.PI * 2, s = Math.sqrt(1 - z * z);
            SX[i] = (float) (s * Math.cos(t)); SY[i] = (float) z; SZ[i] = (float) (s * Math.sin(t));
            float b = r.nextFloat();
            // Cubing the random value skews sizes small within 0.10..0.52; the median value 0.5
            // gives 0.1525.
            SS[i] = 0.10f + 0.42f * b * b * b;
            SP[i] = r.nextFloat() * 6.28f;
        }
    }

    /** Twinkling additive star quads on the dome. */
    static void stars(Matrix4f m, float tt, float alpha) {
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < 2400; i++) {
            // Twinkle factor is 0.2..1.0. Stars fall into 13 speed groups from 0.05 to 0.182 rad
            // per tick, offset by each star's phase.
            float tw = 0.6f + 0.4f * Mth.sin(tt * (0.05f + (i % 13) * 0.011f) + SP[i]);
            float a = alpha * tw;
            Vec3 d = new Vec3(SX[i], SY[i], SZ[i]);
            // Near the poles the x axis replaces up, so the cross product does not vanish.
            Vec3 up0 = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 u = d.cross(up0).normalize().scale(SS[i]);
            Vec3 v = d.cross(u).normalize().scale(SS[i]);
            Vec3 c = d.scale(100);
            b.addVertex(m, (float) (c.x - u.x - v.x), (float) (c.y - u.y - v.y), (float) (c.z - u.z - v.z)).setColor(1f, 1f, 1f, a);
            b.addVertex(m, (float) (c.x + u.x - v.x), (float) (c.y + u.y - v.y), (float) (c.z + u.z - v.z)).setColor(1f, 1f, 1f, a);
            b.addVertex(m, (float) (c.x + u.x + v.x), (float) (c.y + u.y + v.y), (float) (c.z + u.z + v.z)).setColor(1f, 1f, 1f, a);
            b.addVertex(m, (float) (c.x - u.x + v.x), (float) (c.y - u.y + v.y), (float) (c.z - u.z + v.z)).setColor(1f, 1f, 1f, a);
        }
        draw(b);
        KzGl.defaultBlendFunc();
    }

    /**
     * Shared mutable poses; CP, MP and WP are set right before each call that reads them.
     */
    private static final Orb.Pose EP = new Orb.Pose(), MP = new Orb.Pose(), CP = new Orb.Pose(), WP = new Orb.Pose();

    /**
     * The four baked Earth layers, null until the first bakeEarth call.
     */
    private static Orb.Baked[] EARTH_VB;
    static final Orb.Grid EARTH_GRID = new Orb.Grid(192, 96);

    /** Direction of the Ruin sun, which lights every body there. */
    static final Vec3 RUIN_SUN = new Vec3(-0.55, 0.42, -0.72).normalize();

    /** Bakes the Earth's four layers once. */
    static void bakeEarth() {
        if (EARTH_VB != null) return;
        Orb.Pose ep = new Orb.Pose().set(0.6f, 0.41f, 0.6f);
        Orb.Break br = new Orb.Break(0.46f, 0.55f);
        float lx = (float) RUIN_SUN.x, ly = (float) RUIN_SUN.y, lz = (float) RUIN_SUN.z;
        EARTH_VB = new Orb.Baked[]{
                Orb.bake(EARTH_GRID, ep, 4, lx, ly, lz, 0f, new float[]{1, 1, 1, 1}, br),
                Orb.bake(EARTH_GRID, ep, 0, lx, ly, lz, 0.03f, new float[]{1, 1, 1, 1}, br),
                Orb.bake(EARTH_GRID, ep, 5, lx, ly, lz, 0f, new float[]{1, 0.65f, 0.3f, 0.18f}, br),
                Orb.bake(EARTH_GRID, ep, 1, lx, ly, lz, 0f, new float[]{1, 0.6f, 0.3f, 0.5f}, br),
        };
    }

    /** The broken Earth in the Ruin: its glow, its glowing core and the baked shell. */
    private static void brokenEarth(Matrix4f m, float tt) {
        // A negative earth knob counts as 0.
        float e = Math.max(earth, 0f);
        Vec3 d = Scenes.EARTH_DIR;
        // Goes from 26 degrees down to 26 times 0.2 at the far end of dwarf.
        float deg = 26f * dwarf(0.2f); // shrinks as the galaxies gather
        double D = 100;
        // For example, at 26 degrees r ≈ 100·0.438 = 43.8.
        double r = D * Math.sin(Math.toRadians(deg)); // radius of the baked Earth at distance D
        Vec3 c = d.normalize().scale(D);
        // The Earth is depth-tested against itself and the core; sky0 turns depth off for the
        // other layers.
        KzGl.enableDepthTest();

        sky(m, GLOW, d, deg * 1.5f, 0f, 1f, 0.45f, 0.12f, 0.3f + 0.35f * e, true);
        CP.set(0.7f, 0.2f, 0f);
        KzGl.depthMask(true);
        Heavens.skyOrbBaked(m, "core", d, deg * 0.57f, Heavens.world(5), 0, CP,
                new float[]{1, 0.8f, 0.6f, 1f}, d.scale(-1), 1f, null, Orb.FAIR);
        // Moves the baked mesh to its spot on the sky sphere and scales it by r.
        earthVB(new Matrix4f(m).translate((float) c.x, (float) c.y, (float) c.z).scale((float) r));
        KzGl.disableDepthTest();
    }

    /** The baked 3D Earth, drawn under {@code mm}. */
    static void earthVB(Matrix4f mm) {
        bakeEarth();
        KzGl.proj();
        Identifier[] tex = {Heavens.INNER, Heavens.EARTH, Heavens.CRACKS, Heavens.LIGHTS};
        // Edge settings apply while the layers draw. The call after the loop passes 0 as the last
        // value, so later Orb draws do not inherit them.
        Orb.edge(1f, 0.55f, 0.16f, 1.25f);
        for (int i = 0; i < 4; i++) {
            if (EARTH_VB[i] == null) continue;
            // the first two layers are solid, the rest additive
            boolean solid = i < 2;
            KzGl.enableBlend();
            if (solid) KzGl.defaultBlendFunc(); else KzGl.blendAdd();
            KzGl.depthMask(solid);
            if (i == 0) KzGl.disableCull();
            else KzGl.enableCull();
            EARTH_VB[i].draw(mm, tex[i]);
        }
        Orb.edge(1f, .55f, .16f, 0f);
        // Returns to the state the sky pass runs in: no culling, no depth writes and standard
        // blend.
        KzGl.disableCull();
        KzGl.depthMask(false);
        KzGl.defaultBlendFunc();
    }

    /** The broken moon in the Ruin, and the Ruin sun. */
    private static void brokenMoon(Matrix4f m, float tt) {
        Vec3 d = Scenes.MOON_RUIN_DIR;
        // The moon shrinks from 1 to a quarter of its size, for example 5.5 degrees down to 1.375.
        float dw = dwarf(0.25f); // shrinks as the galaxies gather
        sky(m, GLOW, d, 12f * dw, 0f, 0.8f, 0.85f, 1f, 0.18f, true); // its halo
        KzGl.enableDepthTest();
        KzGl.depthMask(true);
        MP.set(0.4f, 0.3f, 1.1f);
        Orb.Break br = new Orb.Break(1.1f, 1.6f);
        br.glow = 0.4f;
        // The two passes share pose MP and Break br. The inner pass uses the moon section walls at
        // 0, and the outer pass uses the Earth section at 0.6.
        Orb.walls(Heavens.MOON_SECTION, 0f);
        Heavens.skyOrbBaked(m, "moon_in", d, 5.5f * dw, Heavens.MOON, 4, MP,
                new float[]{0.5f, .5f, .5f, 1f}, RUIN_SUN, 0.04f, br, Orb.BROKEN);
        Orb.walls(Heavens.EARTH_SECTION, 0.6f);
        Heavens.skyOrbBaked(m, "moon_out", d, 5.5f * dw, Heavens.MOON, 0, MP,
                new float[]{1, 1, 1, 1}, RUIN_SUN, 0.1f, br, Orb.BROKEN);

        // the Ruin sun
        KzGl.depthMask(false);
        KzGl.disableDepthTest();
        // A wide dim glow of 9 degrees under a tight bright core of 2.2 degrees.
        sky(m, GLOW, RUIN_SUN, 9f, 0f, 1f, 0.85f, 0.6f, 0.45f, true);
        sky(m, GLOW, RUIN_SUN, 2.2f, 0f, 1f, 0.97f, 0.9f, 0.95f, true);
    }

    /** The twelve worlds of the Ruin sky: whole ones as orbs, freshly broken ones
     *  bursting for 90 ticks. */
    private static void theWorlds(Matrix4f m, float tt) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        long now = mc.level != null ? mc.level.getGameTime() : 0;
        KzGl.enableDepthTest();
        for (int i = 0; i < 12; i++) {
            Vec3 d = worldDir(i);
            // Base size grows in steps of 0.9 by i % 4, and every sixth world is 1.9 times larger.
            // For example, i = 0 gives 4.56 degrees and i = 6 gives 7.98, both before dwarf.
            float deg = (2.4f + (i % 4) * 0.9f) * (i % 6 == 0 ? 1.9f : 1f) * dwarf(0.5f);
            // Bit i of the server's mask means world i is whole.
            boolean whole = (worlds & (1 << i)) != 0;
            // 1e9 marks a world with no recorded break. Once BROKE[i] is set, the world does not
            // take the whole branch until the sky is cleared, and after 90 ticks it is not drawn.
            float since = BROKE[i] > 0 ? now - BROKE[i] : 1e9f;
            // The first pose value turns slowly with time, at a different rate per world.
            WP.set(tt * (0.001f + 0.0004f * i) + i, 0.2f + 0.15f * (i % 3), i * 0.7f);
            int kind = i % 6;
            // Only a whole world with no recorded break is drawn as a solid orb; kind 5 gets a
            // much larger fourth value.
            if (whole && since > 1e8f) {
                sky(m, GLOW, d, deg * 2.2f, 0f, 0.6f, 0.75f, 1f, 0.12f, true);
                KzGl.depthMask(true);
                Heavens.skyOrbBaked(m, "world" + i, d, deg, Heavens.world(kind), 0, WP,
                        new float[]{1, 1, 1, 1}, RUIN_SUN, kind == 5 ? 1f : 0.04f, null, Orb.FAIR);
                KzGl.depthMask(false);
                // Kinds 0 and 4 are worlds 0, 4, 6 and 10.
                if (kind == 0 || kind == 4) rings(m, d, deg, i, tt); // kinds 0 and 4 wear rings
            } else if (since < 90f) {
                // freshly broken: a growing flash while the shell bursts apart
                float k = since / 90f;
                sky(m, GLOW, d, deg * (2f + 9f * k), 0f, 1f, 0.9f, 0.7f, (1f - k) * 0.95f, true);
                // The break grows from 0.2 to 3.2 as k rises, while its glow fades to 0.
                Orb.Break br = new Orb.Break(0.2f + 3f * k, 2.0f);
                br.glow = 1f - k;
                KzGl.depthMask(true);
                Orb.walls(Heavens.MOON_SECTION, 0f);
                Heavens.skyOrb(m, d, deg, Heavens.world(kind), 4, WP,
                        new float[]{1, 1, 1, 1 - k}, RUIN_SUN, 0f, br);
                Orb.walls(Heavens.EARTH_SECTION, 0.6f);
                Heavens.skyOrb(m, d, deg, Heavens.world(kind), 0, WP,
                        new float[]{1, 1, 1, 1 - k}, RUIN_SUN, 0.04f, br);
                KzGl.depthMask(false);
                // The inner core fades as (1 - k)², so it goes faster than the shell.
                Heavens.skyOrb(m, d, deg * .7f, Heavens.world(5), 3, WP,
                        new float[]{1, .8f, .5f, (1f - k) * (1f - k)}, RUIN_SUN, 0f, null);
            }
        }
        KzGl.disableDepthTest();
    }

    /**
     * Fixed sky direction of the black hole drawn in phase 9.
     */
    static final Vec3 VOID_DIR = new Vec3(0.35, 0.5, 0.79).normalize();
    static final Identifier DISK = AosoKazanov.id("textures/space/disk.png");
    static final Identifier RINGS = AosoKazanov.id("textures/space/rings.png");

    /** The black hole of phase 9: glow, accretion disk, silhouette, photon ring and
     *  infalling stars. */
    private static void theVoid(Matrix4f m, float tt) {
        // The horizon's apparent radius is tan 7° · 100 ≈ 12.3. The disk spans 1.5 to 5.5 times
        // that, so about 18 to 68.
        Vec3 d = VOID_DIR;
        double D = 100;
        double core = D * Math.tan(Math.toRadians(7.0)); // event-horizon apparent radius
        Vec3 c = d.scale(D);
        // the disk plane leans 13 degrees off the view plane
        Vec3 ax[] = Kd.across(d);
        double lean = Math.toRadians(13);
        // The disk axis is ax[1] tipped 13 degrees toward the viewer. e1 and e2 then span the disk
        // plane.
        Vec3 n = ax[1].scale(Math.cos(lean)).add(d.scale(-Math.sin(lean))).normalize(); // disk axis
        Vec3 e1 = ax[0], e2 = n.cross(e1).normalize(); // disk plane basis

        KzGl.enableBlend();
        KzGl.setShader(KzGl.Sh.PTC);
        smooth(DISK);
        KzGl.setShaderTexture(0, DISK);

        // sky binds GLOW for itself, so the disk texture set just above must be bound again before
        // the disk quads.
        sky(m, GLOW, d, 34f, 0f, 1f, 0.5f, 0.2f, 0.22f, true);   // outer warm bloom
        sky(m, GLOW, d, 18f, 0f, 0.7f, 0.4f, 1f, 0.18f, true);   // inner violet bloom
        for (int pass = 0; pass < 3; pass++) {
            // pass 0 = far half of the disk, pass 1 = the black silhouette,
            // pass 2 = near half of the disk plus the rim flares
            if (pass == 1) {
                // Two non-additive black billboards soften the edge before the solid fan covers
                // the centre.
                sky(m, GLOW, d, 9.5f, 0f, 0f, 0f, 0f, 1f, false);
                sky(m, GLOW, d, 8.2f, 0f, 0f, 0f, 0f, 1f, false);
                KzGl.setShader(KzGl.Sh.PC);
                // Triangle fan of 48 slices of radius core from the centre.
                com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
                int seg = 48;
                for (int i = 0; i < seg; i++) {
                    double t0 = i * Math.PI * 2 / seg, t1 = (i + 1) * Math.PI * 2 / seg;
                    Vec3 p0 = c.add(ax[0].scale(Math.cos(t0) * core)).add(ax[1].scale(Math.sin(t0) * core));
                    Vec3 p1 = c.add(ax[0].scale(Math.cos(t1) * core)).add(ax[1].scale(Math.sin(t1) * core));
                    b.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(0f, 0f, 0f, 1f);
                    b.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setColor(0f, 0f, 0f, 1f);
                    b.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setColor(0f, 0f, 0f, 1f);
                }
                draw(b);
            } else {
            // Rebinds DISK after sky switched the texture to GLOW.
            KzGl.blendAdd();
            KzGl.setShader(KzGl.Sh.PTC);
            KzGl.setShaderTexture(0, DISK);
            com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            // azimuth maps to u, scrolling with time; radius maps to v
            int seg = 96, rings = 5;
            // Inner and outer radii of the five disk bands.
            double r0 = core * 1.5, r1 = core * 5.5;
            for (int j = 0; j < rings; j++) {
                double ra = Mth.lerp(j / (double) rings, r0, r1), rb = Mth.lerp((j + 1) / (double) rings, r0, r1);
                // Speed falls as (r / r0)^-1.5. The inner edge turns at 1, and the outer edge at
                // 5.5 / 1.5 gives about 0.14.
                float sa = (float) (1 / Math.pow(ra / r0, 1.5)), sb = (float) (1 / Math.pow(rb / r0, 1.5)); // inner bands turn faster
                for (int i = 0; i < seg; i++) {
                    double t0 = i * Math.PI * 2 / seg, t1 = (i + 1) * Math.PI * 2 / seg;
                    Vec3 q0 = e1.scale(Math.cos(t0)).add(e2.scale(Math.sin(t0)));
                    Vec3 q1 = e1.scale(Math.cos(t1)).add(e2.scale(Math.sin(t1)));
                    // A segment's points are c + q·r. A negative q · d places it between the
                    // viewer and the centre, so it is near. Drawing the far half first and the
                    // near half after the silhouette gives the right overlap without a depth test.
                    if ((q0.add(q1).dot(d) < 0) != (pass == 2)) continue; // near segments in pass 2, far ones in pass 0
                    // Brightness 1 + 0.7 cos t, clamped to 0.3..1.7, brightens one side of the
                    // disk. At t = 0 all channels clip to white, and at t = π they drop to 0.3.
                    float b0 = (float) Mth.clamp(1 + 0.7 * Math.cos(t0), 0.3, 1.7);
                    float b1 = (float) Mth.clamp(1 + 0.7 * Math.cos(t1), 0.3, 1.7);
                    // The inner and outer edges of a quad scroll at their own band speeds, so the
                    // texture shears across each band.
                    float u0a = (float) (t0 / (Math.PI * 2)) - tt * 0.002f * sa, u1a = (float) (t1 / (Math.PI * 2)) - tt * 0.002f * sa;
                    float u0b = (float) (t0 / (Math.PI * 2)) - tt * 0.002f * sb, u1b = (float) (t1 / (Math.PI * 2)) - tt * 0.002f * sb;
                    float va = j / (float) rings, vb = (j + 1) / (float) rings;
                    Vec3 a0 = c.add(q0.scale(ra)), a1 = c.add(q1.scale(ra)), c1 = c.add(q1.scale(rb)), c0 = c.add(q0.scale(rb));
                    b.addVertex(m, (float) a0.x, (float) a0.y, (float) a0.z).setUv(u0a, va).setColor(Math.min(1, b0), Math.min(1, b0 * 0.9f), Math.min(1, b0 * 0.8f), 1f);
                    b.addVertex(m, (float) a1.x, (float) a1.y, (float) a1.z).setUv(u1a, va).setColor(Math.min(1, b1), Math.min(1, b1 * 0.9f), Math.min(1, b1 * 0.8f), 1f);
                    b.addVertex(m, (float) c1.x, (float) c1.y, (float) c1.z).setUv(u1b, vb).setColor(Math.min(1, b1), Math.min(1, b1 * 0.9f), Math.min(1, b1 * 0.8f), 1f);
                    b.addVertex(m, (float) c0.x, (float) c0.y, (float) c0.z).setUv(u0b, vb).setColor(Math.min(1, b0), Math.min(1, b0 * 0.9f), Math.min(1, b0 * 0.8f), 1f);
                }
            }
            if (pass == 2) {
                // flares around the rim, strongest above and below
                int hs = 72;
                for (int i = 0; i < hs; i++) {
                    double t0 = i * Math.PI * 2 / hs, t1 = (i + 1) * Math.PI * 2 / hs;
                    Vec3 q0 = ax[0].scale(Math.cos(t0)).add(ax[1].scale(Math.sin(t0)));
                    Vec3 q1 = ax[0].scale(Math.cos(t1)).add(ax[1].scale(Math.sin(t1)));
                    // Flare weight is 1 at t = π/2 and 3π/2 and 0.2 at t = 0 and π. The outer edge
                    // reaches 1.3 to 2.2 times core.
                    float w0 = (float) (0.2 + 0.8 * Math.pow(Math.abs(Math.sin(t0)), 1.5));
                    float w1 = (float) (0.2 + 0.8 * Math.pow(Math.abs(Math.sin(t1)), 1.5));
                    Vec3 a0 = c.add(q0.scale(core * 1.02)), a1 = c.add(q1.scale(core * 1.02));
                    Vec3 c0 = c.add(q0.scale(core * (1.3 + 0.9 * w0))), c1 = c.add(q1.scale(core * (1.3 + 0.9 * w1)));
                    float u0 = (float) (t0 / (Math.PI * 2)) - tt * 0.003f, u1 = (float) (t1 / (Math.PI * 2)) - tt * 0.003f;
                    b.addVertex(m, (float) a0.x, (float) a0.y, (float) a0.z).setUv(u0, 0.02f).setColor(1f, 1f, 1f, w0);
                    b.addVertex(m, (float) a1.x, (float) a1.y, (float) a1.z).setUv(u1, 0.02f).setColor(1f, 1f, 1f, w1);
                    b.addVertex(m, (float) c1.x, (float) c1.y, (float) c1.z).setUv(u1, 0.8f).setColor(1f, 1f, 1f, 0f);
                    b.addVertex(m, (float) c0.x, (float) c0.y, (float) c0.z).setUv(u0, 0.8f).setColor(1f, 1f, 1f, 0f);
                }
            }
            draw(b);
            }
        }

        // the photon ring: a thin bright rim hugging the silhouette
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        com.mojang.blaze3d.vertex.BufferBuilder b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int rs = 72;
        for (int i = 0; i < rs; i++) {
            double t0 = i * Math.PI * 2 / rs, t1 = (i + 1) * Math.PI * 2 / rs;
            Vec3 q0 = ax[0].scale(Math.cos(t0)).add(ax[1].scale(Math.sin(t0)));
            Vec3 q1 = ax[0].scale(Math.cos(t1)).add(ax[1].scale(Math.sin(t1)));
            Vec3 a0 = c.add(q0.scale(core)), a1 = c.add(q1.scale(core));
            // A thin band from core to 1.07 core, fading to 0 outward.
            Vec3 c1 = c.add(q1.scale(core * 1.07)), c0 = c.add(q0.scale(core * 1.07));

            b.addVertex(m, (float) a0.x, (float) a0.y, (float) a0.z).setColor(1f, 0.95f, 0.85f, 0.95f);
            b.addVertex(m, (float) a1.x, (float) a1.y, (float) a1.z).setColor(1f, 0.95f, 0.85f, 0.95f);
            b.addVertex(m, (float) c1.x, (float) c1.y, (float) c1.z).setColor(1f, 0.7f, 0.4f, 0f);
            b.addVertex(m, (float) c0.x, (float) c0.y, (float) c0.z).setColor(1f, 0.7f, 0.4f, 0f);
        }
        draw(b);

        // infalling stars spiralling down the disk plane
        KzGl.setShader(KzGl.Sh.PTC);
        smooth(STAR);
        KzGl.setShaderTexture(0, STAR);
        b = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (int i = 0; i < 90; i++) {
            float h0 = Aura.hash(i, 61), h1 = Aura.hash(i, 62),
                    ph = (tt * (0.0015f + 0.002f * h0) + h1) % 1f; // 0 = far orbit, 1 = swallowed
            // Radius moves along ph², so stars fall slowly at first. For example, ph 0.5 gives 9 -
            // 7.8·0.25 ≈ 7.05 core.
            double rr = Mth.lerp(ph * ph, core * 9, core * 1.2);
            // Each star winds a further 9 rad over one fall.
            double an = h1 * Math.PI * 2 + ph * ph * 9;
            Vec3 q = c.add(e1.scale(Math.cos(an) * rr)).add(e2.scale(Math.sin(an) * rr));
            Vec3 dd = q.normalize();
            // Each star is a quad around its own direction, spanned by the pair from Kd.across.
            Vec3[] qa = Kd.across(dd);
            // Size shrinks from 1.1 to 0.5 as the star falls.
            double sz = 0.5 + 0.6 * (1 - ph);
            float al = Mth.sin(ph * (float) Math.PI) * 0.9f; // bright mid-fall, out at both ends
            Vec3 p0 = q.subtract(qa[0].scale(sz)).subtract(qa[1].scale(sz)), p1 = q.add(qa[0].scale(sz)).subtract(qa[1].scale(sz)),
                    p2 = q.add(qa[0].scale(sz)).add(qa[1].scale(sz)), p3 = q.subtract(qa[0].scale(sz)).add(qa[1].scale(sz));
            float g = 0.6f + 0.4f * ph; // hotter as it falls
            b.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setUv(0, 0).setColor(1f, g, 0.6f * g, al);
            b.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setUv(1, 0).setColor(1f, g, 0.6f * g, al);
            b.addVertex(m, (float) p2.x, (float) p2.y, (float) p2.z).setUv(1, 1).setColor(1f, g, 0.6f * g, al);
            b.addVertex(m, (float) p3.x, (float) p3.y, (float) p3.z).setUv(0, 1).setColor(1f, g, 0.6f * g, al);
        }
        draw(b);
        KzGl.defaultBlendFunc();
    }

    /** A textured ring band around world i, tilted per world. */
    private static void rings(Matrix4f m, Vec3 dir, float deg, int i, float tt) {
        // r is the world's radius on the sphere of 100; the band spans 1.3r to 2.3r.
        double D = 100, r = D * Math.sin(Math.toRadians(deg));
        Vec3 c = dir.normalize().scale(D);
        Vec3 ax[] = Kd.across(dir);
        // Tilt is 0.35 rad for world 0 and 1.35 rad for world 10, about 20 and 77 degrees.
        double tilt = 0.35 + 0.1 * i; // each ringed world leans its own way
        // b is ax[1] tipped toward dir, so the ring plane leans toward the viewer.
        Vec3 a = ax[0], b = ax[1].scale(Math.cos(tilt)).add(dir.normalize().scale(Math.sin(tilt)));
        KzGl.enableBlend();
        // Standard blend, not additive, so the rings darken what is behind them.
        KzGl.defaultBlendFunc();
        KzGl.setShader(KzGl.Sh.PTC);
        smooth(RINGS);
        KzGl.setShaderTexture(0, RINGS);
        com.mojang.blaze3d.vertex.BufferBuilder bb = KzGl.begin(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int seg = 64;
        double r0 = r * 1.3, r1 = r * 2.3;
        for (int s = 0; s < seg; s++) {
            double t0 = s * Math.PI * 2 / seg, t1 = (s + 1) * Math.PI * 2 / seg;
            Vec3 d0 = a.scale(Math.cos(t0)).add(b.scale(Math.sin(t0))), d1 = a.scale(Math.cos(t1)).add(b.scale(Math.sin(t1)));
            Vec3 p0 = c.add(d0.scale(r0)), p1 = c.add(d1.scale(r0)), p2 = c.add(d1.scale(r1)), p3 = c.add(d0.scale(r1));
            // u runs from the inner edge (0) to the outer edge (1), and v covers the whole texture
            // in each of the 64 segments.
            bb.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setUv(0, 0).setColor(1f, 1f, 1f, 0.9f);
            bb.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setUv(0, 1).setColor(1f, 1f, 1f, 0.9f);
            bb.addVertex(m, (float) p2.x, (float) p2.y, (float) p2.z).setUv(1, 1).setColor(1f, 1f, 1f, 0.9f);
            bb.addVertex(m, (float) p3.x, (float) p3.y, (float) p3.z).setUv(1, 0).setColor(1f, 1f, 1f, 0.9f);
        }
        draw(bb);
    }

    /** Where world i hangs in the Ruin sky. */
    static Vec3 worldDir(int i) {
        // The azimuth step is about 30 degrees, so the twelve worlds go once around the sky.
        double az = i * 0.5236 + 0.3;
        // i % 3 gives elevations of 18, 34 and 50 degrees.
        double el = Math.toRadians(18 + (i % 3) * 16); // three rows of elevation
        return new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
    }

    /** A jagged glowing great-circle crack around a fixed pole, widening with split. */
    private static void theSplit(Matrix4f m, float tt) {
        Vec3 pole = new Vec3(0.25, 0.15, 0.95).normalize();
        // a and c span the great circle perpendicular to the pole.
        Vec3 a = pole.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 c = pole.cross(a).normalize();
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.setShader(KzGl.Sh.PC);
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int n = 128;
        // A new Random with seed 5 on each call gives the same jag every frame.
        Random r = new Random(5);
        double[] jag = new double[n + 1];
        // Each jag factor is in 0.6..1.4.
        for (int i = 0; i <= n; i++) jag[i] = 0.6 + 0.8 * r.nextDouble();
        // The last entry copies the first, so the loop's last segment meets its first with no
        // step.
        jag[n] = jag[0]; // close the loop
        // Half-width is 0.4 degrees at split 0 and 7.4 degrees at split 1.
        double w = Math.toRadians(0.4 + 7f * split);
        for (int i = 0; i < n; i++) {
            double t0 = i * Math.PI * 2 / n, t1 = (i + 1) * Math.PI * 2 / n;
            Vec3 d0 = a.scale(Math.cos(t0)).add(c.scale(Math.sin(t0)));
            Vec3 d1 = a.scale(Math.cos(t1)).add(c.scale(Math.sin(t1)));
            // a white core and two wider, fainter blue layers
            for (int layer = 0; layer < 3; layer++) {
                // The core, middle and outer layers are 0.25, 1 and 2.6 times the width.
                double ww = w * (layer == 0 ? 0.25 : layer == 1 ? 1.0 : 2.6);
                float al = layer == 0 ? 1f : layer == 1 ? 0.6f : 0.2f;
                float[] col = layer == 0 ? new float[]{1f, 1f, 1f} : new float[]{0.75f, 0.92f, 1f};
                // Since d is perpendicular to the pole, d·cos(x) ± pole·sin(x) stays on the unit
                // sphere, x radians off the circle.
                Vec3 o0 = pole.scale(Math.sin(ww * jag[i]));
                Vec3 o1 = pole.scale(Math.sin(ww * jag[i + 1]));
                double k0 = Math.cos(ww * jag[i]);
                double k1 = Math.cos(ww * jag[i + 1]);
                Vec3 q0 = d0.scale(k0).subtract(o0).scale(100);
                Vec3 q1 = d1.scale(k1).subtract(o1).scale(100);
                Vec3 q2 = d1.scale(k1).add(o1).scale(100);
                Vec3 q3 = d0.scale(k0).add(o0).scale(100);
                // Fades in and reaches full alpha once split is 2/3.
                float aa = al * Mth.clamp(split * 1.5f, 0f, 1f);
                b.addVertex(m, (float) q0.x, (float) q0.y, (float) q0.z).setColor(col[0], col[1], col[2], aa);
                b.addVertex(m, (float) q1.x, (float) q1.y, (float) q1.z).setColor(col[0], col[1], col[2], aa);
                b.addVertex(m, (float) q2.x, (float) q2.y, (float) q2.z).setColor(col[0], col[1], col[2], aa);
                b.addVertex(m, (float) q3.x, (float) q3.y, (float) q3.z).setColor(col[0], col[1], col[2], aa);
            }
        }
        draw(b);
        KzGl.defaultBlendFunc();
    }

    /** A glowing world-space ring around the position sent with the sky state. */
    private static void worldGalaxies() {
        // Builds geometry in camera-relative coordinates under Kd.ID, so the ring centre is moved
        // by subtracting the camera position.
        Minecraft mc = Minecraft.getInstance();
        Camera cam = mc.gameRenderer.mainCamera();
        Vec3 cp = cam.position();
        KzBuf bs = KzBuf.now();
        Matrix4f m = Kd.ID;
        Vec3 k = kpos.add(0, 3, 0);
        // Below 0.3 nothing is added, but endBatch still runs.
        if (galaxies > 0.3f) {
            VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
            // Maps galaxies 0.3..1 onto 0..1 before Kd.smooth.
            float a = Kd.smooth((galaxies - 0.3f) / 0.7f);
            Kd.ring(g, m, k.subtract(cp), 8.0, 46.0, Qual.seg(72), Kd.rgb(0xBFF4FF, 0.16f * a), Kd.rgb(0x7A60FF, 0f));
        }
        bs.endBatch();
    }

    /** Fog color: dark violet in the Ruin, tinted by the red, eclipse and crack in the Echo. */
    public static void fog(ViewportEvent.ComputeFogColor e) {
        // In the Echo, Heavens.fog sets the colour first, and the tints below blend from its
        // result.
        if (inEcho()) Heavens.fog(e);
        // The Ruin uses a fixed dark violet, whatever the sky state.
        if (inRuin()) {
            e.setRed(0.02f);
            e.setGreen(0.015f);
            e.setBlue(0.04f);
        } else if (inEcho() && active()) {
            // For example, red 0.5 with no eclipse gives k 0.275, which moves the red channel
            // 27.5% of the way to 0.35.
            float k = red * 0.55f + eclipse * 0.6f;
            if (k > 0.01f) {
                e.setRed(Mth.lerp(k, e.getRed(), phase == 4 ? 0.12f : 0.35f));
                e.setGreen(Mth.lerp(k, e.getGreen(), phase == 4 ? 0.12f : 0.06f));
                e.setBlue(Mth.lerp(k, e.getBlue(), phase == 4 ? 0.16f : 0.04f));
            }
            // The crack moves the fog at most 22% of the way toward violet.
            float kc = Mth.clamp(crack, 0f, 1f) * 0.22f;
            if (kc > 0.01f) {
                e.setRed(Mth.lerp(kc, e.getRed(), 0.14f));
                e.setGreen(Mth.lerp(kc, e.getGreen(), 0.05f));
                e.setBlue(Mth.lerp(kc, e.getBlue(), 0.18f));
            }
        }
    }

    /** Pushes the fog out in the Ruin. */
    public static void fogDist(ViewportEvent.RenderFog e) {
        if (inRuin()) {
            // Near is computed from the original far before far is raised. For example, far 192
            // becomes near 163.2 and far 307.2.
            e.setNearPlaneDistance(e.getFarPlaneDistance() * 0.85f);
            e.setFarPlaneDistance(e.getFarPlaneDistance() * 1.6f);
        }
    }

    /**
     * Target phase from the last message; it is not eased.
     */
    public static int phase() { return phase; }

    /**
     * Eased galaxies value, not the target.
     */
    public static float galaxies() { return galaxies; }

    /**
     * Eased split value, not the target.
     */
    public static float splitK() { return split; }

    /** The Ruin skybox; clouds and weather are suppressed there. */
    public static final class Ruin implements net.neoforged.neoforge.client.CustomSkyboxRenderer,
            net.neoforged.neoforge.client.CustomCloudsRenderer,
            net.neoforged.neoforge.client.CustomWeatherEffectRenderer {
        /**
         * Returns false when no level is loaded. Otherwise it sets up the frame through KzGl.frame
         * and returns sky0's result.
         */
        public boolean renderSky(net.minecraft.client.renderer.state.level.LevelRenderState ls,
                net.minecraft.client.renderer.state.level.SkyRenderState sky,
                org.joml.Matrix4fc mv,
                com.mojang.renderpearl.api.buffers.GpuBufferSlice fog) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.level == null) return false;
            long t0 = Prof.t();
            try {
            KzGl.frame(ls, new Matrix4f());
            // The partial tick comes from the delta tracker, so animation matches the current
            // frame.
            float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            return sky0((int) mc.level.getGameTime(), pt, mv);
        } finally { Prof.client("ruinSky", t0); } }
        /**
         * When KzGl.late() is true, this skips both easing and the shader-pack check, so only
         * SpaceView stops the draw. Every path returns true.
         */
        private boolean sky0(int ticks, float pt, org.joml.Matrix4fc mv) {
            if (!KzGl.late()) SkyFx.ease(0.05f);

            if (SpaceView.on()) return true; // the travel owns the sky; nothing else draws
            if (!KzGl.late() && IrisLink.packInUse()) return true;
            Matrix4f m = new Matrix4f(mv);
            float tt = ticks + pt;
            KzGl.depthMask(false);
            KzGl.disableCull();
            // Depth testing is off, so the layers stack in call order. Earth, moon and worlds turn
            // depth on for their own orbs.
            KzGl.disableDepthTest();
            long ph=Prof.t();
            // near-black base
            dome(m, new float[]{0.012f, 0.008f, 0.03f}, 1f);
            // In phase 9 the stars dim to 40%, behind the black hole.
            if (!Prof.off(4)) Heavens.starfield(m, tt, 1f - 0.6f*(SkyFx.phase==9?1:0), 0f);
            Prof.client("r_stars",ph);ph=Prof.t();
            // nebulae fade to half as the galaxies gather
            boolean cosmic = !Prof.off(2);
            float cb = Kd.smooth(galaxies);
            // Nebulae drop to half at full gathering and vanish when Prof.off(2) is true.
            float neb = cosmic ? 1f - 0.5f * cb : 0f;
            sky(m, nebula(0), new Vec3(0.60, 0.35, -0.70), 44f, 0.2f, 1f, 1f, 1f, 0.55f*neb, true);
            sky(m, nebula(1), new Vec3(-0.70, 0.25, 0.50), 40f, 1.1f, 1f, 1f, 1f, 0.50f*neb, true);
            // Low quality drops the third nebula, and reduced quality drops the fourth and fifth.
            if (!Qual.low()) sky(m, nebula(2), new Vec3(0.10, -0.40, -0.90), 48f, 2.0f, 1f, 1f, 1f, 0.45f*neb, true);
            if (!Qual.reduced()) sky(m, nebula(1), new Vec3(0.20, 0.90,  0.30), 30f, 3.4f, 1f, 1f, 1f, 0.30f*neb, true);
            if (!Qual.reduced()) sky(m, nebula(0), new Vec3(-0.50, -0.60, -0.30), 34f, 4.2f, 1f, 1f, 1f, 0.30f*neb, true);
            if (!Prof.off(2)) SkyFx.theGalaxies(m, tt);
            Prof.client("r_clouds",ph);ph=Prof.t();
            if (phase == 9) SkyFx.theVoid(m, tt);
            Prof.client("r_void",ph);ph=Prof.t();
            if (!Prof.off(1)) SkyFx.brokenEarth(m, tt);
            Prof.client("r_earth",ph);ph=Prof.t();
            if (!Prof.off(1)) SkyFx.brokenMoon(m, tt);
            Prof.client("r_moon",ph);ph=Prof.t();
            // phase 10: a pulsing blue wash every 16 ticks
            if (phase == 10) {
                // Decays as exp(-5x/16) over each 16-tick window. It is 1 at the start, about
                // 0.082 after 8 ticks and about 0.007 just before it restarts.
                float beat = (float) Math.exp(-((ticks % 16) + pt) / 16f * 5.0);
                dome(m, new float[]{0.25f, 0.75f, 1f}, 0.12f * beat);
            }
            // Worlds appear from phase 11 on, or earlier once the eased galaxies value passes
            // 0.05.
            if (phase >= 11 || galaxies > 0.05f) SkyFx.theWorlds(m, tt);
            if (split > 0.01f) CosmicTear.sky(m, tt, split);
            Prof.client("r_rest",ph);
            // Clears the depth the orbs wrote, so the terrain drawn after the sky is not hidden by
            // it.
            KzGl.clearDepth();
            KzGl.enableCull();
            KzGl.depthMask(true);
            KzGl.defaultBlendFunc();
            return true;
        }
        /**
         * Takes over the cloud pass and draws nothing.
         */
        public boolean renderClouds(net.minecraft.client.renderer.state.level.LevelRenderState ls,
                net.minecraft.client.CloudStatus status, org.joml.Matrix4fc mv,
                com.mojang.renderpearl.api.commands.RenderPass rp) {
            return true; // no clouds in the Ruin
        }
        /**
         * The same for the OIT cloud pass.
         */
        public boolean renderCloudsOit(net.minecraft.client.renderer.state.level.LevelRenderState ls,
                net.minecraft.client.CloudStatus status, org.joml.Matrix4fc mv,
                net.minecraft.client.renderer.oit.OitStage stage,
                com.mojang.renderpearl.api.textures.GpuTextureView depth,
                net.minecraft.client.renderer.oit.OitRenderPassProvider.Parameters params) {
            return true;
        }
        /**
         * Takes over snow and rain, plain and OIT, and draws nothing.
         */
        public boolean renderSnowAndRain(net.minecraft.client.renderer.state.level.LevelRenderState ls,
                net.minecraft.client.renderer.state.level.WeatherRenderState ws,
                net.minecraft.world.phys.Vec3 loc,
                com.mojang.renderpearl.api.commands.RenderPass rp) {
            return true;
        }
        public boolean renderSnowAndRainOit(net.minecraft.client.renderer.state.level.LevelRenderState ls,
                net.minecraft.client.renderer.state.level.WeatherRenderState ws,
                net.minecraft.world.phys.Vec3 loc,
                net.minecraft.client.renderer.oit.OitStage stage,
                com.mojang.renderpearl.api.commands.RenderPass rp) {
            return true;
        }
        /**
         * Takes over the rain tick as well, so no rain effects run in the Ruin.
         */
        public boolean tickRain(net.minecraft.client.multiplayer.ClientLevel level, long time,
                net.minecraft.client.Camera camera) {
            return true;
        }
    }
}
