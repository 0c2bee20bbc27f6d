/*
 * Draws a boss mob's combat aura each frame and spawns its matching vanilla particles. `draw`
 * first works out the shown phase, its scale and an intensity factor `k` from the entity's flags,
 * scene and break state, then builds camera-relative axes and lays down a ground glow, flame
 * ribbons, glows, a star-field, small bolts, the `power` effects and phase-11 halo rings. No state
 * is kept between frames: every moving element is recomputed from the entity's age and `hash`, or
 * from a `RandomSource` reseeded from time and entity id, so the same inputs give the same
 * picture. `power` is the only part that pushes and pops the pose stack, and `particles` is a
 * separate entry point that spawns world particles instead of vertices.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.fight.SceneScript;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The boss's combat look: a flame veil of ribbons coloured by the current form, a rising star-field,
 *  rings and glows in the form's colours. */
public final class Aura {
    /**
     * Static-only holder; the private constructor blocks instances.
     */
    private Aura() {}

    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");
    static final Identifier WISP = AosoKazanov.id("textures/fx/wisp.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier SIGIL = AosoKazanov.id("textures/fx/sigil_1.png");

    /** Deterministic pseudo-random value in [0, 1] for an index and a salt. */
    static float hash(int i, int salt) {
        // Mixes index and salt into one int, so different salts give independent-looking value
        // streams for the same index.
        int n = i * 374761393 + salt * 668265263;
        n = (n ^ n >> 13) * 1274126177;
        // Keeps the low 16 bits and divides by 65535, so 0 maps to 0.0 and 0xffff maps to exactly
        // 1.0, making both ends of the range reachable.
        return ((n ^ n >> 16) & 0xffff) / 65535.0F;
    }

    /** Draws the aura. Its intensity rises with the bright flag and during scenes, surges around the scene's roar,
     *  fades out over scene 12 and flickers while the form is breaking. */
    public static void draw(KazanovEntity e, float pt, PoseStack ps, KzBuf buf) {
        // Everything below is keyed on this phase, and the same value indexes the Phase tables for
        // scale and colours.
        int p = KazanovRenderer.shownPhase(e, pt);
        float s = Phase.SCALE[Phase.idx(p)];
        float age = e.tickCount + pt;
        byte flg = e.getEntityData().get(KazanovEntity.CH_FLAGS);
        boolean bright = (flg & 0x10) != 0;
        // Base intensity: a bright entity during a scene gets 1.45 × 1.15 ≈ 1.67, and with neither
        // it stays 1.0.
        float k = (bright ? 1.45f : 1.0f) * (e.sceneId() > 0 ? 1.15f : 1.0f);
        // Linear fade: at scene time 100 k is halved, and from 200 on it is 0, which triggers the
        // early return below.
        if (e.sceneId() == 12) k *= Math.max(0f, 1f - e.sceneTime(pt) / 200f);   // fades out over scene 12
        int sc = e.sceneId();
        if (sc > 0 && sc != 12) {
            // Time relative to the scene's roar: negative before it, positive after.
            float st = e.sceneTime(pt) - SceneScript.roarAt(sc);
            // Decaying burst: at st = 0 k is multiplied by 2.4, and at st = 20 by about 1.52; past
            // 120 ticks the boost stops.
            if (st >= 0 && st < 120) k *= 1f + 1.4f * (float) Math.exp(-st / 20f);     // burst after the roar, decaying
            else if (st > -44 && st < 0) k *= 1f + 0.5f * (1f + st / 44f);             // builds up before the roar
        }
        // A negative break time means no break is in progress, so the flicker is skipped.
        float bt = e.breakTime(pt);
        // The product of two sines at unrelated rates gives an irregular flicker between 0.45 and
        // 1.25. After 30 ticks a ramp is added, for example +0.5 at bt = 46.
        if (bt >= 0) k *= 0.45f + 0.8f * Math.abs(Mth.sin(bt * 1.7f) * Mth.sin(bt * 0.63f)) + 0.5f * Math.max(0f, bt - 30f) / 16f;
        // Skips all drawing once the aura is effectively invisible. Since the break factor never
        // drops below 0.45, in practice this is reached only through the scene-12 fade.
        if (k <= 0.01f) return;
        Matrix4f m = ps.last().pose();
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 left = new Vec3(cam.leftVector());
        Vec3 up = new Vec3(cam.upVector());
        Vec3 hl = new Vec3(left.x, 0, left.z);
        // The horizontal side axis used by ribbons and rings; if the camera's left vector has no
        // horizontal part it falls back to +X so normalize never divides by zero.
        hl = hl.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : hl.normalize();
        int col = Phase.COLOR[Phase.idx(p)], col2 = Phase.COLOR2[Phase.idx(p)];
        boolean dark = Phase.DARK[Phase.idx(p)];
        float H = e.getBbHeight();

        // 1) ground glow under the body
        var g = buf.getBuffer(KzTypes.texGlow(GLOW));
        // Ground glow half-size grows with phase and intensity: p = 5, s = 1, k = 1 gives 2.6.
        double gr = (1.2 + 0.28 * p) * s * k;
        Kd.tquad(g, m, new Vec3(-gr, 0.05, -gr), new Vec3(gr, 0.05, -gr), new Vec3(gr, 0.05, gr), new Vec3(-gr, 0.05, gr), 0, 0, 1, 1,
                Kd.rgb(col, 0.5f * Math.min(1f, k)));

        // 2) flame veil of rising ribbons
        double fd = cam.position().distanceTo(e.getPosition(pt).add(0, H * 0.5, 0));
        // Maps camera distance to an alpha factor: at 0.8·s or closer it is clamped to 0.3, and it
        // reaches 1 at 3·s.
        float near = Mth.clamp((float) ((fd - 0.8 * s) / (2.2 * s)), 0.3f, 1f);     // fades when the camera is close
        // Weighted luminance of the form colour in [0, 1], taken from its 8-bit red, green and
        // blue channels.
        float lum = (0.3f * ((col >> 16) & 255) + 0.59f * ((col >> 8) & 255) + 0.11f * (col & 255)) / 255f;
        // Caps perceived brightness: for a pure white colour (lum 1) alpha is scaled by 0.75;
        // colours at or below 0.75 are untouched.
        float pale = lum > 0.75f ? 0.75f / lum : 1f;                                 // dims very bright colours
        Vec3 toCam = cam.position().subtract(e.getPosition(pt));
        toCam = new Vec3(toCam.x, 0, toCam.z);
        // The horizontal direction toward the camera decides which ribbon layers sit in front of
        // or behind the body; if the camera is directly above, +Z is used.
        toCam = toCam.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : toCam.normalize();
        double Ht = H * 1.3;                                                         // curtain clears the body
        double Wm = (0.68 + 0.03 * p) * s * Math.min(1.25f, k);
        int n = Qual.n(30 + p * 3);
        float[] white = {1f, 1f, 1f, 1f};
        float[] cA = Kd.rgb(col, 1f), cB = Kd.rgb(col2, 1f);
        // Pass 0 runs only for dark forms, so light forms draw two passes and dark forms three.
        for (int pass = dark ? 0 : 1; pass < 3; pass++) {
            // pass 0 — veil layer (dark forms only); pass 1 — glowing ribbons; pass 2 — brighter core
            var fv = pass == 0 ? buf.getBuffer(KzTypes.texVeil(WISP)) : buf.getBuffer(KzTypes.texGlow(WISP));
            // Offsets each layer along the view direction, placing the core in front of the body
            // and the other layers behind it.
            Vec3 plane = toCam.scale(pass == 2 ? 0.32 * s : -0.22 * s);              // core toward the camera, other passes behind
            // The core gets two thirds as many ribbons, using integer division: n = 30 gives 20.
            int count = pass == 2 ? n * 2 / 3 : n;
            for (int i = 0; i < count; i++) {
                // The pass × 101 offset gives each pass its own hash values, so the layers do not
                // line up ribbon for ribbon.
                int id = i * 3 + pass * 101;
                float h0 = hash(id, 1), h1 = hash(id, 2), h2 = hash(id, 3), h3 = hash(id, 4);
                double sideSign = (i % 2 == 0 ? 1 : -1);
                float speed = 0.045f + 0.05f * h2 + 0.004f * p;
                // Each ribbon loops through a 0–1 life as age grows, and h3 staggers the start so
                // the ribbons do not rise in step.
                float life = (age * speed + h3) % 1f;
                // Zero at the start and end of life and 1 halfway, so ribbons grow in and shrink
                // out instead of popping.
                float swell = Mth.sin((float) Math.PI * life);
                double u = Math.pow(h0, 0.85) * 0.9;
                double y = (u + life * 0.12) * Ht;
                // Width envelope along the height, narrow at the base and top: at y/Ht = 0.46 the
                // clamped value 0.5 becomes 0.5^0.72 ≈ 0.61, and its sine is about 0.94 of Wm.
                double env = Wm * Math.sin(Math.PI * Math.pow(Mth.clamp(y / Ht + 0.04, 0, 1), 0.72));
                // Alternating index parity splits the ribbons between both sides; the core stays
                // nearer the middle (0.35–0.75 of the envelope, against 0.62–1.04 otherwise).
                double x = sideSign * env * (pass == 2 ? 0.35 + 0.4 * h1 : 0.62 + 0.42 * h1);
                double len = (0.30 + 0.34 * h2) * H * (0.92 + 0.035 * p) * Math.min(1.35f, k) * (0.55 + 0.6 * swell) * (pass == 2 ? 0.8 : 1);
                double w = (0.16 + 0.12 * h1) * s * (pass == 1 ? 1.4 : 0.95);
                // Ribbons farther out lean harder outward, and the sine term adds a sway whose
                // phase depends on the ribbon's index.
                double lean = sideSign * (0.10 + 0.32 * Math.abs(x) / Math.max(0.01, Wm)) + 0.14 * Math.sin(age * (0.18 + 0.1 * h1) + i * 1.7);
                Vec3 base = plane.add(hl.scale(x)).add(0, y, 0);
                Vec3 top = base.add(0, len, 0).add(hl.scale(lean * len * 0.6));
                Vec3 sd = hl.scale(w);
                // Picks one of four quarter-width texture columns. The & 3 wraps the case h1 = 1.0
                // (giving 4) back to column 0.
                int var = (int) (h1 * 4) & 3;
                float u0 = var * 0.25f, u1 = u0 + 0.25f;
                float fl = (0.7f + 0.3f * Mth.sin(age * (0.9f + h0) + i * 2.3f)) * (0.35f + 0.65f * swell);
                float[] c;
                if (pass == 0) {                                                    // veil — second colour
                    c = new float[]{cB[0], cB[1], cB[2], 0.95f * fl * near};
                } else if (pass == 1) {                                             // ribbons — colour + life
                    float[] mix = Kd.mixc(cA, dark ? cA : cB, 0.25f * h3);
                    c = new float[]{mix[0], mix[1], mix[2], (dark ? 0.85f : 0.62f) * pale * fl * near * Math.min(1.2f, k)};
                } else {                                                            // core — mixed toward white
                    float[] mix = Kd.mixc(cA, white, dark ? 0.15f : 0.45f);
                    c = new float[]{mix[0], mix[1], mix[2], 0.48f * pale * fl * near * Math.min(1.2f, k)};
                }
                // Corners are ordered base-left, base-right, top-right, top-left, with width taken
                // along the horizontal side axis.
                Kd.tquad(fv, m, base.subtract(sd), base.add(sd), top.add(sd), top.subtract(sd), u0, 0, u1, 1, c);
            }
        }
        // 2b) camera-facing glow around the body centre
        var g2 = buf.getBuffer(KzTypes.texGlow(GLOW));
        Vec3 mid = new Vec3(0, H * 0.55, 0);
        Kd.board(g2, m, mid, H * (0.55 + 0.05 * p) * k, left, up, 0, 0, 0, 1, 1,
                Kd.rgb(col, (dark ? 0.2f : 0.32f) * Math.min(1f, k) * near * pale));
        // 2c) glow column behind the body (invisible for dark forms)
        Vec3 colW = hl.scale(Wm * 0.95);
        Vec3 colH = new Vec3(0, Ht * 0.55, 0);
        // Pushes the column centre slightly away from the camera so it sits behind the body.
        Vec3 cc = mid.add(0, H * 0.05, 0).add(toCam.scale(-0.2 * s));
        Kd.tquad(g2, m, cc.subtract(colW).subtract(colH), cc.add(colW).subtract(colH), cc.add(colW).add(colH), cc.subtract(colW).add(colH), 0, 0, 1, 1,
                Kd.rgb(dark ? col2 : col, (dark ? 0f : 0.42f) * near * pale * Math.min(1f, k)));

        // 3) star-field — sparse, pale points flying up inside the veil
        var sv = buf.getBuffer(KzTypes.texGlow(STAR));
        int ns = Qual.n(10 + p * 2);
        for (int j = 0; j < ns; j++) {
            float h0 = hash(j, 11), h1 = hash(j, 12), h2 = hash(j, 13);
            // Stars rise far more slowly than ribbons; h2 offsets each star's phase in the cycle.
            float life = (age * (0.012f + 0.014f * h1) + h2) % 1f;
            double y = life * Ht * 1.08;
            // Keeps stars inside the same sine-shaped width as the veil, spreading h0 across both
            // sides.
            double x = (h0 - 0.5) * 2.0 * Wm * Math.sin(Math.PI * Math.min(1.0, y / Ht + 0.1)) * 1.05;
            Vec3 sp = toCam.scale(0.35 * s).add(hl.scale(x + 0.08 * s * Math.sin(age * 0.2 + j))).add(0, y, 0);
            float tw = 0.5f + 0.5f * Mth.sin(age * (0.7f + h1) + j * 1.9f);
            // Alpha fades in and out over each star's life and is modulated by its own twinkle.
            float a = Mth.sin((float) Math.PI * life) * tw * near;
            Kd.board(sv, m, sp, (0.05 + 0.05 * h1) * s * (0.6 + 0.6 * tw), left, up, age * 0.05f, 0, 0, 1, 1,
                    Kd.mixc(Kd.rgb(col, a), Kd.rgb(0xFFFFFF, a), 0.6f));
        }
        // 4) small lightning bolts around the body in some phases
        if (p == 4 || p == 6 || p == 10 || p == 11 || (p == 7 && bright)) {
            var lv = buf.getBuffer(KzTypes.GLOW);
            // The seed changes every 3 ticks, so each bolt pattern holds its shape for 3 ticks
            // before jumping; the entity id keeps two bosses from matching.
            net.minecraft.util.RandomSource r = net.minecraft.util.RandomSource.create(((int) (age / 3)) * 31L + e.getId());
            int bolts = p >= 10 ? 5 : 3;
            for (int b = 0; b < bolts; b++) {
                Vec3 a0 = new Vec3((r.nextFloat() - 0.5) * 0.6 * s, H * (0.2 + 0.7 * r.nextFloat()), (r.nextFloat() - 0.5) * 0.6 * s);
                // The -0.3 bias on y makes directions lean upward more often than downward.
                Vec3 dir = new Vec3(r.nextFloat() - 0.5, r.nextFloat() - 0.3, r.nextFloat() - 0.5).normalize().scale((0.8 + r.nextFloat() * 1.4) * s);
                bolt(lv, m, a0, a0.add(dir), r, p == 6 ? 0xBFE0FF : 0xE8F6FF, 0.06 * s);
            }
        }

        // 5) phase-dependent ground and orbit effects
        power(e, p, s, H, age, k, near, col, col2, dark, m, ps, buf, left, up, hl);

        // 6) halo rings behind the back in phase 11
        if (p == 11) {
            Vec3 c = new Vec3(0, H * 0.92, 0);
            var rv = buf.getBuffer(KzTypes.GLOW);
            // Forward vector from the body yaw, so the halo follows the body turning rather than
            // the head.
            Vec3 fwd = new Vec3(Math.sin(Math.toRadians(-e.yBodyRot)), 0, Math.cos(Math.toRadians(-e.yBodyRot)));
            Vec3 back = c.subtract(fwd.scale(0.4 * s));                      // behind the body
            // Horizontal perpendicular to forward; with world up it spans the plane facing
            // backward.
            Vec3 side = new Vec3(fwd.z, 0, -fwd.x);
            float pu = 0.8f + 0.2f * Mth.sin(age * 0.2f);
            // Inner band fades from transparent at 0.62·s to the visible colour at 0.75·s, and the
            // next band fades back out by 0.95·s, giving a soft-edged halo.
            Kd.ring3(rv, m, back, side, new Vec3(0, 1, 0), 0.62 * s, 0.75 * s, 48, Kd.rgb(0xFFFFFF, 0f), Kd.rgb(0xBFF4FF, 0.7f * pu));
            Kd.ring3(rv, m, back, side, new Vec3(0, 1, 0), 0.75 * s, 0.95 * s, 48, Kd.rgb(0xBFF4FF, 0.7f * pu), Kd.rgb(0x7AE8FF, 0f)); // outer ring
        }
    }

    /** Effects from phase 2 up: ground cracks, an expanding ring pulse, orbiting bands, lightning to the ground
     *  and rising block shards. Ground effects sit at {@code dy} (the ground height relative to the mob). */
    static void power(KazanovEntity e, int p, float s, float H, float age, float k, float near,
                      int col, int col2, boolean dark, Matrix4f m, PoseStack ps, KzBuf buf,
                      Vec3 left, Vec3 up, Vec3 hl) {
        var mc = Minecraft.getInstance();
        // Also returns when no client level is loaded, since the ground height lookup below needs
        // one.
        if (p < 2 || mc.level == null) return;   // below phase 2 nothing is drawn
        // Power ramps with phase, from 0.1 at p = 2 to 1.0 at p = 11, then is scaled by intensity
        // capped at 1.4.
        float pw = Mth.clamp((p - 1) / 10f, 0f, 1f) * Math.min(1.4f, k);
        int gx = Mth.floor(e.getX()), gz = Mth.floor(e.getZ());
        double gy = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, gx, gz);
        // Ground surface relative to the mob's feet; effects are placed at this offset because the
        // pose is already at the entity.
        double dy = gy - e.getY();
        // Ground effects are drawn only when the surface is between 8 below and 1.5 above the
        // feet, and never in the RUIN dimension.
        boolean ground = dy > -8 && dy < 1.5 && mc.level.dimension() != com.torrolor.kazanov.KzReg.RUIN;
        float[] hot = Kd.mixc(Kd.rgb(col, 1f), new float[]{1f, 1f, 1f, 1f}, 0.15f);      // charged-crack core colour
        // 1) glowing crack lines spreading over the ground
        if (ground && p >= 3) {
            var cv = buf.getBuffer(KzTypes.GLOW);
            int nc = 6 + p;
            // The seed depends only on entity and phase, so the crack layout stays the same every
            // frame until the phase changes.
            net.minecraft.util.RandomSource r = net.minecraft.util.RandomSource.create(e.getId() * 7L + p);
            float pulse = 0.65f + 0.35f * Mth.sin(age * 0.18f);
            for (int c = 0; c < nc; c++) {
                // Spreads cracks evenly around the circle and adds up to 0.4 rad of jitter to
                // each.
                double ang = c * Math.PI * 2 / nc + r.nextDouble() * 0.4;
                double len = (1.6 + 0.55 * p) * s * (0.6 + 0.6 * r.nextDouble());
                Vec3 prev = new Vec3(Math.cos(ang) * 0.4 * s, dy + 0.07, Math.sin(ang) * 0.4 * s);
                int segs = 6;
                for (int i = 1; i <= segs; i++) {
                    double f = (double) i / segs;
                    double a2 = ang + (r.nextDouble() - 0.5) * 0.5;
                    Vec3 q = new Vec3(Math.cos(a2) * len * f, dy + 0.07, Math.sin(a2) * len * f);
                    // Alpha falls along each crack to 15% at the tip; pw × 1.4 saturates at 1 once
                    // pw reaches about 0.71.
                    float a = pulse * (1f - (float) f * 0.85f) * Math.min(1f, pw * 1.4f) * 0.7f;
                    double w = 0.045 * s * (1 - f * 0.6);
                    Vec3 d = q.subtract(prev);
                    Vec3 sd = new Vec3(-d.z, 0, d.x).normalize().scale(w);
                    // A faint quad 3.2 times as wide goes down first as a halo, then the narrow
                    // hot core on top.
                    Kd.quad(cv, m, prev.add(sd.scale(3.2)), q.add(sd.scale(3.2)), q.subtract(sd.scale(3.2)), prev.subtract(sd.scale(3.2)), Kd.rgb(col, 0.14f * a));
                    Kd.quad(cv, m, prev.add(sd), q.add(sd), q.subtract(sd), prev.subtract(sd), new float[]{hot[0], hot[1], hot[2], 0.75f * a});
                    prev = q;
                }
            }
        }
        // 2) expanding ring pulse on the ground (or near the feet when airborne)
        if (p >= 3) {
            var rv = buf.getBuffer(KzTypes.GLOW);
            // The pulse period shortens with phase (p = 3 gives 51 ticks) but never drops below
            // 26, which is first hit at p = 12.
            float per = Math.max(26, 60 - p * 3);
            float ph = (age % per) / per;
            // The radius grows from 0.8·s to 6.3·s over each period before the scale and power
            // factors.
            double rr = (0.8 + 5.5 * ph) * s * (0.6 + 0.5 * pw);
            // Without usable ground the pulse is drawn at 10% of body height instead.
            double yy = ground ? dy + 0.12 : H * 0.1;
            // The ring's outer edge fades as the pulse expands, reaching alpha 0 at the end of
            // each period.
            Kd.ring(rv, m, new Vec3(0, yy, 0), rr * 0.82, rr, 48, Kd.rgb(col, 0f), Kd.rgb(col, 0.55f * (1 - ph) * Math.min(1f, pw * 2f)));
        }
        // 3) two tilted bands orbiting the body
        if (p >= 5) {
            var rv = buf.getBuffer(KzTypes.GLOW);
            Vec3 c = new Vec3(0, H * 0.55, 0);
            for (int i = 0; i < 2; i++) {
                double a = age * (0.05 + 0.02 * i) + i * 2.1;
                Vec3 ax1 = new Vec3(Math.cos(a), 0.35 * Math.sin(a * 0.7 + i), Math.sin(a)).normalize();
                // The second axis is the cross product of the first with a wobbling near-vertical
                // vector, so the two axes span a plane that tilts over time.
                Vec3 ax2 = ax1.cross(new Vec3(0.2 * Math.sin(a * 0.3), 1, 0.2 * Math.cos(a * 0.4))).normalize();
                double R = (0.85 + 0.15 * i) * s * (1 + 0.2 * pw);
                Kd.ring3(rv, m, c, ax1, ax2, R * 0.96, R, 64, Kd.rgb(col, 0f), Kd.rgb(i == 0 ? col : col2, 0.55f * Math.min(1f, k) * near));
                Kd.ring3(rv, m, c, ax1, ax2, R, R * 1.06, 64, Kd.rgb(0xFFFFFF, 0.5f * Math.min(1f, k) * near), Kd.rgb(col, 0f));
            }
        }
        // 4) flickering lightning from the body to the ground
        if (ground && (p == 4 || p == 6 || p >= 7) && ((int) (age / 2)) % 3 == 0) {
            var lv = buf.getBuffer(KzTypes.GLOW);
            // Reseeded from the same 2-tick bucket, so bolt shapes stay steady within one visible
            // window.
            net.minecraft.util.RandomSource r = net.minecraft.util.RandomSource.create(((long) (age / 2)) * 13L + e.getId());
            for (int b = 0; b < 2; b++) {
                double ang = r.nextDouble() * Math.PI * 2;
                double d0 = (1.5 + r.nextDouble() * 3) * s;
                Vec3 from = new Vec3((r.nextFloat() - 0.5) * 0.5 * s, H * (0.3 + 0.5 * r.nextFloat()), (r.nextFloat() - 0.5) * 0.5 * s);
                Vec3 to = new Vec3(Math.cos(ang) * d0, dy + 0.1, Math.sin(ang) * d0);
                FxClient.lightning(lv, m, from, to, 0.07 * s, p == 6 ? 0xBFE0FF : col, 0.9f, r, 1);
            }
        }
        // 5) block shards slowly rising and tumbling around the body
        if (ground && p >= 2 && p <= 8) {
            // Early phases (2–3) use a plain earth palette, and phases 4–8 use a darker set.
            net.minecraft.world.level.block.state.BlockState[] st = p <= 3
                    ? new net.minecraft.world.level.block.state.BlockState[]{
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()}
                    : new net.minecraft.world.level.block.state.BlockState[]{
                    net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.BLACKSTONE.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.MAGMA_BLOCK.defaultBlockState(),
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()};
            // Shard count is 3 + 2p capped at 18: p = 2 gives 7, and p = 8 would give 19, so it is
            // held at 18.
            int nr = Math.min(18, 3 + p * 2);
            for (int i = 0; i < nr; i++) {
                float h0 = hash(i, 41), h1 = hash(i, 42), h2 = hash(i, 43), h3 = hash(i, 44), h4 = hash(i, 45);
                float life = (age * (0.004f + 0.004f * h3) + h4) % 1f;
                // Even and odd shards orbit in opposite directions.
                double ang = h0 * Math.PI * 2 + age * 0.006 * (0.5 + h1) * (i % 2 == 0 ? 1 : -1);
                double R = (1.5 + 2.6 * h2) * s;
                double y = dy + life * H * 1.7;
                // Size ramps in over the first sixth of life and out over the last quarter: at
                // life 0.05 it is 0.3 of full size.
                float sz = (float) ((0.22 + 0.35 * h1) * Math.sqrt(s)) * Mth.clamp(Math.min(life * 6, (1 - life) * 4), 0, 1);
                // Skips near-invisible shards and so avoids a push/pop for them.
                if (sz < 0.02f) continue;
                ps.pushPose();
                ps.translate(Math.cos(ang) * R, y + 0.15 * Math.sin(age * 0.05 + i), Math.sin(ang) * R);
                ps.mulPose(com.mojang.math.Axis.XP.rotationDegrees(age * (1.2f + h2 * 2) + i * 40));
                ps.mulPose(com.mojang.math.Axis.YP.rotationDegrees(age * (0.8f + h3 * 1.5f) + i * 70));
                ps.scale(sz, sz, sz);
                // Shifts by half a unit so the unit cube rotates and scales about its centre
                // rather than a corner.
                ps.translate(-0.5, -0.5, -0.5);
                try {
                    // KzBlocks draws them unlit, so shards ignore the local lighting. A
                    // failing render is swallowed here so that popPose below still runs and the
                    // pose stack stays balanced.
                    KzBlocks.draw(st[i % st.length], ps.last(), buf.getBuffer(KzBlocks.type()));
                } catch (RuntimeException ignored) {}
                // Each shard's push is matched by this pop, leaving the caller's pose unchanged
                // after the loop.
                ps.popPose();
            }
        }
    }

