/*
 * Renders a custom sky for the Echo dimension: an opaque gradient dome, a dusk glow, a star field
 * and distant galaxies turned about AXIS, then the Sun and Moon. EchoSky.renderSky drives each
 * frame through echo, and the clouds and weather hooks return true without drawing anything.
 * tick() advances the shared static wheel state (turn, spd) once per game tick. sunDir, moonDir,
 * daylight and turned read that state, extrapolated by the partial tick. light() and fog() feed
 * the same daylight back into the client clock and the fog colour. build() fills the star and
 * Milky Way buffers and the bright-star arrays once, on first use.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.fight.Scenes;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.oit.OitRenderPassProvider;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;

//  The Echo sky: a gradient dome, a starfield and distant objects that turn
//  about AXIS with the wheel, and a Sun and Moon placed on the same wheel.
//  Everything here is pinned to HOME, RISE and AXIS.
public final class Heavens {
    /**
     * Static-only holder; never instantiated.
     */
    private Heavens() {
    }

    // one of six equirectangular world textures, picked by index
    static Identifier world(int i) {
        // The modulo wraps indices 6 and above back onto the six files, e.g. 8 loads world_eq_2.
        return AosoKazanov.id("textures/space/world_eq_" + (i % 6) + ".png");
    }

    // star tint from a uniform sample: warm reds through white to blue
    static float[] starColour(float u) {
        // The thresholds split a uniform sample into bands of 15%, 20%, 25%, 25% and 15%, e.g. u =
        // 0.5 gives the near-white {1, 0.96, 0.88}. Each call returns a fresh array.
        return u < 0.15f ? new float[]{1.0f, 0.62f, 0.45f}
                : u < 0.35f ? new float[]{1.0f, 0.82f, 0.62f}
                : u < 0.6f ? new float[]{1.0f, 0.96f, 0.88f}
                : u < 0.85f ? new float[]{0.9f, 0.94f, 1.0f}
                : new float[]{0.7f, 0.8f, 1.0f};
    }

    /**
     * One quad per star, so the baked buffer holds 36000 vertices.
     */
    static final int NSTARS = 9000;
    // the brightest stars, kept for the twinkle pass
    static final int NBRIGHT = 140;
    /**
     * Unit direction (BX, BY, BZ), half-size, twinkle phase in [0, 6.28) and colour of the bright
     * stars. build fills them in star order from the first NBRIGHT stars whose mag exceeds 0.25.
     */
    static final float[] BX = new float[NBRIGHT];
    static final float[] BY = new float[NBRIGHT];
    static final float[] BZ = new float[NBRIGHT];
    static final float[] BS = new float[NBRIGHT];
    static final float[] BP = new float[NBRIGHT];
    static final float[][] BC = new float[NBRIGHT][];
    // galactic plane normal, tilted 62 degrees so the band crosses the sky diagonally
    static final Vec3 GAL_N = new Vec3(0.0, Math.cos(Math.toRadians(62.0)), Math.sin(Math.toRadians(62.0)));
    /**
     * turn is the accumulated wheel angle in radians, spd the step added on the last tick, and
     * lastTick the game time tick() last ran at.
     */
    private static double turn;
    private static double spd;
    private static long lastTick = -1L;
    static final Vec3 HOME = Scenes.MOON_DIR;
    /**
     * RISE is the world up vector with its HOME component removed, so it is perpendicular to HOME
     * in the vertical plane through it.
     */
    static final Vec3 RISE = new Vec3(0d, 1d, 0d).subtract(HOME.scale(HOME.y)).normalize();
    /**
     * AXIS = HOME × RISE. Rodrigues' formula then gives AXIS × HOME = RISE, so rotate(HOME, AXIS,
     * a) equals onWheel(a), and the matrix rotations in turned and starfield move the sky along
     * the same wheel.
     */
    static final Vec3 AXIS = HOME.cross(RISE).normalize();
    /**
     * Apparent Sun radius in degrees used by covered; bodies draws the Sun with the same 2.6.
     */
    static final float SUN_DEG = 2.6f;
    /**
     * 481 samples at 50-tick spacing cover day times 0 through 24000 inclusive.
     */
    private static final float[] DARKEN = new float[481];
    /**
     * Overwritten by every sphere call, so its values only hold for the draw that set them.
     */
    private static final Orb.Pose POSE = new Orb.Pose();
    /**
     * Baked meshes keyed by the caller's string and never evicted. Colour, light, ambient and
     * break are baked in on first use, so a key must change whenever those inputs change.
     */
    private static final Map<String, Orb.Baked> BAKED = new HashMap<>();

    // vanilla sky darkening sampled every 50 ticks over a full day
    static {
        for (int i = 0; i <= 480; i++) {
            DARKEN[i] = darkenAt(i * 50L);
        }
    }

    /**
     * Lazy and idempotent: the null check on stars makes every later call, including the one
     * starfield makes each frame, return at once.
     */
    static void build() {
        if (Heavens.stars != null) {
            return;
        }
        // The fixed seed reproduces the same sky and the same bright-star list on every run.
        var r = new Random(4242L);
        // The star field: every star is its own quad on the sky sphere at
        // radius 100; odd-indexed stars are concentrated toward the galactic plane
        BufferBuilder buf = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int nb = 0;
        for (int i = 0; i < NSTARS; i++) {
            double x;
            double y;
            double z;
            double gd;
            // Picks a uniform point on the unit sphere: y uniform in [-1, 1] and a uniform angle
            // around it. Even-indexed stars keep their first point. Odd ones retry until accepted
            // with probability exp(-(gd/0.2)²), where gd is the distance from the galactic plane.
            // gd = 0.2 is accepted about 37% of the time, gd = 0.5 only about 0.2%.
            do {
                double zz = (r.nextDouble() * 2.0) - 1.0;
                double th = r.nextDouble() * Math.PI * 2.0;
                double rr = Math.sqrt(1.0 - (zz * zz));
                x = rr * Math.cos(th);
                y = zz;
                z = rr * Math.sin(th);
                gd = Math.abs((x * Heavens.GAL_N.x) + (y * Heavens.GAL_N.y) + (z * Heavens.GAL_N.z));
            } while (i % 2 != 0 && !(r.nextDouble() < Math.exp(-((gd / 0.2) * (gd / 0.2)))));
            // Raising a uniform sample to the 7th power piles values near 0. Size runs from 0.22
            // to 1.47, and mag exceeds 0.25 only when the sample exceeds about 0.82, roughly 18%
            // of stars.
            double mag = Math.pow(r.nextDouble(), 7.0);
            float size = (float) (0.22 + (1.25 * mag));
            // Alpha runs from 0.25 to 1.0 and saturates once mag reaches about 0.167, whatever the
            // random term.
            float a = (float) (0.25 + (0.75 * Math.min(1.0, (mag * 6.0) + (r.nextDouble() * 0.25))));
            float[] c = starColour(r.nextFloat());
            var d = new Vec3(x, y, z);
            // The bright branch draws an extra nextFloat for the phase. Changing this condition
            // therefore shifts the random sequence and moves every later star.
            if (mag > 0.25 && nb < Heavens.NBRIGHT) {
                Heavens.BX[nb] = (float) x;
                Heavens.BY[nb] = (float) y;
                Heavens.BZ[nb] = (float) z;
                Heavens.BS[nb] = size;
                Heavens.BP[nb] = r.nextFloat() * 6.28f;
                Heavens.BC[nb] = c;
                nb++;
            }
            // quad facing the origin, spanned by two vectors perpendicular to d
            var up = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            // u is perpendicular to d, and v to both. Each has length size, so the corners c2 ± u
            // ± v form a square of side 2·size on the radius-100 shell.
            var u = d.cross(up).normalize().scale(size);
            var v = d.cross(u).normalize().scale(size);
            var c2 = d.scale(100.0);
            buf.addVertex((float) (c2.x - u.x - v.x), (float) (c2.y - u.y - v.y), (float) (c2.z - u.z - v.z))
                    .setUv(0.0f, 0.0f).setColor(c[0], c[1], c[2], a);
            buf.addVertex((float) (c2.x + u.x - v.x), (float) (c2.y + u.y - v.y), (float) (c2.z + u.z - v.z))
                    .setUv(1.0f, 0.0f).setColor(c[0], c[1], c[2], a);
            buf.addVertex((float) (c2.x + u.x + v.x), (float) (c2.y + u.y + v.y), (float) (c2.z + u.z + v.z))
                    .setUv(1.0f, 1.0f).setColor(c[0], c[1], c[2], a);
            buf.addVertex((float) (c2.x - u.x + v.x), (float) (c2.y - u.y + v.y), (float) (c2.z - u.z + v.z))
                    .setUv(0.0f, 1.0f).setColor(c[0], c[1], c[2], a);
        }
        // Uploaded once. The bright-star arrays were filled as a side effect of the same loop.
        Heavens.stars = upload(buf.buildOrThrow());
        // The Milky Way as a texture on a sphere of radius 110
        BufferBuilder gBuf = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // A 72 × 36 grid of 5° cells. Row 0 is latitude +90° and row 36 is −90°, longitude runs
        // from −π to π, and the UVs span the whole texture equirectangularly.
        int nlon = 72;
        int nlat = 36;
        for (int j = 0; j < nlat; j++) {
            for (int i = 0; i < nlon; i++) {
                int[][] q = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (var p : q) {
                    double lat = (Math.PI / 2.0) - (Math.PI * p[1] / nlat);
                    double lon = (Math.PI * 2.0 * p[0] / nlon) - Math.PI;
                    float x = (float) (Math.cos(lat) * Math.cos(lon) * 110.0);
                    float y = (float) (Math.sin(lat) * 110.0);
                    float z = (float) (Math.cos(lat) * Math.sin(lon) * 110.0);
                    gBuf.addVertex(x, y, z).setUv(p[0] / (float) nlon, p[1] / (float) nlat)
                            .setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }
        }
        Heavens.milky = upload(gBuf.buildOrThrow());
    }

    private static KzGl.Vbo upload(MeshData mesh) {
        return KzGl.Vbo.of(mesh);
    }

    // Milky Way, star field (with trails while the wheel turns) and the
    // twinkling bright stars, all additively blended
    static void starfield(Matrix4f m, float tt, float aMult, float trail) {
        // Skips work when the stars would be invisible; this also defers build until the first
        // frame that shows them.
        if (aMult <= 0.003f) {
            return;
        }
        build();
        KzGl.proj();
        KzGl.enableBlend();
        KzGl.blendAdd();
        KzGl.smooth(Heavens.MILKY);
        KzGl.setShaderTexture(0, Heavens.MILKY);
        KzGl.setShaderColor(1.0f, 1.0f, 1.0f, aMult * 0.42f);
        Heavens.milky.draw(m, KzGl.Sh.PTC);
        KzGl.smooth(Heavens.DOT);
        KzGl.setShaderTexture(0, Heavens.DOT);
        // while the wheel moves, draw the star field several more times,
        // turned back along the arc and fainter, leaving a trail
        int n = trail > 0.002f ? (Qual.low() ? 3 : Qual.reduced() ? 5 : 9) : 1;
        for (int i = 0; i < n; i++) {
            Matrix4f mm = m;
            if (i > 0) {
                // A negative angle places the copy behind the current position, because turned
                // rotates forward with a positive angle.
                mm = new Matrix4f(m).rotate(
                        new Quaternionf().rotateAxis(-trail * i * 0.5f, (float) Heavens.AXIS.x, (float) Heavens.AXIS.y, (float) Heavens.AXIS.z));
            }
            KzGl.setShaderColor(1.0f, 1.0f, 1.0f, aMult * (i == 0 ? 1.0f : 0.45f * (1.0f - (i / (float) n))));
            Heavens.stars.draw(mm, KzGl.Sh.PTC);
        }
        // The bright-star pass carries its fade in per-vertex alpha, so the uniform colour goes
        // back to white first.
        KzGl.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        KzGl.setShader(KzGl.Sh.PTC);
        KzGl.smooth(SkyFx.STAR);
        KzGl.setShaderTexture(0, SkyFx.STAR);
        // The bright-star quads are rebuilt every frame, with m applied to each vertex as it is
        // added rather than at draw time.
        BufferBuilder b = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (int i = 0; i < NBRIGHT; i++) {
            // two beating sines give each bright star its own twinkle
            float tw = 0.55f + (0.45f * Mth.sin((tt * (0.11f + (i % 7 * 0.023f))) + BP[i])
                    * Mth.sin(tt * 0.37f + (BP[i] * 3.0f)));
            // With tw in [0.1, 1.0], the size factor runs from 0.83 to 1.1 times 3.2·BS.
            float s = BS[i] * 3.2f * (0.8f + (0.3f * tw));
            float[] c = BC[i];
            var dd = new Vec3(BX[i], BY[i], BZ[i]);
            var u2 = Math.abs(dd.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            var uu = dd.cross(u2).normalize().scale(s);
            var vv = dd.cross(uu).normalize().scale(s);
            // Placed at radius 99, just inside the base star shell at 100.
            var c3 = dd.scale(99.0);
            float al = aMult * 0.5f * tw;
            b.addVertex(m, (float) (c3.x - uu.x - vv.x), (float) (c3.y - uu.y - vv.y), (float) (c3.z - uu.z - vv.z))
                    .setUv(0.0f, 0.0f).setColor(c[0], c[1], c[2], al);
            b.addVertex(m, (float) (c3.x + uu.x - vv.x), (float) (c3.y + uu.y - vv.y), (float) (c3.z + uu.z - vv.z))
                    .setUv(1.0f, 0.0f).setColor(c[0], c[1], c[2], al);
            b.addVertex(m, (float) (c3.x + uu.x + vv.x), (float) (c3.y + uu.y + vv.y), (float) (c3.z + uu.z + vv.z))
                    .setUv(1.0f, 1.0f).setColor(c[0], c[1], c[2], al);
            b.addVertex(m, (float) (c3.x - uu.x + vv.x), (float) (c3.y - uu.y + vv.y), (float) (c3.z - uu.z + vv.z))
                    .setUv(0.0f, 1.0f).setColor(c[0], c[1], c[2], al);
        }
        SkyFx.draw(b);
        // Leaves the default blend in place for whatever draws next.
        KzGl.defaultBlendFunc();
    }

    // a point on the wheel through HOME and RISE at the given angle
    static Vec3 onWheel(double angle) {
        // onWheel(0) is HOME, onWheel(π/2) is RISE and onWheel(π) is −HOME.
        return HOME.scale(Math.cos(angle)).add(RISE.scale(Math.sin(angle)));
    }

    // Once per game tick: while the wheel is held in Echo, ease the speed
    // toward it and integrate; otherwise walk forward to the end of the
    // current revolution and stop there.
    public static void tick() {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // The lastTick check makes repeated calls within the same game tick no-ops, so the speed
        // integrates once per tick.
        long now = mc.level.getGameTime();
        if (now == Heavens.lastTick) {
            return;
        }
        Heavens.lastTick = now;
        // While the wheel is held, spd eases toward target·2π radians per tick. The 0.035 factor
        // closes 3.5% of the gap per tick, halving it in about 20 ticks; e.g. a wheel of 0.01
        // settles near 0.0628 rad/tick.
        float target = SkyFx.active() && SkyFx.inEcho() ? SkyFx.wheel() : 0.0f;
        if (target > 1.0e-4f) {
            Heavens.spd = Mth.lerp(0.035, Heavens.spd, target * Math.PI * 2.0);
            Heavens.turn += Heavens.spd;
        } else {
            // distance left to the next whole revolution
            double rem = ((Math.PI * 2.0) - (Heavens.turn % (Math.PI * 2.0))) % (Math.PI * 2.0);
            // The upper bound is 2π − 0.001, so any angle within 0.001 of a whole turn, on either
            // side, snaps to exactly 0 and stops.
            if (rem < 0.001 || rem > 6.282185307179586) {
                Heavens.turn = 0.0;
                Heavens.spd = 0.0;
            } else {
                // The step is capped at max(5% of rem, 0.004), which eases the stop. E.g. spd 0.3
                // and rem 2.0 give a step of 0.1. Near the end the 0.004 floor carries turn into
                // the snap window. spd is set to the step so turnAt extrapolates consistently.
                double step = Math.min(rem, Math.min(Math.max(Heavens.spd, 0.01), Math.max(rem * 0.05, 0.004)));
                Heavens.spd = step;
                Heavens.turn += step;
            }
        }
        // Past 1000 whole turns the angle is reduced modulo 2π. This keeps double precision
        // without changing the rendered angle.
        if (Heavens.turn > 6283.185307179586) {
            Heavens.turn = Heavens.turn % (Math.PI * 2.0);
        }
    }

    // wheel angle interpolated to partial tick pt
    static double turnAt(float pt) {
        // turn already includes this tick's step, so pt in [0, 1) extrapolates toward the next
        // tick assuming the same step.
        return Heavens.turn + (Heavens.spd * pt);
    }

    /**
     * moon direction for this partial-tick, unturned when the wheel is at home
     **/
    public static Vec3 moonDir(float pt) {
        var base = SkyFx.moonDir();
        double a = turnAt(pt);
        // At whole turns the base direction is returned unchanged rather than rotated by a
        // multiple of 2π.
        if (Math.abs(a % (Math.PI * 2.0)) < 1.0e-4) {
            return base;
        }
        return Heavens.rotate(base, Heavens.AXIS, a);
    }

    public static Vec3 sunDir(float pt) {
        double a = turnAt(pt);
        float e = SkyFx.eclipseK();
        // a wobble that only applies while the wheel is moving fast
        double lag = Heavens.spd > 0.01 ? Math.sin(a * 0.21) * 0.8 : 0.0;
        // eclipseK 1 puts the Sun at the wheel angle itself, 0 half a turn on
        return Heavens.onWheel((a * 1.0) + (Math.PI * (1.0f - e)) + lag);
    }

    // Rodrigues: v turned about unit k by a
    static Vec3 rotate(Vec3 v, Vec3 k, double a) {
        // k must be a unit vector for the result to keep v's length; AXIS is normalised.
        double c = Math.cos(a);
        double s = Math.sin(a);
        return v.scale(c).add(k.cross(v).scale(s)).add(k.scale(k.dot(v) * (1 - c)));
    }

    static float moonRadiusDeg() {
        // Never below 3.1°; e.g. moonDeg 5 gives 4.4°.
        return Math.max(3.1f, SkyFx.moonDeg() * 0.88f);
    }

    // covered Sun fraction from the angular separation against the two radii
    static float covered(float pt) {
        var s = sunDir(pt);
        var mo = moonDir(pt);
        // Clamping the dot product keeps acos from returning NaN when rounding pushes it just past
        // ±1.
        double sep = Math.toDegrees(Math.acos(Mth.clamp(s.dot(mo), -1.0, 1.0)));
        double rm = Heavens.moonRadiusDeg();
        double rs = SUN_DEG;
        // A linear ramp: 0 at sep ≥ rm + rs, 1 at sep ≤ rm − rs. With rm = 3.1 and rs = 2.6, a
        // separation of 5.7° gives 0, 3.1° gives 0.5 and 0.5° gives 1.
        return (float) Mth.clamp(((rm + rs) - sep) / (2.0 * rs), 0.0, 1.0);
    }

    // 0 with the Sun below the horizon, 1 once it is up, dimmed by an eclipse
    public static float daylight(float pt) {
        var s = sunDir(pt);
        // A smoothstep ramp from Sun height −0.1 to 0.22; e.g. s.y = 0.06 gives 0.5.
        float up = Mth.clamp((float) ((s.y + 0.1) / 0.32), 0, 1);
        up = up * up * (3.0f - (2.0f * up));
        // Full coverage still leaves 3% of the daylight.
        return up * (1.0f - (0.97f * Heavens.covered(pt)));
    }

    // vanilla's sky darkening at the given day time
    private static float darkenAt(long dayTime) {
        // Returns values between 0.2 and 1.0; e.g. day time 6000 gives d0 = 0 and f = 0, so the
        // cosine term clamps to 1 and the result is 1.0.
        double d0 = Mth.frac(dayTime / 24000.0 - 0.25);
        double d1 = 0.5 - (Math.cos(d0 * Math.PI) / 2.0);
        float f = (float) ((d0 * 2.0) + d1) / 3.0f;
        float f1 = Mth.clamp((Mth.cos(f * ((float) Math.PI * 2.0f)) * 2.0f) + 0.2f, 0.0f, 1.0f);
        return (f1 * 0.8f) + 0.2f;
    }

    /**
     * first day time from noon on whose vanilla darkening is at or below the given light
     **/
    static long timeFor(float light) {
        // Indices 120 to 360 are day times 6000 to 18000, noon to midnight, at 50-tick resolution.
        // E.g. light 1.0 matches at 6000 straight away. A light below every sample falls through
        // to 18000.
        for (int i = 120; i <= 360; i++) {
            if (Heavens.DARKEN[i] <= light + 1.0e-4f) {
                return (i * 50L);
            }
        }
        return 18000L;
    }

    // set the client clock so vanilla's light level matches this sky's daylight
    public static void light(float pt) {
        var mc = Minecraft.getInstance();
        var l = mc.level;
        if (l == null || !SkyFx.inEcho()) {
            return;
        }
        float day = Heavens.daylight(pt);
        // Maps daylight 0..1 onto darkenAt's own range, 0.2..1.0, so timeFor always has a match
        // within that range.
        float light = 0.2f + (0.8f * day);
        // Only runs when the dimension has a default clock. Zeroing partialTick keeps
        // interpolation from moving off the chosen time.
        l.dimensionType().defaultClock().ifPresent(h -> {
            var c = l.clockManager().getInstance(h);
            c.totalTicks = Heavens.timeFor(light);
            c.partialTick = 0.0f;
        });
    }

    /**
     * Night-to-day lerp returning a fresh array; e.g. day 0.5 gives (0.304, 0.38, 0.5175).
     */
    static float[] horizon(float day) {
        return new float[]{
                Mth.lerp(day, 0.028f, 0.58f),
                Mth.lerp(day, 0.040f, 0.72f),
                Mth.lerp(day, 0.085f, 0.95f)};
    }

    static float[] zenith(float day) {
        return new float[]{
                Mth.lerp(day, 0.003f, 0.20f),
                Mth.lerp(day, 0.005f, 0.40f),
                Mth.lerp(day, 0.016f, 0.82f)};
    }

    // sky dome of radius 120 in latitude bands, coloured from ground through
    // horizon to zenith
    static void gradient(Matrix4f m, float[] lo, float[] hi, float[] ground) {
        // The dome is opaque with alpha 1, so blending is off while it draws and is turned back on
        // at the end.
        KzGl.disableBlend();
        KzGl.setShader(KzGl.Sh.PC);
        BufferBuilder bb = KzGl.begin(PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int seg = 32;
        // Band edges are sines of elevation, packed near 0 so the horizon transition stays smooth:
        // 9 bands of 32 segments make 288 quads.
        float[] ys = {-1.0f, -0.30f, -0.04f, 0.0f, 0.06f, 0.16f, 0.32f, 0.55f, 0.80f, 1.0f};
        for (int j = 0; j < ys.length - 1; j++) {
            float y0 = ys[j];
            float y1 = ys[j + 1];
            float[] c0 = colAt(y0, lo, hi, ground);
            float[] c1 = colAt(y1, lo, hi, ground);
            // Ring radius is the cosine of the elevation; the max guards tiny negative values at
            // ±1.
            float r0 = (float) Math.sqrt(Math.max(0.0f, 1.0f - (y0 * y0)));
            float r1 = (float) Math.sqrt(Math.max(0.0f, 1.0f - (y1 * y1)));
            for (int i = 0; i < seg; i++) {
                float t0 = i * 6.2831855f / seg;
                float t1 = (i + 1) * 6.2831855f / seg;
                bb.addVertex(m, Mth.cos(t0) * r0 * 120.0f, y0 * 120.0f, Mth.sin(t0) * r0 * 120.0f)
                        .setColor(c0[0], c0[1], c0[2], 1.0f);
                bb.addVertex(m, Mth.cos(t1) * r0 * 120.0f, y0 * 120.0f, Mth.sin(t1) * r0 * 120.0f)
                        .setColor(c0[0], c0[1], c0[2], 1.0f);
                bb.addVertex(m, Mth.cos(t1) * r1 * 120.0f, y1 * 120.0f, Mth.sin(t1) * r1 * 120.0f)
                        .setColor(c1[0], c1[1], c1[2], 1.0f);
                bb.addVertex(m, Mth.cos(t0) * r1 * 120.0f, y1 * 120.0f, Mth.sin(t0) * r1 * 120.0f)
                        .setColor(c1[0], c1[1], c1[2], 1.0f);
            }
        }
        SkyFx.draw(bb);
        KzGl.enableBlend();
    }

    private static float[] colAt(float y, float[] lo, float[] hi, float[] ground) {
        // Below the horizon the colour moves from the horizon colour at y = 0 to the ground colour
        // at y = −0.30 and below. Above it, the 0.55 power rises quickly: y = 0.16 already gives k
        // ≈ 0.37 toward the zenith.
        if (y <= 0.0f) {
            float k = Mth.clamp(-y / 0.30f, 0, 1);
            return new float[]{Mth.lerp(k, lo[0], ground[0]), Mth.lerp(k, lo[1], ground[1]),
                    Mth.lerp(k, lo[2], ground[2])};
        }
        float k = (float) Math.pow(Mth.clamp(y, 0, 1), 0.55);
        return new float[]{Mth.lerp(k, lo[0], hi[0]), Mth.lerp(k, lo[1], hi[1]), Mth.lerp(k, lo[2], hi[2])};
    }

    // m turned about AXIS by the wheel plus a slow drift with time
    static Matrix4f turned(Matrix4f m, float tt, float pt) {
        // The drift of 0.00026 rad per tick adds a full turn about every 24,200 ticks on top of
        // the wheel angle.
        float a = (float) ((tt * 0.00026) + Heavens.turnAt(pt));
        return new Matrix4f(m).rotate(new Quaternionf().rotateAxis(a, (float) Heavens.AXIS.x, (float) Heavens.AXIS.y,
                (float) Heavens.AXIS.z));
    }

    static void echo(Matrix4f m, float tt, float pt) {
        // Draw order matters: the opaque dome first, then the additive glow, stars and far objects
        // over it, then the bodies.
        float day = Heavens.daylight(pt);
        float[] lo = Heavens.horizon(day);
        float[] hi = Heavens.zenith(day);
        float[] fog = KzGl.fogColor();
        // Ground is taken from the horizon colour before it is pulled toward the fog.
        float[] ground = {lo[0] * 0.45f, lo[1] * 0.45f, lo[2] * 0.50f};
        // horizon pulled halfway toward the fog colour
        lo = new float[]{Mth.lerp(0.5f, lo[0], fog[0]), Mth.lerp(0.5f, lo[1], fog[1]),
                Mth.lerp(0.5f, lo[2], fog[2])};
        Heavens.gradient(m, lo, hi, ground);
        // dusk glow on the horizon under the Sun
        var sd = Heavens.sunDir(pt);
        // Peaks when the Sun sits at height −0.02 and fades to 0 once it is 0.2 above or below
        // that.
        float dusk = Mth.clamp(1.0f - ((float) Math.abs(sd.y + 0.02) * 5.0f), 0.0f, 1.0f);
        if (dusk > 0.01f) {
            // The glow sits at the Sun's azimuth but just above the horizon, whatever the Sun's
            // height.
            var h = new Vec3(sd.x, 0.04, sd.z).normalize();
            SkyFx.sky(m, SkyFx.GLOW, h, 55, 0.0f, 1, 0.42f, 0.12f, dusk * 0.55f, true);
            SkyFx.sky(m, SkyFx.GLOW, h, 24, 0.0f, 1, 0.7f, 0.35f, dusk * 0.5f, true);
        }
        // Zero once day reaches 2/3; e.g. day 0.4 gives 0.4.
        float night = Mth.clamp(1.0f - (day * 1.5f), 0.0f, 1.0f);
        var mt = Heavens.turned(m, tt, pt);
        // spd doubles as the trail length, so trails grow with the wheel's speed.
        Heavens.starfield(mt, tt, night, (float) Heavens.spd);
        Heavens.far(mt, tt, night);
        // The bodies use the untransformed m, because sunDir and moonDir already include the
        // wheel.
        if (!SkyFx.active()) {
            Heavens.bodies(m, tt, pt);
        }
    }

    // Beyond the local cluster: other galaxies and nebulae
    static void far(Matrix4f m, float tt, float a) {
        // The directions are fixed in the frame they are given, which echo turns with the stars.
        // Their alphas all scale with a.
        if (a <= 0.01f) {
            return;
        }
        SkyFx.sky(m, SkyFx.galaxy(0), new Vec3(-0.55, 0.62, 0.40), 7.5f, 0.6f, 1, 1, 1, 0.75f * a, true);
        SkyFx.sky(m, SkyFx.galaxy(1), new Vec3(0.75, 0.30, 0.55), 4.2f, 2.1f, 1, 1, 1, 0.65f * a, true);
        SkyFx.sky(m, SkyFx.galaxy(2), new Vec3(-0.20, 0.25, -0.95), 3.4f, 4.0f, 1, 1, 1, 0.60f * a, true);
        SkyFx.sky(m, SkyFx.galaxy(3), new Vec3(0.10, 0.95, -0.25), 5.0f, 1.1f, 1, 1, 1, 0.55f * a, true);
        SkyFx.sky(m, SkyFx.nebula(0), new Vec3(0.55, 0.50, -0.65), 16.0f, 0.4f, 1, 1, 1, 0.30f * a, true);
        SkyFx.sky(m, SkyFx.nebula(1), new Vec3(-0.80, 0.35, -0.30), 13.0f, 2.4f, 1, 1, 1, 0.26f * a, true);
    }

    // Sun with glow and corona during an eclipse, then the Moon, reddened
    // by eclipse and burn
    public static void bodies(Matrix4f m, float tt, float pt) {
        var sd = Heavens.sunDir(pt);
        var md = Heavens.moonDir(pt);
        float cov = Heavens.covered(pt);
        float moonR = Heavens.moonRadiusDeg();
        // The Sun is drawn from height −0.3 up, fading in until −0.05.
        if (sd.y > -0.3) {
            float vis = Mth.clamp((float) (sd.y + 0.3) / 0.25f, 0, 1);
            float red = SkyFx.redK();
            // At full redK, green falls to 0.45 and blue to 0.2 of their values.
            float g = 1.0f - (0.55f * red);
            float bl = 1.0f - (0.80f * red);
            SkyFx.sky(m, SkyFx.GLOW, sd, 23.4f, 0.0f, 1, 0.75f * g, 0.40f * bl,
                    0.50f * vis * (1.0f - (cov * 0.8f)), true);
            SkyFx.sky(m, SkyFx.GLOW, sd, 8.32f, 0.0f, 1, 0.92f * g, 0.75f * bl,
                    0.80f * vis * (1.0f - (cov * 0.9f)), true);
            // The corona fades in over coverage 0.6 to 1.0.
            if (cov > 0.6f) {
                float k = (cov - 0.6f) / 0.4f;
                SkyFx.sky(m, CORONA, sd, Math.max(14.36842f, moonR * 1.55f),
                        tt * 0.0004f, 1, 0.97f, 0.94f, k * vis, true);
                SkyFx.sky(m, SkyFx.GLOW, sd, 36.399998f, 0.0f, 0.75f, 0.8f, 1.0f, 0.18f * k * vis, true);
            }

            // Drawn with light Vec3.ZERO and ambient 0.
            sphere(m, sd, 2.6f, SUN, 3, tt * 0.0008f, 0.3f, new float[]{1, 0.97f * g, 0.9f * bl, vis}, Vec3.ZERO, 0.0f);
            SkyFx.sky(m, SkyFx.GLOW, sd, 3.51f, 0.0f, 1, 0.97f * g, 0.9f * bl, 0.85f * vis * (1.0f - cov),
                    true);
        }
        float night = 1.0f - Heavens.daylight(pt);
        SkyFx.sky(m, SkyFx.GLOW, md, moonR * 3.2f, 0.0f, 0.75f, 0.82f, 1.0f, 0.18f * night, true);
        float red = SkyFx.redK();
        // E.g. redK 0, eclipseK 1 and no coverage give 0.4; full coverage lifts that to 1.
        float blood = Mth.clamp(Math.max(red * 0.6f, SkyFx.eclipseK()) * (0.4f + (0.6f * cov)), 0.0f, 1.0f);
        float burn = SkyFx.moonBurn();
        float[] mc = {1.0f, (1.0f - (0.25f * red) - (0.35f * blood)) * (1.0f - (0.38f * burn)),
                (1.0f - (0.40f * red) - (0.50f * blood)) * (1.0f - (0.70f * burn)), 1.0f};
        // The Sun direction is passed as the light, so the lit side of the Moon faces the Sun;
        // ambient is capped at 0.75.
        sphere(m, md, moonR, MOON, 0, -0.6f + (tt * 0.00002f), 0.12f, mc, sd,
                Math.min(0.75f, 0.035f + (0.030f * night) + (0.34f * blood) + (0.40f * burn)));
        // glowing inner layer over the Moon while it burns
        if (burn > 0.02f) {
            float[] cs = {1.0f, 0.5f, 0.14f, 0.95f * burn};
            // A radius of 1.001 times the Moon's and the same spin keep this layer just outside
            // the Moon and aligned with it.
            Heavens.sphere(m, md, moonR * 1.001f, INNER, 5, -0.6f + (tt * 0.00002f), 0.12f, cs, sd, 0.0f);
        }
    }

    // Orb drawn from a mesh baked once per key; modes 1 and 5 blend additively,
    // mode 4 is drawn without culling
    static void skyOrbBaked(Matrix4f m, String key, Vec3 dir, float deg, Identifier tex, int mode,
                            Orb.Pose pose, float[] col, Vec3 light, float amb, Orb.Break br, Orb.Grid g) {
        var vb = Heavens.BAKED.get(key);
        if (vb == null) {
            vb = Orb.bake(g, pose, mode, (float) light.x, (float) light.y, (float) light.z, amb, col, br);
            Heavens.BAKED.put(key, vb);
        }
        // A sphere of radius D·sin(deg) at distance D subtends exactly deg as its half-angle; e.g.
        // 2.6° gives r ≈ 4.54. The 84° cap keeps r below D, so the view point stays outside the
        // sphere.
        double D = 100.0;
        double r = D * Math.sin(Math.toRadians(Math.min(deg, 84.0f)));
        var c = dir.normalize().scale(D);
        // The baked mesh is in unit size, placed by translating to the direction and scaling by r.
        var mm = new Matrix4f(m).translate((float) c.x, (float) c.y, (float) c.z).scale((float) r);
        boolean add = mode == 1 || mode == 5;
        KzGl.enableBlend();
        if (add) {
            KzGl.blendAdd();
        } else {
            KzGl.defaultBlendFunc();
        }
        if (mode == 4) {
            KzGl.disableCull();
        } else {
            KzGl.enableCull();
        }
        vb.draw(mm, tex);
        // Culling off and the default blend are restored whatever the mode, matching the state
        // renderSky sets up.
        KzGl.disableCull();
        KzGl.defaultBlendFunc();
    }

    // Orb at distance 100 whose apparent radius is deg degrees
    static void skyOrb(Matrix4f m, Vec3 dir, float deg, Identifier tex, int mode, Orb.Pose pose,
                       float[] col, Vec3 light, float amb, Orb.Break br) {
        double D = 100.0;
        double r = D * Math.sin(Math.toRadians(Math.min(deg, 84.0f)));
        var c = dir.normalize().scale(D);
        // Broken orbs use BROKEN_SKY. Otherwise FINE is used above 12° and FAIR below.
        var g = br != null ? Orb.BROKEN_SKY : deg > 12.0f ? Orb.FINE : Orb.FAIR;
        Orb.draw(m, g, c.x, c.y, c.z,
                r, pose, tex, mode, (float) light.x, (float) light.y, (float) light.z, amb, col, br);
    }

    // like skyOrb, with a shared pose facing the body's azimuth
    static void sphere(Matrix4f m, Vec3 dir, float deg, Identifier tex, int mode, float spin,
                       float tilt, float[] col, Vec3 light, float amb) {
        double D = 100.0;
        double r = D * Math.sin(Math.toRadians(Math.min(deg, 84.0f)));
        var c = dir.normalize().scale(D);
        // The yaw is the body's azimuth from atan2(x, z).
        POSE.set(spin, tilt, (float) Math.atan2(dir.x, dir.z));
        Orb.draw(m, deg > 12.0f ? Orb.FINE : Orb.FAIR, c.x, c.y, c.z,
                r, POSE, tex, mode, (float) light.x, (float) light.y, (float) light.z, amb, col, null);
    }

    // fog takes the sky's horizon colour
    public static void fog(ViewportEvent.ComputeFogColor e) {
        // Uses the plain horizon colour, while echo pulls the horizon halfway toward this fog
        // colour.
        float pt = e.getPartialTick();
        float day = Heavens.daylight(pt);
        float[] lo = Heavens.horizon(day);
        e.setRed(lo[0]);
        e.setGreen(lo[1]);
        e.setBlue(lo[2]);
    }

    // Draws the Echo sky and suppresses vanilla clouds and weather
    public static final class EchoSky implements CustomSkyboxRenderer, CustomCloudsRenderer, CustomWeatherEffectRenderer {
        /**
         * Returns false with no level; otherwise returns true, reporting the sky as handled.
         */
        public boolean renderSky(LevelRenderState ls, SkyRenderState sky, Matrix4fc mv, GpuBufferSlice fog) {
            var mc = Minecraft.getInstance();
            if (mc.level == null) {
                return false;
            }
            long profStart = Prof.t();
            try {
                // with a shader pack in use, draw nothing
                if (IrisLink.packInUse()) {
                    return true;
                }
                KzGl.frame(ls, new Matrix4f());
                float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
                var m = new Matrix4f(mv);
                // Depth writes are off so the sky never occludes the world, and culling is off
                // because the dome is seen from inside; both are restored afterwards.
                KzGl.depthMask(false);
                KzGl.disableCull();
                Heavens.echo(m, mc.level.getGameTime() + pt, pt);
                KzGl.enableCull();
                KzGl.depthMask(true);
                KzGl.defaultBlendFunc();
                KzGl.setShaderColor(1, 1, 1, 1);
            } finally {
                Prof.client("heavens", profStart);
            }
            return true;
        }

        /**
         * These hooks all return true without drawing, which suppresses vanilla clouds, rain and
         * snow rendering, and the rain tick.
         */
        public boolean renderClouds(LevelRenderState ls, CloudStatus cs, Matrix4fc mv, RenderPass rp) {
            return true;
        }

        public boolean renderCloudsOit(LevelRenderState ls, CloudStatus cs, Matrix4fc mv, OitStage stage, GpuTextureView depth, OitRenderPassProvider.Parameters params) {
            return true;
        }

        public boolean renderSnowAndRain(LevelRenderState ls, WeatherRenderState ws, Vec3 cam, RenderPass rp) {
            return true;
        }

        public boolean renderSnowAndRainOit(LevelRenderState ls, WeatherRenderState ws, Vec3 cam, OitStage stage, RenderPass rp) {
            return true;
        }

        public boolean tickRain(ClientLevel level, long ticks, Camera camera) {
            return true;
        }
    }

    /**
     * Texture ids under textures/space/. DOT is the sprite on each star quad and MILKY the texture
     * on the galactic sphere.
     */
    static final Identifier DOT = AosoKazanov.id("textures/space/dot.png");
    static final Identifier MILKY = AosoKazanov.id("textures/space/milkyway.png");
    static final Identifier MOON = AosoKazanov.id("textures/space/moon_eq.png");
    static final Identifier SUN = AosoKazanov.id("textures/space/sun_eq.png");
    static final Identifier CORONA = AosoKazanov.id("textures/space/corona.png");
    static final Identifier EARTH = AosoKazanov.id("textures/space/earth_eq.png");
    static final Identifier CLOUDS = AosoKazanov.id("textures/space/earth_clouds.png");
    static final Identifier LIGHTS = AosoKazanov.id("textures/space/earth_lights.png");
    static final Identifier CRACKS = AosoKazanov.id("textures/space/earth_cracks.png");
    static final Identifier SEA = AosoKazanov.id("textures/space/earth_sea.png");
    static final Identifier INNER = AosoKazanov.id("textures/space/earth_inner.png");
    static final Identifier EARTH_SECTION = AosoKazanov.id("textures/space/earth_section.png");
    static final Identifier MOON_SECTION = AosoKazanov.id("textures/space/moon_section.png");
    /**
     * Null until build runs; build checks only stars, and milky is filled in the same call.
     */
    private static KzGl.Vbo stars;
    private static KzGl.Vbo milky;
}
