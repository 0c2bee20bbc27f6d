package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix3x2f;

/**
 * Client screen effects: screen flash, camera shake, and a screen-space burst of
 * triangles from the center together with an FOV pulse.
 */
public final class Overlay {
    private Overlay() {}

    // Tick-stepped state.
    private static int flashColor; private static float flashK; private static float flashMax; private static int flashLife; private static int flashAge;
    private static float shake; private static int shakeLife; private static int shakeAge; private static float shakeMax;
    /**
     * Starting age 1000 with life 0 makes burstK divide to infinity and return 0. A start of 0/0
     * would give NaN instead.
     */
    private static int burstColor; private static float burstMax; private static int burstLife; private static int burstAge = 1_000;

    // ── Burst ──
    // Thin wedges from around the center out to the rim plus a ring band, drawn as
    // vertex-colored triangles on the GUI pass.
    public static void burst(int color, float strength, int lifeTicks) {
        // A fresh, weaker burst can't cut a stronger running one short.
        if (burstAge < burstLife && burstK(0f) > strength) return;
        burstColor = color;
        // Capped at 1.5. Drawing takes at most 1 of it for alpha and ray reach, so only the FOV
        // pulse sees the rest.
        burstMax = Mth.clamp(strength, 0f, 1.5f);
        burstLife = Math.max(1, lifeTicks);
        burstAge = 0;
    }

    // Burst strength: quick rise, then a squared ease-out over the lifetime.
    static float burstK(float pt) {
        // Worked example: life 40, age 5, pt 0 gives frac 0.125, the end of the linear rise, where
        // k = max × 0.766. At frac 0.5 it is max × 0.25.
        float frac = (burstAge + pt) / burstLife;
        if (frac >= 1f) return 0f;
        return burstMax * Math.min(1f, frac * 8f) * (1f - frac) * (1f - frac);
    }

    // FOV pulse that follows the burst strength, up to 16%.
    public static void fov(ViewportEvent.ComputeFov event) {
        float zoom = burstK(event.getPartialTick());
        if (zoom > 0.01f) event.setFOV((float) (event.getFOV() * (1.0 + zoom * 0.16)));
    }

    /** Screen flash. strength 0..1 over lifeTicks. A fresh, weaker flash can't
     *  cut a stronger one short; only bigger-or-equal ones replace it. */
    public static void flash(int color, float strength, int lifeTicks) {
        // Compared against the already decayed flashK and before clamping. Strength 2 over a
        // running 0.8 replaces it but is stored as 1.
        if (strength * 1f < flashK) return;
        flashColor = color; flashMax = Mth.clamp(strength, 0f, 1f);
        // flashK is set at once so the flash shows before the next tick recomputes it.
        flashLife = Math.max(1, lifeTicks); flashAge = 0; flashK = flashMax;
    }

    /** Camera-shake trigger; only a stronger shake replaces the current one. */
    public static void shake(float strength, int ticks) {
        // Not clamped here; angles caps the amplitude at 6.
        if (strength > currentShake()) { shakeMax = strength; shakeLife = Math.max(1, ticks); shakeAge = 0; }
    }
    private static float currentShake() {
        return shakeAge >= shakeLife ? 0f : shakeMax * (1f - shakeAge / (float) shakeLife);
    }