    /** Jagged lightning between two points: a bright core strip plus a wider faint halo. */
    static void bolt(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, net.minecraft.util.RandomSource r, int c, double w) {
        int segs = 7;
        Vec3 prev = a;
        // Two directions across the bolt, used to jitter the joints sideways.
        Vec3[] ax = Kd.across(b.subtract(a));
        double len = b.subtract(a).length();
        float[] cc = Kd.rgb(c, 0.85f), ce = Kd.rgb(c, 0.25f);
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs;
            Vec3 q = a.lerp(b, t);
            // The final joint is not jittered, so the bolt always ends exactly at b; inner joints
            // move by up to ±12.5% of the length on each cross axis.
            if (i < segs) q = q.add(ax[0].scale((r.nextFloat() - 0.5) * len * 0.25)).add(ax[1].scale((r.nextFloat() - 0.5) * len * 0.25));
            Kd.strip(vc, m, prev, q, w, w, cc, cc);
            // Each segment is drawn a second time, 3.5 times wider at low alpha, as the halo.
            Kd.strip(vc, m, prev, q, w * 3.5, w * 3.5, ce, ce);
            prev = q;
        }
    }

    /** Spawns vanilla particles matching the current phase around the body. */
    public static void particles(KazanovEntity e) {
        var l = e.level();
        // Partial tick 0 is passed because particle spawning is not tied to a rendered frame.
        int p = KazanovRenderer.shownPhase(e, 0);
        var r = e.getRandom();
        float s = Phase.SCALE[Phase.idx(p)];
        // Particle count per call rises with phase through integer division: p = 1 gives 1, and p
        // = 11 gives 4.
        int n = 1 + p / 3;
        for (int i = 0; i < n; i++) {
            double x = e.getX() + (r.nextDouble() - 0.5) * 0.9 * s;
            double y = e.getY() + r.nextDouble() * e.getBbHeight();
            double z = e.getZ() + (r.nextDouble() - 0.5) * 0.9 * s;
            // Each phase pairs two particle types and picks one per particle; phases 1–2 use lava
            // a quarter of the time, and phase 0 or phase 11 and above fall to the default pair.
            net.minecraft.core.particles.ParticleOptions o = switch (p) {
                case 1, 2 -> r.nextInt(4) == 0 ? net.minecraft.core.particles.ParticleTypes.LAVA
                        : net.minecraft.core.particles.ParticleTypes.FLAME;
                case 3 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.FLAME
                        : net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE;
                case 4 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK
                        : net.minecraft.core.particles.ParticleTypes.FLAME;
                case 5 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME
                        : net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE;
                case 6 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME
                        : net.minecraft.core.particles.ParticleTypes.END_ROD;
                case 7 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.WHITE_ASH
                        : net.minecraft.core.particles.ParticleTypes.END_ROD;
                case 8 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.FLAME
                        : net.minecraft.core.particles.ParticleTypes.LAVA;
                case 9 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL
                        : net.minecraft.core.particles.ParticleTypes.PORTAL;
                case 10 -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK
                        : net.minecraft.core.particles.ParticleTypes.END_ROD;
                default -> r.nextBoolean() ? net.minecraft.core.particles.ParticleTypes.END_ROD
                        : net.minecraft.core.particles.ParticleTypes.FIREWORK;
            };
            // Small random sideways drift with a slight upward bias between 0.03 and 0.08.
            l.addParticle(o, x, y, z, (r.nextDouble() - 0.5) * 0.04, 0.03 + r.nextDouble() * 0.05,
                    (r.nextDouble() - 0.5) * 0.04);
        }
    }
}
