package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client half of {@link KzNet.FxMsg}: turns a server descriptor into a live effect,
 * ticks it, then draws it each frame. A few kinds only trigger an instantaneous
 * client side effect (screen flash, shake, sky flash) instead of a live effect.
 */
public final class FxClient {
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");
    static final Identifier SMOKE = AosoKazanov.id("textures/fx/smoke.png");
    static final Identifier SWIRL = AosoKazanov.id("textures/fx/swirl.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");

    /** The cast sigil texture for a phase, clamped to sigil_1..sigil_11. */
    static Identifier sigil(int phase) {
        return AosoKazanov.id("textures/fx/sigil_" + Mth.clamp(phase, 1, 11) + ".png");
    }

    /** The live effect list. */
    private static final List<Inst> LIVE = new ArrayList<>();

    private FxClient() {
    }

    /**
     * Queue a server descriptor into the live effect list, or apply its instantaneous
     * client-only side effect (sky flash, screen flash, shake, burst, world break).
     */
    public static void add(KzNet.FxMsg m) {
        // The tear's plane is set before the level check. A kind-26 message still goes on to be
        // queued as a live effect below.
        if (m.kind() == 26) CosmicTear.plane(new Vec3(m.x2(), m.y2(), m.z2()));
        // The sky flash is handled before the level check and never queued. A life of 0 or less
        // still flashes for one tick.
        if (m.kind() == 25) {
            // The sky flashes as with lightning for this long.
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) mc.level.setSkyFlashTime(Math.max(1, m.life()));
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        switch (m.kind()) {
            case 7 -> { Overlay.flash(m.color(), m.a(), m.life()); return; }
            case 8 -> {
                // Close range shakes hardest, falling off out to the radius.
                double d = mc.player != null ? mc.player.position().distanceTo(m.p()) : 0;
                // Strength falls linearly from full at the player to none at radius b. A radius of
                // 0 or less means full strength anywhere. Example: b = 10, d = 4 gives k = 0.6.
                float k = m.b() <= 0 ? 1f : (float) Mth.clamp(1.0 - d / m.b(), 0, 1);
                Overlay.shake(m.a() * k, m.life());
                return;
            }
            case 22 -> {
                // Screen burst scaled by distance; nearest the strongest.
                double d = mc.player != null ? mc.player.position().distanceTo(m.p()) : 0;
                // The 1.2 offset keeps full strength out to a fifth of b. Example: b = 10, d = 5
                // gives k = 0.7, and d = 12 gives 0, so no burst.
                float k = m.b() <= 0 ? 1f : (float) Mth.clamp(1.2 - d / m.b(), 0, 1);
                if (k > 0.05f) Overlay.burst(m.color(), m.a() * k, m.life());
                return;
            }
            case 19 -> { SkyFx.breakWorld(m.extra()); return; }
            default -> {
            }
        }
        // Caps the list at 900. Effects are only appended, so index 0 is always the oldest and
        // that is the one evicted.
        if (LIVE.size() > 900) LIVE.remove(0);
        Inst in = new Inst(m, mc.level.getGameTime());
        if (m.kind() == 10) debris(in);
        if (m.kind() == 16) sparks(in);
        LIVE.add(in);
    }

    /** Wipe all live effects. */
    public static void clear() {
        LIVE.clear();
    }

    /**
     * Scatter the broken blocks as physics bodies: each fragment gets an outward
     * velocity, gravity (applied in {@link #tick}), a random tumble and size, so the
     * field reads as rubble instead of a uniform stamp. Limited to a small subset of
     * the block list.
     */
    private static void debris(Inst in) {
        KzNet.FxMsg m = in.m;
        // Reads at most 64 block ids. Each piece takes id i % n, so 5 ids give 10 pieces, each id
        // used twice. With 64 ids only the first 26 are used.
        if (m.data().length == 0) return;
        int n = Math.min(64, m.data().length);
        // A thin sampling of the blocks so it scatters as a few pieces, not a dump.
        int pieces = Math.min(26, n * 2);
        in.px = new double[pieces];
        in.py = new double[pieces];
        in.pz = new double[pieces];
        in.vx = new double[pieces];
        in.vy = new double[pieces];
        in.vz = new double[pieces];
        in.rot = new double[pieces];
        in.st = new BlockState[pieces];
        in.size = new float[pieces];
        RandomSource r = in.r;
        for (int i = 0; i < pieces; i++) {
            in.st[i] = Block.stateById(m.data()[i % n]);
            double sp = m.b(); // break radius
            // Spawns within ±1.5·b of the centre horizontally and 0..b above it.
            in.px[i] = m.x() + (r.nextDouble() - 0.5) * sp * 3;
            in.py[i] = m.y() + r.nextDouble() * sp;
            in.pz[i] = m.z() + (r.nextDouble() - 0.5) * sp * 3;
            // Hurl outward and up: a random heading plus an elevation angle.
            double th = r.nextDouble() * Math.PI * 2;
            // Elevation is in radians, 0.35..1.35 (about 20° to 77°), so no piece flies flat or
            // straight up.
            double el = 0.35 + r.nextDouble() * 1.0;       // elevation above the horizon
            double v = m.a() * (0.5 + r.nextDouble() * 0.8);
            in.vx[i] = Math.cos(th) * Math.cos(el) * v;
            in.vz[i] = Math.sin(th) * Math.cos(el) * v;
            in.vy[i] = Math.sin(el) * v * 1.2;
            in.rot[i] = r.nextDouble() * 360;
            in.size[i] = 0.3f + r.nextFloat() * 0.6f;
        }
    }

    /** Seed sparks with random outward velocities, biased upward. */
    private static void sparks(Inst in) {
        KzNet.FxMsg m = in.m;
        // Spark count comes from extra(), clamped to 1..80.
        int n = Math.min(80, Math.max(1, m.extra()));
        in.px = new double[n];
        in.py = new double[n];
        in.pz = new double[n];
        in.vx = new double[n];
        in.vy = new double[n];
        in.vz = new double[n];
        in.size = new float[n];
        RandomSource r = in.r;
        for (int i = 0; i < n; i++) {
            in.px[i] = m.x();
            in.py[i] = m.y();
            in.pz[i] = m.z();
            // The +0.5 on the Gaussian y tilts the directions upward before normalizing. Speed is
            // then a·(0.4..1.4).
            Vec3 d = new Vec3(r.nextGaussian(), r.nextGaussian() + 0.5, r.nextGaussian())
                    .normalize().scale(m.a() * (0.4 + r.nextDouble()));
            in.vx[i] = d.x;
            in.vy[i] = d.y;
            in.vz[i] = d.z;
            in.size[i] = 0.06f + r.nextFloat() * 0.12f;
        }
    }