    // ── Tick + render + camera ──
    static void tick() {
        if (flashAge < flashLife) flashAge++;
        // The flash fades linearly and only per tick, with no partial-tick smoothing.
        flashK = flashAge >= flashLife ? 0f : flashMax * (1f - flashAge / (float) flashLife);
        if (shakeAge < shakeLife) shakeAge++;
        if (burstAge < burstLife) burstAge++;
        // Cached so angles reads one value per tick.
        shake = currentShake();
    }

    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        if (shake <= 0.01f) return;
        // At most 5.4 degrees of yaw; pitch and roll take 0.8 and 0.6 of that.
        float amp = Math.min(6f, shake) * 0.9f;
        // Without a level the phase comes from the partial tick alone.
        float t = (Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L) + event.getPartialTick();
        // Two sines at unrelated rates per axis, so the shake doesn't read as one regular wobble.
        event.setYaw(event.getYaw() + amp * (Mth.sin(t * 2.7f) + 0.5f * Mth.sin(t * 6.1f)));
        event.setPitch(event.getPitch() + amp * 0.8f * (Mth.cos(t * 3.3f) + 0.5f * Mth.sin(t * 7.3f)));
        event.setRoll(event.getRoll() + amp * 0.6f * Mth.sin(t * 4.1f));
    }

    public static void render(GuiGraphicsExtractor gg, DeltaTracker dt) {
        float bk = burstK(dt.getGameTimeDeltaPartialTick(false));
        if (bk > 0.01f) drawBurst(gg, bk);
        if (flashK > 0.003f) {
            int a = (int) (Mth.clamp(flashK, 0f, 1f) * 255);
            // Alpha goes into the top byte and replaces whatever alpha flashColor carries.
            gg.fill(0, 0, gg.guiWidth(), gg.guiHeight(), (a << 24) | (flashColor & 0x00FFFFFF));
        }
    }

    /** Builds the burst: thin wedge rays reaching the rim plus a ring band, each fading to
     *  transparent at its inner end. Rebuilt every frame with a time-seeded random so it flickers. */
    private static void drawBurst(GuiGraphicsExtractor g, float k) {
        int sw = g.guiWidth(), sh = g.guiHeight();
        float cx = sw / 2f, cy = sh / 2f;
        // Half the screen diagonal plus 5%, so the rim lies past every corner. A 480×270 GUI gives
        // about 289.
        float rim = (float) Math.sqrt(cx * cx + cy * cy) * 1.05f;
        Tris t = new Tris();
        float cr = (burstColor >> 16 & 0xFF) / 255f, cg = (burstColor >> 8 & 0xFF) / 255f, cb = (burstColor & 0xFF) / 255f;
        // The seed changes every 40 ms, and frames within one window draw identical rays.
        Random rand = new Random(System.nanoTime() / 40_000_000L); // ~25/s shimmer
        int rays = 70;
        for (int i = 0; i < rays; i++) {
            double a = rand.nextDouble() * Math.PI * 2;
            // Inner ends start 42–72% of the way to the rim. They are pulled in from ×1.15 at k 0
            // to ×0.9 at k 1 or above, so stronger bursts reach nearer the center.
            float r0 = rim * (0.42f + 0.3f * rand.nextFloat()) * (1.15f - 0.25f * Math.min(1f, k));
            // This gives 0.006 to 0.024 radians.
            float w = 0.006f + 0.018f * rand.nextFloat(); // wedge half-angle
            float c0 = (float) Math.cos(a), s0 = (float) Math.sin(a);
            float x0 = cx + c0 * r0, y0 = cy + s0 * r0;
            float x1 = cx + (float) Math.cos(a - w) * rim, y1 = cy + (float) Math.sin(a - w) * rim;
            float x2 = cx + (float) Math.cos(a + w) * rim, y2 = cy + (float) Math.sin(a + w) * rim;
            boolean hot = rand.nextInt(3) == 0; // ~1/3 of the rays are white
            float ea = Math.min(1f, k) * (0.35f + 0.4f * rand.nextFloat());
            float rr = hot ? 1f : cr, rg = hot ? 1f : cg, rb = hot ? 1f : cb;
            t.vtx(x0, y0, rr, rg, rb, 0f);  // transparent inner tip
            t.vtx(x1, y1, rr, rg, rb, ea);  // wide at the rim
            t.vtx(x2, y2, rr, rg, rb, ea);
        }
        // Ring band from 62% of the rim outwards, fading towards the inside.
        int segs = 48; float ringR = rim * 0.62f;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float ea = Math.min(1f, k) * 0.55f;
            float in0x = cx + (float) Math.cos(a0) * ringR, in0y = cy + (float) Math.sin(a0) * ringR;
            float in1x = cx + (float) Math.cos(a1) * ringR, in1y = cy + (float) Math.sin(a1) * ringR;
            float o0x = cx + (float) Math.cos(a0) * rim, o0y = cy + (float) Math.sin(a0) * rim;
            float o1x = cx + (float) Math.cos(a1) * rim, o1y = cy + (float) Math.sin(a1) * rim;
            t.vtx(in0x, in0y, cr, cg, cb, 0f); t.vtx(o0x, o0y, cr, cg, cb, ea); t.vtx(o1x, o1y, cr, cg, cb, ea);
            t.vtx(in0x, in0y, cr, cg, cb, 0f); t.vtx(o1x, o1y, cr, cg, cb, ea); t.vtx(in1x, in1y, cr, cg, cb, 0f);
        }
        // Vertices are always added in threes, so n / 3 is the triangle count. The pose matrix is
        // copied as it stands now.
        g.submitGuiElementRenderState(new Burst(new Matrix3x2f(g.pose()), t.v, t.n / 3, new ScreenRectangle(0, 0, sw, sh)));
    }

    /** Growable flat-float triangle buffer: x, y, r, g, b, a per vertex. */
    private static final class Tris {
        /**
         * 4608 floats hold 768 vertices. One burst adds 70×3 + 48×6 = 498, so it fits without
         * growing.
         */
        float[] v = new float[4608]; int n;
        void vtx(float x, float y, float r, float g, float b, float a) {
            // Doubles the array when the next six floats wouldn't fit.
            if ((n + 1) * 6 > v.length) v = Arrays.copyOf(v, v.length * 2);
            v[n * 6] = x; v[n * 6 + 1] = y; v[n * 6 + 2] = r; v[n * 6 + 3] = g; v[n * 6 + 4] = b; v[n * 6 + 5] = a;
            n++;
        }
    }

    /** GUI render state for the burst triangles, drawn with the additive pipeline. */
    record Burst(Matrix3x2f pose, float[] v, int n, ScreenRectangle bounds) implements GuiElementRenderState {
        @Override public void buildVertices(VertexConsumer vc) {
            for (int tri = 0; tri < n; tri++) {
                // 18 floats per triangle: three vertices of six.
                int base = tri * 3 * 6;
                // Each triangle is sent as a quad whose last corner repeats the third vertex.
                for (int c = 0; c < 4; c++) {
                    // c = 0, 1, 2, 3 reads vertices 0, 1, 2, 2.
                    int src = Math.min(c, 2);
                    vc.addVertexWith2DPose(pose, v[base + src * 6], v[base + src * 6 + 1])
                            .setColor(v[base + src * 6 + 2], v[base + src * 6 + 3], v[base + src * 6 + 4], v[base + src * 6 + 5]);
                }
            }
        }
        @Override public RenderPipeline pipeline() { return GUI_ADD; }
        @Override public TextureSetup textureSetup() { return TextureSetup.noTexture(); }
        @Override public ScreenRectangle scissorArea() { return null; }
    }

    // GUI pipeline with the lightning (additive) blend function.
    static final RenderPipeline GUI_ADD =
            RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
                    .withLocation(AosoKazanov.id("pipeline/gui_add"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .build();
}