    /** Advance and cull every live effect; particle bodies move and fall each tick. */
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, effects from the old world are discarded rather than kept for the next
        // one.
        if (mc.level == null) {
            LIVE.clear();
            return;
        }
        // Pausing freezes the particles and the overlay.
        if (mc.isPaused()) return;
        long now = mc.level.getGameTime();
        Iterator<Inst> it = LIVE.iterator();
        while (it.hasNext()) {
            Inst in = it.next();
            // An effect is dropped two ticks after its life runs out. It is also dropped when it
            // appears born more than five ticks in the future, which happens when the game clock
            // jumps backward.
            if (now - in.born > in.m.life() + 2 || now < in.born - 5) {
                it.remove();
                continue;
            }
            // Only debris and sparks allocate particle arrays. Every other kind has px == null and
            // is just aged.
            if (in.px != null) {
                for (int i = 0; i < in.px.length; i++) {
                    in.px[i] += in.vx[i];
                    in.py[i] += in.vy[i];
                    in.pz[i] += in.vz[i];
                    // Debris falls almost four times harder than sparks but loses far less speed
                    // to drag each tick.
                    boolean deb = in.m.kind() == 10;
                    in.vy[i] -= deb ? 0.045 : 0.012; // gravity: rubble arcs and falls
                    in.vx[i] *= deb ? 0.985 : 0.94;  // low drag so pieces carry, then settle
                    in.vz[i] *= deb ? 0.985 : 0.94;
                    if (in.rot != null) in.rot[i] += 9; // tumble in flight
                    // Once a fragment has fallen well below its origin it is spent: hide it
                    // so the field clears rather than carpeting the floor.
                    if (deb && in.vy[i] < 0 && in.py[i] < in.m.y() - 2.5) in.size[i] = 0;
                }
            }
        }
        // Step the full-screen overlay clocks too, so pausing freezes them as well.
        Overlay.tick();
    }

    /** Draw every live effect; {@code pt} is the render partial-tick, called once per
     * frame after the level. */
    public static void afterLevel(float pt) {
        long fxStart = Prof.t();
        try {
            render0(pt);
        } finally {
            Prof.client("fx", fxStart);
        }
    }

    private static void render0(float pt) {
        if (LIVE.isEmpty() || SpaceView.on() || Prof.off(32)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Camera cam = mc.gameRenderer.mainCamera();
        Vec3 c = cam.position();
        Vec3 left = new Vec3(cam.leftVector());
        Vec3 up = new Vec3(cam.upVector());
        double now = mc.level.getGameTime() + pt;
        KzBuf bs = KzBuf.now();
        // Every position is made camera-relative by subtracting c, so an identity matrix is
        // enough.
        Matrix4f m = Kd.ID;   // effects are already in camera-relative space
        for (Inst in : LIVE) {
            float age = (float) (now - in.born);
            // An effect stamped ahead of the interpolated clock is held back until it starts.
            if (age < 0) continue;
            KzNet.FxMsg f = in.m;
            // Treats a life below 1 as 1, so age / L never divides by zero.
            float L = Math.max(1, f.life());
            float t = Mth.clamp(age / L, 0, 1);
            Vec3 p = f.p().subtract(c);
            switch (f.kind()) {
                case 1 -> {
                    // Shockwave: a luminous front racing out fast, decelerating, fading.
                    float e = 1 - (1 - t) * (1 - t);
                    double r = f.a() * e;
                    float a = (float) Math.pow(1 - t, 1.2);
                    double band = Math.max(0.4, f.b());
                    VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
                    // trailing body + leading lip + ground wall
                    Kd.ring(g, m, p.add(0, 0.12, 0), Math.max(0, r - band * 1.6), r, 64,
                            Kd.rgb(f.color(), 0), Kd.rgb(f.color(), 0.85f * a));
                    Kd.ring(g, m, p.add(0, 0.12, 0), r, r + band * 0.5, 64,
                            Kd.rgb(f.color(), 0.85f * a), Kd.rgb(f.color(), 0));
                    Kd.wall(g, m, p.add(0, 0.05, 0), r, 0.5 + band * 0.9, 64,
                            Kd.rgb(f.color(), 0.55f * a), Kd.rgb(f.color(), 0));
                }
                case 2 -> {
                    // Warning: steady disc with a pulsing rim and a shrinking ring.
                    float pulse = 0.65f + 0.35f * Mth.sin(age * 0.8f);
                    float a = Kd.life(age, L, 3, 3);
                    VertexConsumer v = bs.getBuffer(KzTypes.VEIL);
                    Kd.disc(v, m, p.add(0, 0.06, 0), f.a(), 48,
                            Kd.rgb(f.color(), 0.10f * a), Kd.rgb(f.color(), 0.22f * a * pulse));
                    VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
                    Kd.ring(g, m, p.add(0, 0.08, 0), f.a() - 0.3, f.a(), 48,
                            Kd.rgb(f.color(), 0.9f * a * pulse), Kd.rgb(f.color(), 0.9f * a * pulse));
                    double rr = f.a() * (1 - t);
                    Kd.ring(g, m, p.add(0, 0.09, 0), Math.max(0, rr - 0.25), rr, 48,
                            Kd.rgb(f.color(), 0), Kd.rgb(f.color(), 0.8f * a));
                }
                case 3 -> {
                    // Warning: a corridor from p to p2 — a flat slab with bright edges and a
                    // travelling band when it lies along the ground, otherwise two strips.
                    Vec3 a0 = p;
                    Vec3 b0 = f.p2().subtract(c);
                    float a = Kd.life(age, L, 2, 3);
                    float pulse = 0.65f + 0.35f * Mth.sin(age * 0.8f);
                    Vec3 d = b0.subtract(a0);
                    // Counts as flat when the rise is under 20% of the horizontal run, e.g. 1.5
                    // over 10. A purely vertical or zero-length corridor is never flat, so side
                    // never normalizes a zero vector.
                    boolean flat = Math.abs(d.y) < d.horizontalDistance() * 0.2;
                    if (flat) {
                        // A unit vector perpendicular to the corridor in the horizontal plane,
                        // scaled to the half-width a.
                        Vec3 side = new Vec3(-d.z, 0, d.x).normalize().scale(f.a());
                        Vec3 lift = new Vec3(0, 0.08, 0);
                        VertexConsumer vx = bs.getBuffer(KzTypes.VEIL);
                        // Translucent wash across the strip, pulsing.
                        Kd.quad(vx, m, a0.add(side).add(lift), b0.add(side).add(lift),
                                b0.subtract(side).add(lift), a0.subtract(side).add(lift),
                                Kd.rgb(f.color(), 0.18f * a * pulse));
                        // Bright edges along both sides.
                        VertexConsumer gx = bs.getBuffer(KzTypes.GLOW);
                        Vec3 s2 = side.normalize().scale(0.15);
                        Kd.quad(gx, m, a0.add(side).add(lift), b0.add(side).add(lift),
                                b0.add(side).subtract(s2).add(lift), a0.add(side).subtract(s2).add(lift),
                                Kd.rgb(f.color(), 0.8f * a));
                        Kd.quad(gx, m, a0.subtract(side).add(lift), b0.subtract(side).add(lift),
                                b0.subtract(side).add(s2).add(lift), a0.subtract(side).add(s2).add(lift),
                                Kd.rgb(f.color(), 0.8f * a));
                        // Travelling band sweeping the length.
                        Vec3 q = a0.lerp(b0, t);
                        Kd.quad(gx, m, q.add(side).add(lift), q.add(side).add(d.normalize().scale(1.5)).add(lift),
                                q.subtract(side).add(d.normalize().scale(1.5)).add(lift), q.subtract(side).add(lift),
                                Kd.rgb(f.color(), 0.6f * a));
                    } else {
                        // Steep corridor: a wide faint strip plus a narrow bright core.
                        VertexConsumer gx = bs.getBuffer(KzTypes.GLOW);
                        Kd.strip(gx, m, a0, b0, f.a(), f.a(), Kd.rgb(f.color(), 0.18f * a * pulse), Kd.rgb(f.color(), 0.18f * a * pulse));
                        Kd.strip(gx, m, a0, b0, f.a() * 0.15, f.a() * 0.15, Kd.rgb(f.color(), 0.8f * a), Kd.rgb(f.color(), 0.8f * a));
                    }
                }
                case 4 -> {
                    // Ground slam: an expanding glowing wall with a white inner wall, a ground
                    // disc, a beam erupting upward and a ring of flame tongues.
                    float a = Kd.life(age, L, 2, L * 0.6f);
                    // The radius starts at 55% of a and reaches full size as Kd.smooth of age/4
                    // runs from 0 to 1.
                    double r = f.a() * (0.55 + 0.45 * Kd.smooth(age / 4));
                    // Fade down when the camera is close to the centre.
                    double hd = Math.sqrt(p.x * p.x + p.z * p.z);
                    // hd is the camera's horizontal distance from the centre. Example with r = 8:
                    // at the centre alpha is scaled to the 0.18 floor; from 28 blocks out, (28 −
                    // 4) / 24 = 1, full strength.
                    a *= (float) Mth.clamp((hd - r * 0.5) / (r * 3.0), 0.18, 1.0);
                    double h = f.b() * Kd.smooth(age / 3);
                    VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
                    Kd.wall(g, m, p, r, h, 32, Kd.rgb(f.color(), 0.75f * a), Kd.rgb(f.color(), 0));
                    Kd.wall(g, m, p, r * 0.45, h * 1.1, 24, Kd.rgb(0xFFFFFF, 0.6f * a), Kd.rgb(f.color(), 0));
                    Kd.disc(g, m, p.add(0, 0.1, 0), r * 1.4, 32,
                            Kd.rgb(f.color(), 0.5f * a), Kd.rgb(f.color(), 0));
                    // One beam erupting upward from the slam point.
                    float gtp = mc.level != null ? (float) (mc.level.getGameTime() % 100000L) + pt : age;
                    BeamArt.beam(bs, p, p.add(0, h, 0), r * 0.45, f.color(), a, 1, gtp, false);
                    // Ground fire: flame tongues ringing the slam, slowly turning.
                    g = bs.getBuffer(KzTypes.GLOW);
                    VertexConsumer fl = bs.getBuffer(KzTypes.texGlow(FLAME));
                    // Picks one of 8 rows of the flame sheet, advancing about every 1.7 ticks.
                    int fr = (int) (age * 0.6f) % 8;
                    for (int i = 0; i < 6; i++) {
                        double an = i * Math.PI / 3 + age * 0.03;
                        Vec3 bx = p.add(Math.cos(an) * r * 0.7, 0, Math.sin(an) * r * 0.7);
                        Vec3 sd = new Vec3(-Math.sin(an), 0, Math.cos(an)).scale(r * 0.7);
                        Kd.tquad(fl, m, bx.subtract(sd), bx.add(sd), bx.add(sd).add(0, h * 0.5, 0), bx.subtract(sd).add(0, h * 0.5, 0),
                                0, fr / 8f, 1, (fr + 1) / 8f, Kd.rgb(f.color(), 0.5f * a));
                    }
                }
                case 5 -> {
                    // Beam from p to p2.
                    Vec3 b = f.p2().subtract(c);
                    // Beams of five ticks or fewer take the snap-on branch.
                    boolean held = L <= 5f;
                    // Short-lived beams snap on and off; longer ones grow in and fade out.
                    float a = held ? Kd.life(age, L, 0.5f, 1.5f) : Kd.life(age, L, 1, Math.min(6, L * 0.5f));
                    float grow = held ? 1f : Kd.smooth(age / 2.5f);
                    // Shared game-time phase so every layer of the beam animates in step.
                    float gt = mc.level != null ? (float) (mc.level.getGameTime() % 100000L) + pt : age;
                    BeamArt.beam(bs, p, b, f.a(), f.color(), a, grow, gt, true);
                }
                case 6 -> {
                    // Boom: a fast-blooming glow with a white core; dark colours draw a
                    // black veil instead.
                    float e = 1 - (1 - t) * (1 - t) * (1 - t);       // fast bloom out
                    float a = (float) Math.pow(1 - t, 1.4);
                    VertexConsumer gl = (VertexConsumer) bs.getBuffer(KzTypes.texGlow(GLOW));
                    // Colours with brightness under 0.12 are drawn as a near-opaque black veil
                    // instead of glow.
                    boolean dark = lum(f.color()) < 0.12f;
                    if (dark) {
                        VertexConsumer vx = (VertexConsumer) bs.getBuffer(KzTypes.texVeil(GLOW));
                        Kd.board(vx, m, p, f.a() * (0.7 + 0.5 * e) * 1.3, left, up, 0, 0, 0, 1, 1,
                                new float[]{0f, 0f, 0f, 0.92f * Math.min(1f, a * 2)});
                    } else {
                        // Coloured shell plus a white core that shrinks as it fades.
                        Kd.board(gl, m, p, f.a() * (0.6 + 0.9 * e) * 1.4, left, up, 0, 0, 0, 1, 1,
                                Kd.rgb(f.color(), 0.9f * a));
                        Kd.board(gl, m, p, f.a() * 0.6 * (1 - t * 0.6), left, up, 0, 0, 0, 1, 1,
                                Kd.rgb(0xFFFFFF, 0.85f * a));
                    }
                }
                case 9 -> {
                    // Chain extending from p toward p2.
                    float ext = Kd.smooth(age / Math.max(1, f.b()));
                    float a = Kd.life(age, L, 0.5f, Math.min(8, L * 0.4f));
                    Vec3 b = f.p2().subtract(c);
                    ChainArt.chain(bs, p, p.add(b.subtract(p).scale(ext)), 0.24f * f.a(), (int) f.extra(), age, a, 1 - ext);
                }
                case 10 -> drawDebris(in, c, pt, bs);
                case 11 -> {
                    float a = Kd.life(age, L, 1, L * 0.6f);
                    float sw = Kd.smooth(age / 3); // the arc sweeps out, then holds before fading
                    slash(bs.getBuffer(KzTypes.GLOW), m, p, f.p2(), f.a(), f.b(), sw, f.color(), a);
                }
                case 12 -> {
                    float a = Kd.life(age, L, 0.5f, L * 0.5f);
                    // The seed advances every two ticks, so the bolt keeps one shape for two ticks
                    // and then jumps to a new one.
                    RandomSource r = RandomSource.create(f.extra() * 31L + (long) (age / 2));
                    VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
                    Vec3 b = f.p2().subtract(c);
                    lightning(g, m, p, b, f.a(), f.color(), a, r, 2);
                }
                case 14 -> {
                    // Sigil at the mark, slowly turning: camera-facing when b > 0.5,
                    // otherwise laid flat on the ground.
                    float a = Kd.life(age, L, 8, Math.min(14, L * 0.4f));
                    // extra() picks the sigil, clamped into 1..11.
                    VertexConsumer g = bs.getBuffer(KzTypes.texGlow(sigil(f.extra())));
                    double r = f.a();
                    if (f.b() > 0.5f) {
                        Kd.board(g, m, p, r, left, up, age * 0.01f, 0, 0, 1, 1, Kd.rgb(f.color(), 0.95f * a));
                    } else {
                        double rot = age * 0.015;
                        double crx = Math.cos(rot) * r, srx = Math.sin(rot) * r;
                        Vec3 q = p.add(0, 0.10, 0);
                        Kd.tquad(g, m, q.add(-crx + srx, 0, -srx - crx), q.add(crx + srx, 0, srx - crx),
                                q.add(crx - srx, 0, srx + crx), q.add(-crx - srx, 0, -srx + crx),
                                0, 0, 1, 1, Kd.rgb(f.color(), 0.9f * a));
                    }
                }
                case 15 -> {
                    // Ground crack growing from p toward p2.
                    float a = Kd.life(age, L, 2, L * 0.5f);
                    float grow = Kd.smooth(age / 6);
                    Vec3 b = f.p2().subtract(c);
                    crack(bs, m, p, p.add(b.subtract(p).scale(grow)), f.a(), f.color(), a, f.extra());
                }
                case 16 -> {
                    // Sparks: bright embers with a white core.
                    if (in.px == null) continue;
                    float a = 1 - t;
                    VertexConsumer g = bs.getBuffer(KzTypes.texGlow(GLOW));
                    for (int i = 0; i < in.px.length; i++) {
                        // Adds velocity × partial tick so sparks move smoothly between tick
                        // updates.
                        Vec3 q = new Vec3(in.px[i] + in.vx[i] * pt - c.x, in.py[i] + in.vy[i] * pt - c.y,
                                in.pz[i] + in.vz[i] * pt - c.z);
                        Kd.board(g, m, q, in.size[i] * 1.6, left, up, 0, 0, 0, 1, 1, Kd.rgb(f.color(), a));
                        Kd.board(g, m, q, in.size[i] * 0.6, left, up, 0, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, a * 0.8f));
                    }
                }
                case 17 -> {
                    // Smoke: rising, growing, fading plumes.
                    VertexConsumer v = bs.getBuffer(KzTypes.texVeil(SMOKE));
                    for (int i = 0; i < 10; i++) {
                        // Each plume is offset by 0.1 and rises at 0.05 per tick, so each one
                        // loops every 20 ticks. Its alpha falls as it climbs.
                        float k = (age * 0.05f + i * 0.10f) % 1;            // rises through [0,1)
                        Vec3 q = p.add(Math.sin(i * 2.1) * f.a() * 0.4, k * f.b(), Math.cos(i * 1.7) * f.a() * 0.4);
                        float axx = (1 - k) * Kd.life(age, L, 4, L * 0.4f) * 0.6f;
                        Kd.board(v, m, q, f.a() * (0.4 + k), left, up, i + age * 0.01f, 0, 0, 1, 1, Kd.rgb(f.color(), axx));
                    }
                }
                case 18 -> wave(bs, m, p, f, age, L, left, up);
                case 20 -> {
                    // A camera-facing swirl turning at rate b; dark colours draw a near-black veil.
                    float a = Kd.life(age, L, 4, Math.min(10, L * 0.4f));
                    double r = f.a();
                    double rot = age * f.b();
                    double cr = Math.cos(rot) * r, sr = Math.sin(rot) * r;
                    boolean dark = lum(f.color()) < 0.12f;
                    VertexConsumer g = bs.getBuffer(dark ? KzTypes.texVeil(SWIRL) : KzTypes.texGlow(SWIRL));
                    float[] col = dark ? new float[]{0.02f, 0f, 0.04f, 0.9f * a} : Kd.rgb(f.color(), 0.8f * a);
                    Vec3 ax = left, ay = up;
                    Vec3 u1 = ax.scale(cr).add(ay.scale(sr)), u2 = ay.scale(cr).subtract(ax.scale(sr));
                    Kd.tquad(g, m, p.subtract(u1).subtract(u2), p.add(u1).subtract(u2),
                            p.add(u1).add(u2), p.subtract(u1).add(u2), 0, 0, 1, 1, col);
                }
                case 21 -> {
                    // A tapered streak from p to p2 with a white inner streak on its far half.
                    float a = 1 - t;
                    Vec3 b = f.p2().subtract(c);
                    VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
                    Kd.strip(g, m, p, b, f.a() * 0.3, f.a(), Kd.rgb(f.color(), 0), Kd.rgb(f.color(), 0.85f * a));
                    Kd.strip(g, m, p.lerp(b, 0.5), b, f.a() * 0.1, f.a() * 0.35, Kd.rgb(0xFFFFFF, 0), Kd.rgb(0xFFFFFF, 0.8f * a));
                }
                case 23 -> ghost(bs, p, f, age, L);
                case 24 -> scar(bs, m, p, f.p2().subtract(c), f.a(), f.color(), t, age, f.extra());
                case 26 -> {
                    // The tear: opens slowly, then tears wide open, then settles back to a
                    // smaller size.
                    double open = age < 44 ? 0.25 * age / 44
                            : age < 56 ? Mth.lerp(Kd.smooth((age - 44) / 12f), 0.25, 11)
                            : Mth.lerp(Kd.smooth((age - 56) / 60f), 11f, 5f);
                    float a = Kd.life(age, L, 4, 30);
                    float gtt = mc.level != null ? (float) (mc.level.getGameTime() % 100000L) + pt : age;
                    CosmicTear.world(bs, m, p, Vec3.ZERO, 300.0, open, a, gtt, (int) f.extra());
                }
                default -> { }
            }
        }
        bs.endBatch();
    }

    /**
     * Grounded scar: a dark soot gash plus a hot glowing ribbon that cools with
     * {@code t} and pulses.
     */
    private static void scar(KzBuf bs, Matrix4f m, Vec3 a, Vec3 b, float w, int color, float t, float age, int seed) {
        Vec3 d = b.subtract(a);
        double len = d.horizontalDistance(); // laid along the floor
        if (len < 0.05) return;
        // Dividing by the horizontal length makes side a unit vector. The length check above keeps
        // that from dividing by near zero.
        Vec3 side = new Vec3(-d.z, 0, d.x).scale(1.0 / len);
        // A fixed seed draws the same jagged scar every frame.
        RandomSource r = RandomSource.create(seed);
        // Four points along the gash; the middle two are offset laterally for a jagged fissure.
        Vec3[] pts = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            double k = i / 3.0;
            // The end points are not offset, so the scar starts and ends exactly on a and b.
            pts[i] = a.add(d.scale(k)).add(side.scale(i == 0 || i == 3 ? 0 : (r.nextDouble() - 0.5) * w * 0.6))
                    .add(0, 0.07, 0);
        }
        float heat = 1 - t;
        // The blackened gash: wide, dark, near-opaque when fresh.
        VertexConsumer v = (VertexConsumer) bs.getBuffer(KzTypes.VEIL);
        // Soot stays at full alpha until heat falls below a third, i.e. past t ≈ 0.67.
        float[] soot = new float[]{0.03f, 0.02f, 0.02f, 0.55f * Math.min(1f, heat * 3f)};
        for (int i = 0; i < 3; i++) {
            Vec3 s0 = side.scale(w * 1.5), q0 = pts[i], q1 = pts[i + 1];
            Kd.quad(v, m, q0.add(s0), q1.add(s0), q1.subtract(s0), q0.subtract(s0), soot);
        }
        // The hot ribbon running through it: near-white at first, then the given colour,
        // then cooling to a red ember.
        float[] cc = Kd.rgb(color, 1f);
        float[] white = new float[]{1f, 0.97f, 0.90f, 1f};
        float[] ember = new float[]{0.75f, 0.12f, 0.02f, 1f};
        float[] hot;
        // White to the colour over the first 15% of life, then to ember by t = 0.65; after that it
        // stays ember.
        if (t < 0.15f) hot = Kd.mixc(white, cc, t / 0.15f);
        else hot = Kd.mixc(cc, ember, Math.min(1f, (t - 0.15f) / 0.5f));
        float glowA = (float) Math.pow(heat, 1.2) * (0.85f + 0.15f * Mth.sin(age * 0.6f + seed));
        VertexConsumer g = bs.getBuffer(KzTypes.GLOW);
        for (int i = 0; i < 3; i++) {
            Vec3 q0 = pts[i], q1 = pts[i + 1];
            Vec3 s1 = side.scale(w * 0.75), s2 = side.scale(w * 0.28);
            // outer glow band, then the bright core inside it
            Kd.quad(g, m, q0.add(s1), q1.add(s1), q1.subtract(s1), q0.subtract(s1),
                    new float[]{hot[0], hot[1], hot[2], 0.35f * glowA});
            Kd.quad(g, m, q0.add(s2), q1.add(s2), q1.subtract(s2), q0.subtract(s2),
                    new float[]{hot[0], hot[1], hot[2], 0.9f * glowA});
        }
    }

    /**
     * A ghost of the boss: its model, tinted and drawn full-bright, fading out over the
     * effect's life. Two passes: a brightened core and a larger, fainter afterimage that
     * grows as it fades.
     */
    private static void ghost(KzBuf bs, Vec3 p, KzNet.FxMsg f, float age, float L) {
        Minecraft mc = Minecraft.getInstance();
        // extra() is the entity id. Nothing is drawn unless it resolves to a KazanovEntity with a
        // KazanovRenderer.
        if (!(mc.level.getEntity((int) f.extra()) instanceof KazanovEntity k)
                || !(mc.getEntityRenderDispatcher().getRenderer(k) instanceof KazanovRenderer kr)) return;
        KazanovModel model = (KazanovModel) kr.getModel();
        float t = Mth.clamp(age / L, 0, 1);
        float a = (float) Math.pow(1 - t, 1.6);
        if (a <= 0.01f) return;
        int c = f.color();
        for (int pass = 0; pass < 2; pass++) {
            PoseStack ps = new PoseStack();
            ps.translate(p.x, p.y, p.z);
            // a() is read as the yaw in degrees.
            ps.rotate(Axis.YP.rotationDegrees(180 - f.a())); // yaw
            float s = f.b() * (1 + (pass == 0 ? 0f : 0.08f + 0.25f * t)); // the afterimage grows as it fades
            ps.scale(s, s, s);
            // Flips X and Y as the living model does, then drops the feet to the mark.
            ps.scale(-1, -1, 1);
            ps.translate(0, -1.501, 0); // feet to the mark, as the living model
            float kk = pass == 0 ? a : a * 0.45f;
            // Tint by the colour scaled by the fade; the core pass is brightened further.
            int r = (int) (((c >> 16) & 0xFF) * kk), g = (int) (((c >> 8) & 0xFF) * kk), b = (int) ((c & 0xFF) * kk);
            if (pass == 0) { r = Math.min(255, r + (int) (120 * a)); g = Math.min(255, g + (int) (120 * a)); b = Math.min(255, b + (int) (120 * a)); }
            int argb = 0xFF000000 | (r << 16) | (g << 8) | b;
            model.renderToBuffer(ps, bs.getBuffer(KzTypes.eyes(pass == 0 ? KazanovRenderer.TEX : KazanovRenderer.GLOW)),
                    0xF000F0, OverlayTexture.NO_OVERLAY, argb);
        }
    }

    /** Perceived brightness (0..1) of a 0xRRGGBB colour. */
    static float lum(int c) {
        // Example: 0x1E1E1E gives 0.118, which counts as dark below 0.12; 0x202020 gives 0.125,
        // which does not.
        return (((c >> 16) & 0xFF) * 0.3f + ((c >> 8) & 0xFF) * 0.59f + (c & 0xFF) * 0.11f) / 255f;
    }

    private static void drawDebris(Inst in, Vec3 c, float pt, KzBuf bs) {
        if (in.px == null) return;
        Minecraft mc = Minecraft.getInstance();
        PoseStack ps = new PoseStack();
        float age = mc.level.getGameTime() + pt - in.born;
        // Shrink each fragment away over the last 15 ticks of the effect.
        float shrink = Mth.clamp((in.m.life() - age) / 15f, 0, 1);
        for (int i = 0; i < in.px.length; i++) {
            // Skip spent fragments and those too close to the camera.
            double dx = in.px[i] - c.x, dy = in.py[i] - c.y, dz = in.pz[i] - c.z;
            // Hides fragments within √5 ≈ 2.24 blocks of the camera.
            if (in.size[i] <= 0 || dx * dx + dy * dy + dz * dz < 5) continue;
            ps.pushPose();
            ps.translate(in.px[i] + in.vx[i] * pt - c.x, in.py[i] + in.vy[i] * pt - c.y,
                    in.pz[i] + in.vz[i] * pt - c.z);
            ps.rotate(Axis.XP.rotationDegrees((float) in.rot[i]));
            ps.rotate(Axis.YP.rotationDegrees((float) in.rot[i] * 0.7f));
            float s = in.size[i] * shrink;
            ps.scale(s, s, s);
            // Centres the unit block on the fragment so the rotations above spin it about its
            // middle.
            ps.translate(-0.5, -0.5, -0.5);
            // The exception is caught inside the push/pop pair, so the pose stack stays balanced
            // when a block fails to draw.
            try {
                KzBlocks.draw(in.st[i], ps.last(), bs.getBuffer(KzBlocks.type()));
            } catch (RuntimeException ignored) {
            }
            ps.popPose();
        }
    }

    /**
     * A crescent of light swept on the plane of {@code fwd} rotated by {@code roll}:
     * bright at the arc's middle, tapering to nothing at its tips, with a white edge
     * outside a coloured body. {@code sw} (0..1) sweeps it from one tip to the other.
     */
    static void slash(VertexConsumer g, Matrix4f m, Vec3 p, Vec3 fwd, float radius, float roll, float sw, int color, float a) {
        Vec3 f = fwd.normalize(), side = f.cross(new Vec3(0, 1, 0));
        // When fwd is vertical the cross product vanishes, so a fixed X axis stands in.
        if (side.lengthSqr() < 1e-6) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(f).normalize();
        Vec3 s2 = side.scale(Math.cos(roll)).add(up.scale(Math.sin(roll))); // fan across the plane
        int n = 28;
        // The arc spans ±1.25 rad. sw moves the far end a1 from −1.25 (nothing drawn) to +1.25
        // (the full arc).
        double th = 1.25, a0 = -th, a1 = -th + 2 * th * sw;
        float[] cc = Kd.rgb(color, 0.9f * a), ce = Kd.rgb(color, 0f);
        float[] cw = Kd.rgb(0xFFFFFF, 0.8f * a);
        for (int i = 0; i < n; i++) {
            double t0 = a0 + (a1 - a0) * i / n, t1 = a0 + (a1 - a0) * (i + 1) / n;
            // k is 1 over the middle 75% of the arc and ramps to 0 across the last quarter at each
            // tip.
            double k0 = Mth.clamp((1 - Math.abs(t0 / th)) / 0.25, 0, 1), k1 = Mth.clamp((1 - Math.abs(t1 / th)) / 0.25, 0, 1);
            Vec3 d0 = f.scale(Math.cos(t0)).add(s2.scale(Math.sin(t0)));
            Vec3 d1 = f.scale(Math.cos(t1)).add(s2.scale(Math.sin(t1)));
            double w0 = radius * 0.22 * k0, w1 = radius * 0.22 * k1;
            Vec3 o0 = p.add(d0.scale(radius)), o1 = p.add(d1.scale(radius));
            Vec3 i0 = p.add(d0.scale(radius - w0)), i1 = p.add(d1.scale(radius - w1));
            // the crescent body: transparent inside → coloured edge
            Kd.v(g, m, i0, ce); Kd.v(g, m, i1, ce);
            Kd.v(g, m, o1, scale(cc, (float) k1)); Kd.v(g, m, o0, scale(cc, (float) k0));
            // plus the white band just outside the edge
            Vec3 e0 = p.add(d0.scale(radius + 0.08)), e1 = p.add(d1.scale(radius + 0.08));
            Kd.v(g, m, o0, scale(cw, (float) k0)); Kd.v(g, m, o1, scale(cw, (float) k1));
            Kd.v(g, m, e1, ce); Kd.v(g, m, e0, ce);
        }
    }

    /** Scale an RGBA tuple's alpha by {@code k}. */
    static float[] scale(float[] c, float k) {
        return new float[]{c[0], c[1], c[2], c[3] * k};
    }

    /** A midpoint-displaced bolt from a to b, white-hot core + tinted halo, recursing into forks. */
    static void lightning(VertexConsumer g, Matrix4f m, Vec3 a, Vec3 b, double w, int color, float alpha, RandomSource r, int depth) {
        Vec3 d = b.subtract(a);
        double len = d.length();
        if (len < 0.2) return;
        // Subdivision levels scale with the length so long bolts stay finely jagged.
        List<Vec3> pts = new ArrayList<>();
        pts.add(a);
        pts.add(b);
        // About log2(len/0.6) halvings, clamped to 2..7. A 10-block bolt gets 4, i.e. 16 segments.
        int levels = Mth.clamp((int) (Math.log(len / 0.6) / Math.log(2)), 2, 7);
        Vec3[] ax = Kd.across(d);
        for (int lv = 0; lv < levels; lv++) {
            List<Vec3> out = new ArrayList<>(pts.size() * 2);
            // The first split jitters less than later ones.
            double k = lv == 0 ? 0.32 : 0.42;
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 p = pts.get(i), q = pts.get(i + 1);
                double sl = p.distanceTo(q);
                out.add(p);
                out.add(p.lerp(q, 0.5).add(ax[0].scale((r.nextDouble() - 0.5) * sl * k)).add(ax[1].scale((r.nextDouble() - 0.5) * sl * k)));
            }
            out.add(pts.get(pts.size() - 1));
            pts = out;
        }
        // A white-hot core along the polyline + a tinted body and halo, tapering toward
        // the far end, one flicker brightness for the whole bolt.
        float fl = alpha * (0.65f + 0.35f * r.nextFloat());
        float[] core = Kd.rgb(0xFFFFFF, 0.95f * fl), col = Kd.rgb(color, 0.5f * fl), halo = Kd.rgb(color, 0.12f * fl);
        int n = pts.size();
        for (int i = 0; i < n - 1; i++) {
            Vec3 p = pts.get(i), q = pts.get(i + 1);
            double taper = 1 - 0.55 * i / n;
            Kd.strip(g, m, p, q, w * 0.16 * taper, w * 0.16 * taper, core, core);
            Kd.strip(g, m, p, q, w * 0.6 * taper, w * 0.6 * taper, col, col);
            // The halo spans two segments at a time and is drawn on every other index.
            if (i % 2 == 0) Kd.strip(g, m, p, pts.get(Math.min(n - 1, i + 2)), w * 2.4 * taper, w * 2.4 * taper, halo, halo);
        }
        // Depth drops by one per fork level, so recursion stops at 0. A depth of 2 gives 1..4
        // forks, each narrower (×0.55) and fainter (×0.75).
        if (depth > 0) {
            int forks = 1 + r.nextInt(2 + depth);
            for (int f = 0; f < forks; f++) {
                // Forks only branch from interior points, never from either end.
                int at = 1 + r.nextInt(Math.max(1, n - 2));
                Vec3 p = pts.get(at);
                double rest = len * (1 - (double) at / n);
                Vec3 dir = d.normalize().add(ax[0].scale((r.nextDouble() - 0.5) * 1.6)).add(ax[1].scale((r.nextDouble() - 0.5) * 1.6)).normalize();
                lightning(g, m, p, p.add(dir.scale(rest * (0.25 + r.nextDouble() * 0.35))), w * 0.55, color, alpha * 0.75f, r, depth - 1);
            }
        }
    }

    /** A crack: jagged dark seam + hot glowing core along the ground. */
    private static void crack(KzBuf bs, Matrix4f m, Vec3 a, Vec3 b, float w, int color, float alpha, int seed) {
        Vec3 d = b.subtract(a);
        double len = d.horizontalDistance(); // laid along the floor
        if (len < 0.1) return;
        Vec3 side = new Vec3(-d.z, 0, d.x).normalize();
        // One segment per 1.5 blocks, and never fewer than 3.
        int n = Math.max(3, (int) (len / 1.5));
        float[] dark = {0.05f, 0.02f, 0.02f, 0.7f * alpha};
        float[] hot = Kd.rgb(color, 0.95f * alpha);
        float[] white = Kd.rgb(0xFFF0D0, 0.8f * alpha);
        for (int pass = 0; pass < 2; pass++) {
            // Reseeding each pass makes the glowing core trace exactly the dark seam drawn in the
            // first pass.
            RandomSource r = RandomSource.create(seed); // the same jagged line each pass
            VertexConsumer vc = bs.getBuffer(pass == 0 ? KzTypes.VEIL : KzTypes.GLOW);
            Vec3 prev = a.add(0, 0.1, 0);
            for (int i = 1; i <= n; i++) {
                Vec3 q = a.add(d.scale((double) i / n))
                        .add(side.scale(i < n ? (r.nextDouble() - 0.5) * w * 3.0 : 0))
                        .add(0, 0.1, 0);
                if (pass == 0) {
                    Vec3 s1 = side.scale(w * 1.6);
                    Kd.quad(vc, m, prev.add(s1), q.add(s1), q.subtract(s1), prev.subtract(s1), dark);
                } else {
                    Vec3 s2 = side.scale(w * 0.55), s3 = side.scale(w * 0.18);
                    Kd.quad(vc, m, prev.add(s2), q.add(s2), q.subtract(s2), prev.subtract(s2), hot);
                    Kd.quad(vc, m, prev.add(s3), q.add(s3), q.subtract(s3), prev.subtract(s3), white);
                }
                prev = q;
            }
        }
    }

    /** Submit the floating damage numbers, upright and camera-facing. */
    public static void submitNumbers(SubmitCustomGeometryEvent e) {
        if (LIVE.isEmpty() || SpaceView.on()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        double now = mc.level.getGameTime() + pt;
        Vec3 c = e.getLevelRenderState().cameraRenderState.pos;
        for (Inst in : LIVE) {
            KzNet.FxMsg f = in.m;
            // Only kind 13 is drawn here; the render0 switch draws nothing for it.
            if (f.kind() != 13) continue;
            float age = (float) (now - in.born);
            if (age < 0) continue;
            number(f, f.p().subtract(c), age, Math.max(1, f.life()), e.getSubmitNodeCollector());
        }
    }

    private static void number(KzNet.FxMsg f, Vec3 p, float age, float L, SubmitNodeCollector out) {
        Minecraft mc = Minecraft.getInstance();
        // Rebuilds a 64-bit value from two ints, high word first. The low word is masked so its
        // sign does not spread into the high bits: {1, -1} gives 0x1_FFFFFFFF. data() needs at
        // least two entries.
        long v = ((long) f.data()[0] << 32) | (f.data()[1] & 0xFFFFFFFFL);
        // Phase.num is called only for non-zero values.
        String s = v == 0 ? "-" : Phase.num(v); // zero shows as a dash
        float a = Kd.life(age, L, 2, 10);
        PoseStack ps = new PoseStack();
        ps.translate(p.x, p.y + age * 0.05, p.z); // a slow rise
        ps.rotate(mc.gameRenderer.mainCamera().rotation());
        // Larger for bigger numbers, with a brief pop when it appears.
        float sc = 0.035f * (1f + (float) Math.log10(Math.max(10, v)) * 0.12f)
                * (1f + 0.4f * Math.max(0f, 1f - age / 4f));
        // Negative Y flips text, which lays out downward, to stand upright.
        ps.scale(sc, -sc, sc);
        Font font = mc.font;
        // Alpha never drops below 0.05 (13 of 255).
        int alpha = ((int) (Mth.clamp(a, 0.05f, 1f) * 255)) << 24;
        float x = -font.width(s) / 2f;
        FormattedCharSequence seq = Component.literal(s).getVisualOrderText();
        // Dark shadow (offset) then the numeral's own colour on top; seen through walls, full-bright.
        out.submitText(ps, x + 1, 1, seq, false, Font.DisplayMode.SEE_THROUGH, 0xF000F0, alpha | 0x301000, 0, 0);
        out.submitText(ps, x, 0, seq, false, Font.DisplayMode.SEE_THROUGH, 0xF000F0, alpha | (f.color() & 0xFFFFFF), 0, 0);
    }

    /**
     * An expanding arc of fire along the ground: a ground glow band behind the front,
     * smoke sheets above and flame sheets along the wall, with per-segment height
     * flicker. The arc is centred on the direction {@code p2} with half-angle {@code c}.
     */
    private static void wave(KzBuf bs, Matrix4f m, Vec3 p, KzNet.FxMsg f, float age, float L, Vec3 left, Vec3 up) {
        float t = Mth.clamp(age / L, 0, 1);
        double r = f.a() * t;                  // outer radius, growing linearly over the life
        double H = f.b();                      // wall height
        double span = f.c();                   // half-arc in radians
        Vec3 dir = f.p2();
        double base = Math.atan2(dir.z, dir.x);
        // Arc length on the current radius, using at least radius 1. Example: span 0.8 at r = 20
        // gives 32 blocks and 14 segments, clamped to 6..240.
        double arc = 2 * span * Math.max(1, r); // arc length → one segment per ~2.2 blocks
        int n = Mth.clamp((int) (arc / 2.2), 6, 240);
        float a = Kd.life(age, L, 3, L * 0.35f);
        // The 8-frame fire sheet, keyed off age so the wall licks in step.
        int fr = (int) (age * 0.6f) % 8;
        for (int pass = 0; pass < 3; pass++) {
            // 0 = ground glow, 1 = smoke, 2 = fire.
            VertexConsumer vc = bs.getBuffer(pass == 0 ? KzTypes.GLOW
                    : pass == 1 ? KzTypes.texVeil(SMOKE) : KzTypes.texGlow(FLAME));
            for (int i = 0; i < n; i++) {
                double a0 = base - span + 2 * span * i / n;
                double a1 = base - span + 2 * span * (i + 1) / n;
                Vec3 q0 = p.add(Math.cos(a0) * r, 0, Math.sin(a0) * r);
                Vec3 q1 = p.add(Math.cos(a1) * r, 0, Math.sin(a1) * r);
                // Each segment's height waves over time, a travelling flicker.
                double h = H * (0.7 + 0.3 * Math.sin(i * 1.7 + age * 0.3));
                if (pass == 0) {
                    // Ground glow band up to 6 blocks behind the front.
                    double rb = Math.max(0, r - 6);
                    Vec3 b0 = p.add(Math.cos(a0) * rb, 0.15, Math.sin(a0) * rb);
                    Vec3 b1 = p.add(Math.cos(a1) * rb, 0.15, Math.sin(a1) * rb);
                    Kd.quad(vc, m, b0, b1, q1.add(0, 0.15, 0), q0.add(0, 0.15, 0), Kd.rgb(f.color(), 0.35f * a));
                } else if (pass == 1) {
                    // Smoke sheet above the flames.
                    Kd.tquad(vc, m, q0.add(0, h * 0.6, 0), q1.add(0, h * 0.6, 0), q1.add(0, h * 1.6, 0), q0.add(0, h * 1.6, 0),
                            0, 0, 1, 1, new float[]{0.08f, 0.04f, 0.03f, 0.55f * a});
                } else {
                    // The flame wall, plus a lower, paler layer on an offset frame.
                    Kd.tquad(vc, m, q0, q1, q1.add(0, h, 0), q0.add(0, h, 0), 0, fr / 8f, 1, (fr + 1) / 8f,
                            Kd.rgb(f.color(), 0.8f * a));
                    // The paler layer runs three frames ahead, wrapping within the 8 rows.
                    Kd.tquad(vc, m, q0, q1, q1.add(0, h * 0.55, 0), q0.add(0, h * 0.55, 0), 0, (fr + 3) % 8 / 8f, 1,
                            ((fr + 3) % 8 + 1) / 8f, Kd.rgb(0xFFF0C0, 0.45f * a));
                }
            }
        }
    }

    static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** One live effect: the message, its arrival tick, and particle state for debris/sparks. */
    static final class Inst {
        final KzNet.FxMsg m;
        final long born;
        final RandomSource r;
        double[] px, py, pz, vx, vy, vz, rot;
        BlockState[] st;
        float[] size;

        Inst(KzNet.FxMsg m, long born) {
            this.m = m;
            this.born = born;
            // The seed mixes birth tick, kind and position, so the same message arriving on the
            // same tick scatters the same way.
            r = RandomSource.create(born * 31 + m.kind() * 7L + (long) (m.x() * 13 + m.z() * 17));
        }

    }
}
