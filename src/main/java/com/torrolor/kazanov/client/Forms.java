/*
 * Draws the per-phase visual effects for a KazanovEntity on top of its model, plus a phase-change
 * sequence that plays over whichever phase is shown. Layer.submit hands the entity, model and
 * buffers to draw, which stores the pose stack, model, buffer source, camera vectors, age and
 * phase scale in static fields that every helper then reads. For that reason the helpers only give
 * sensible results while a draw call is in progress. Effect anchors come from at(), which turns
 * pixel offsets along a chain of model parts into positions, so effects follow the current
 * animation. draw runs change() when a phase change is near, then dispatches on the shown phase to
 * one effect method built from the shared recipes fire, glowAt, starAt, motes and cube.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.util.Prof;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Form-unique effects, one per phase, plus the phase-change sequence. Effect anchors are read off
 * the model's parts, so they follow the current pose.
 */
public final class Forms {
    private Forms() {}

    /** The single layer that draws every phase's effect. */
    public static final class Layer extends RenderLayer<KzState, KazanovModel> {
        public Layer(RenderLayerParent<KzState, KazanovModel> parent) { super(parent); }

        /**
         * Returns without drawing when the render state has no entity, when Prof.off(2048) is
         * true, or when SpaceView.on() is true. Otherwise it passes the state's partial tick and
         * age together with the shared KzBuf.FRAME buffers.
         */
        @Override
        public void submit(PoseStack pose, SubmitNodeCollector queue, int packedLight, KzState s,
                           float yRot, float xRot) {
            KazanovEntity e = s.entity;
            if (e == null || Prof.off(2048) || SpaceView.on()) return;
            draw(e, (KazanovModel) getParentModel(), s.partialTick, s.ageInTicks, pose, KzBuf.FRAME);
        }
    }

    /**
     * WISP is sliced into four columns by fire(); STAR receives a per-call twirl in starAt(); GLOW
     * backs every radial dot and the change beam.
     */
    static final Identifier WISP  = AosoKazanov.id("textures/fx/wisp.png");
    static final Identifier GLOW  = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier STAR  = AosoKazanov.id("textures/fx/star.png");
    static final Identifier SMOKE = AosoKazanov.id("textures/fx/smoke.png");
    /**
     * Block texture from the default namespace, applied to the rubble cubes thrown during a phase
     * change.
     */
    static final Identifier ROCK  = Identifier.withDefaultNamespace("textures/block/cobbled_deepslate.png");

    // ---- per-frame state, set at the start of each draw ----

    private static PoseStack pose;
    /**
     * Static per-frame state shared by all helpers. It is overwritten at the start of each draw
     * and keeps its last values between frames.
     */
    private static KazanovModel model;
    private static KzBuf buffers;
    private static Vec3 left, up, flatLeft, camPos;
    /**
     * age is the render state's ageInTicks. scale is Phase.SCALE for the shown phase and is
     * multiplied into almost every size, so effects grow with the form.
     */
    private static float age, scale;

    /** Deterministic pseudo-random value for index {@code i} and {@code salt}. */
    static float hash(int i, int salt) { return Aura.hash(i, salt); }

    /**
     * Maps a part name to its index in FormData.NAME, which is also its index in model.forms. It
     * stays empty until the first lookup misses.
     */
    private static final Map<String, Integer> INDEX = new HashMap<>();

    /** Model part by name, resolved through FormData.NAME's order. */
    static ModelPart part(String name) {
        Integer i = INDEX.get(name);
        // On a miss the whole table is filled and the lookup retried. A name absent from
        // FormData.NAME still yields null, and unboxing it on the next line then throws a
        // NullPointerException.
        if (i == null) { // lookup table is built lazily on the first miss
            for (int j = 0; j < FormData.NAME.length; j++) INDEX.put(FormData.NAME[j], j);
            i = INDEX.get(name);
        }
        // Relies on model.forms being ordered like FormData.NAME. draw returns before any
        // per-phase method runs when forms is null.
        return model.forms[i];
    }

    /** Position in pose space of a point given in pixels relative to the end of the part chain. */
    static Vec3 at(float x, float y, float z, ModelPart... chain) {
        // Push and pop leave the caller's stack unchanged. Parts are applied in chain order, so
        // the chain must run from parent to child. Offsets are divided by 16 to turn pixels into
        // blocks: at(0, -7, 0, body) moves 0.4375 blocks along the body's -Y.
        pose.pushPose();
        for (ModelPart p : chain) p.translateAndRotate(pose);
        pose.translate(x / 16f, y / 16f, z / 16f);
        // Transforming the zero vector yields the matrix's translation, which is the chained
        // point's position.
        Vector3f w = pose.last().pose().transformPosition(new Vector3f());
        pose.popPose();
        return new Vec3(w.x, w.y, w.z);
    }

    static void draw(KazanovEntity e, KazanovModel m, float pt, float a, PoseStack stk, KzBuf b) {
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        // All statics must be set before any helper runs, because change(), at() and the recipes
        // read them rather than taking them as arguments.
        pose = stk; model = m; buffers = b; age = a;
        left = new Vec3(cam.leftVector()); up = new Vec3(cam.upVector());
        // Camera left flattened onto the ground plane, so flames stay upright when the view tilts.
        Vec3 cl = new Vec3(left.x, 0, left.z);
        // Looking straight up or down leaves almost no horizontal component (a squared length
        // under 1e-6, i.e. a length under 0.001). Falling back to the X axis avoids normalizing a
        // near-zero vector.
        flatLeft = cl.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : cl.normalize();
        camPos = cam.position();

        int mode = KazanovRenderer.shownPhase(e, pt);
        scale = Phase.SCALE[Phase.idx(mode)];
        // Entity position relative to the camera, used as the ground anchor for the beam and the
        // rubble.
        Vec3 root = e.getPosition(pt).subtract(camPos);

        // Phase change plays over whichever phase is currently shown.
        float since = Change.since(e, pt);
        int target = Change.target(e);
        // The change plays only when a target is set and since lies strictly between -60 and 70.
        // It runs before the null-forms check, so it still shows on models without form parts.
        if (target > 0 && since > -60 && since < 70) change(e, target, since, root);

        if (m.forms == null) return; // no form parts on this model
        // Hide the new form's effects for the first ticks after the change lands.
        if (Change.target(e) == mode && since >= 0 && since < 6) return;
        // Modes 2 to 11 each have one effect method; any other mode draws nothing here.
        switch (mode) {
            case 2  -> stoneborn();
            case 3  -> pyre();
            case 4  -> storm();
            case 5  -> demon();
            case 6  -> sovereign();
            case 7  -> lunar(root);
            case 8  -> titan();
            case 9  -> hollow();
            case 10 -> star();
            case 11 -> cosmos();
            default -> {}
        }

    }

    // ---------- phase change ----------

    /** Lightning and a light beam while the change builds up (since &lt; 0), rubble throughout, then the
     *  old skin breaking away and a flash once it lands. */
    static void change(KazanovEntity e, int target, float since, Vec3 root) {
        int tc = Phase.COLOR[Phase.idx(target)];
        // grow maps since -60 to an input of 0 and since 0 to 1 before Kd.smooth; for example
        // since -30 gives an input of 0.5. Once the change lands, grow is fixed at 0.
        float grow = since < 0 ? Kd.smooth((since + 60) / 60f) : 0f;
        float ts = Phase.SCALE[Phase.idx(target)];
        // Chest anchor, 7 pixels along the body's -Y. It is shared by the bolts, the flashes and
        // the shell fragments.
        Vec3 chest = at(0, -7, 0, model.body);

        // The seed steps once every two ticks (age 10.0 to 11.9 truncates to 5), so the bolts hold
        // still within those two ticks. Adding the entity id keeps two entities from sharing a
        // pattern.
        RandomSource rnd = RandomSource.create((long) (age * 0.5f) * 31 + e.getId());
        var gl = buffers.getBuffer(KzTypes.GLOW);
        if (since < 0) {
            // Truncation gives 2 bolts at grow 0 and 12 at grow 1.
            int bolts = (int) (2 + grow * 10);
            for (int k = 0; k < bolts; k++) {
                // The vertical factor -0.6 to 0.4 times 2.4 puts bolt starts between -1.44 and
                // 0.96 scale around the chest. Each end point is offset from its start.
                Vec3 p = chest.add((rnd.nextDouble() - 0.5) * 1.6 * scale,
                        (rnd.nextDouble() - 0.6) * 2.4 * scale, (rnd.nextDouble() - 0.5) * 1.6 * scale);
                Vec3 q = p.add((rnd.nextDouble() - 0.5) * 1.8 * scale,
                        (rnd.nextDouble() - 0.3) * 1.6 * scale, (rnd.nextDouble() - 0.5) * 1.8 * scale);
                // Bolts 0, 3, 6 and 9 are white; the rest take the target phase's color.
                FxClient.lightning(gl, Kd.ID, p, q, 0.035 * scale,
                        k % 3 == 0 ? 0xFFFFFF : tc, 0.5f + 0.5f * grow, rnd, 3);
            }
            // A beam of light rising from the feet: phase-colored outer part, white core.
            var bg = buffers.getBuffer(KzTypes.texGlow(GLOW));
            // Half-width grows from 0.35 to 1.25 target scale and height from 40 to 100 blocks
            // above the feet. Spreading it along flatLeft keeps the beam vertical and facing the
            // camera horizontally.
            double bw = (0.35 + 0.9 * grow) * ts;
            Vec3 bd = flatLeft.scale(bw);
            Vec3 bt = root.add(0, 40 + 60 * grow, 0);
            // The product of two sines lies in [-1, 1], so the flicker stays between 0.4 and 1.0.
            float f1 = 0.7f + 0.3f * Mth.sin(age * 1.9f) * Mth.sin(age * 0.7f);
            Kd.tquad(bg, Kd.ID, root.subtract(bd), root.add(bd), bt.add(bd), bt.subtract(bd),
                    0, 0.5f, 1, 0.5f, Kd.rgb(tc, 0.35f * grow * f1));
            // The core is 35% of the beam's width, and its alpha scales with grow squared, so it
            // brightens later than the outer part.
            bd = flatLeft.scale(bw * 0.35);
            Kd.tquad(bg, Kd.ID, root.subtract(bd), root.add(bd), bt.add(bd), bt.subtract(bd),
                    0, 0.5f, 1, 0.5f, Kd.rgb(0xFFFFFF, 0.3f * grow * grow * f1));
            // chest flash building up over the last ticks before the change
            float flash = Kd.smooth((since + 14) / 14f);
            if (flash > 0) {
                var bg2 = buffers.getBuffer(KzTypes.texGlow(GLOW));
                float f2 = 0.75f + 0.25f * Mth.sin(age * 2.3f);
                Kd.board(bg2, Kd.ID, chest, (2.6 - 1.0 * flash) * scale, left, up, 0,0,0,1,1,
                        Kd.rgb(tc, 0.55f * flash * f2));
                Kd.board(bg2, Kd.ID, chest, (1.6 - 0.6 * flash) * scale, left, up, 0,0,0,1,1,
                        Kd.rgb(0xFFFFFF, 0.5f * flash * flash * f2));
            }
        }

        // Rubble lifted from the ground, then flung outward (or pulled into the body for phase 2).
        rocks(e, target, since, grow, root, ts);

        // The previous form's skin breaks away in fragments.
        if (since >= 0 && since < 30 && target > 1) shell(e, target - 1, since, chest);

        // Expanding flash at the chest once the change lands.
        if (since >= 0 && since < 12) {
            // f fades from 1 to 0 over 12 ticks. At since 6 the inner board is 4.5 target scale at
            // alpha 0.45 and the outer one 8.4 at alpha 0.35.
            float f = 1f - since / 12f;
            var cg = buffers.getBuffer(KzTypes.texGlow(GLOW));
            Kd.board(cg, Kd.ID, chest, (1.5 + since * 0.5) * ts, left, up, 0,0,0,1,1,
                    Kd.rgb(0xFFFFFF, 0.9f * f));
            Kd.board(cg, Kd.ID, chest, (3.0 + since * 0.9) * ts, left, up, 0,0,0,1,1,
                    Kd.rgb(tc, 0.7f * f));
        }
    }

    /** Tumbling stone cubes in a ring around the feet, driven by the change clock. */
    static void rocks(KazanovEntity e, int target, float since, float grow, Vec3 root, float ts) {
        // Rocks sit at evenly spaced angles jittered by up to 0.5 rad, at radius 2.2 to 4.0 target
        // scale. Squaring hC biases their half-size toward the low end of 0.07 to 0.20.
        int rn = Qual.n(16);
        var rc = buffers.getBuffer(KzTypes.texCut(ROCK));
        for (int i = 0; i < rn; i++) {
            float hA = hash(i, 41), hB = hash(i, 42), hC = hash(i, 43), hD = hash(i, 44);
            double a = i * Math.PI * 2 / rn + hA * 0.5;
            double r = (2.2 + 1.8 * hB) * ts;
            float size = (0.07f + 0.13f * hC * hC) * ts;
            Vec3 p;
            if (since < 0) { // rising out of the ground
                // Each rock has a start threshold t0 in [0, 0.35). Dividing by 1 - t0 still
                // reaches 1 at grow 1, so later rocks catch up: t0 0.2 with grow 0.6 gives an
                // input of 0.5.
                float t0 = hD * 0.35f;
                float rise = Kd.smooth((grow - t0) / (1 - t0));
                if (rise <= 0) continue;
                // Full lift plus a small per-rock sine bob, offset by i so rocks bob out of step.
                double lift = rise * (0.8 + 2.2 * hC) * ts + Mth.sin(age * 0.15f + i) * 0.08 * ts;
                p = root.add(Math.cos(a) * r, lift, Math.sin(a) * r);
            } else {
                float t = since;
                // The same height that the rise reaches at full lift, so after landing the motion
                // continues from where the rise ended.
                double h = (0.8 + 2.2 * hC) * ts;
                // For target 2 the rocks travel to a column above the feet over 8 ticks, shrink to
                // 30% of their size, and stop drawing once the move is complete.
                if (target == 2) {
                    // stones gather into the body and shrink away
                    float land = Kd.smooth(t / 8f);
                    if (land >= 1) continue;
                    Vec3 high = root.add(Math.cos(a) * r, h, Math.sin(a) * r);
                    Vec3 stack = root.add(0, (0.6 + 1.2 * hC) * ts, 0);
                    p = high.lerp(stack, land);
                    size *= 1f - land * 0.7f;
                } else {
                    // ballistic fall outward
                    double out = r + t * (0.35 + 0.3 * hB) * ts;
                    // A parabola with its peak at t 5. With target scale 1 and h 0.8, t 20 gives
                    // 0.8 + 2.4 - 4.8 = -1.6, which is below the fixed -0.5 block cutoff, so that
                    // rock is dropped.
                    double y = h + t * 0.12 * ts - 0.012 * t * t * ts;
                    if (y < -0.5) continue;
                    p = root.add(Math.cos(a) * out, y, Math.sin(a) * out);
                }
            }
            // Both spin angles grow with age at per-rock rates. The whole texture is mapped onto
            // every face with a light grey tint.
            cube(rc, p, size, age * (0.05f + 0.06f * hA) + i,
                    age * (0.04f + 0.05f * hB) + i * 2, 0,0,1,1, new float[]{0.85f,0.85f,0.85f,1});
        }
    }

    /** The previous form's skin as fragments flying out from the chest and shrinking away. */
    static void shell(KazanovEntity e, int from, float t, Vec3 chest) {
        Identifier tex = KazanovRenderer.skin(from);
        var sc = buffers.getBuffer(KzTypes.texCut(tex));
        // Fragments use the previous form's scale, so they match the skin being shed.
        float sf = Phase.SCALE[Phase.idx(Math.max(1, from))];
        int n = Qual.n(28);
        for (int i = 0; i < n; i++) {
            float hA = hash(i, 61), hB = hash(i, 62), hC = hash(i, 63), hD = hash(i, 64);
            // The vertical component ranges from -0.25 to 0.65 before normalizing, which sends
            // most fragments upward and outward.
            Vec3 dir = new Vec3(hA - 0.5, hB * 0.9 - 0.25, hC - 0.5).normalize();
            double speed = (0.18 + 0.25 * hD) * sf;
            // Fragments start 0.4 scale out from the chest, move linearly, and sag by 0.01 t
            // squared.
            Vec3 p = chest.add(dir.scale(0.4 * sf + speed * t))
                    .add(0, -0.01 * t * t * sf, 0);
            // The input stays negative until t 18 and reaches 1 at t 30, so fragments shrink to
            // nothing exactly as the 30-tick shell window closes.
            float life = Kd.smooth((t - 18f) / 12f);
            float size = (0.08f + 0.12f * hD) * sf * (1 - life);
            if (size <= 0.004f) continue;
            // Each fragment samples a random 0.06 square of the skin, with u0 in [0, 0.25) and v0
            // in [0, 0.4).
            float u0 = hash(i, 65) * 0.25f, v0 = hash(i, 66) * 0.4f;
            cube(sc, p, size, t * (0.3f + 0.4f * hA) + i, t * (0.25f + 0.3f * hB),
                    u0, v0, u0 + 0.06f, v0 + 0.06f, new float[]{1,1,1,1});
        }
    }

    /** Textured cube of half-size {@code half} at {@code c}, turned by yaw then pitch, with fixed
     *  per-face shading. */
    static void cube(VertexConsumer vc, Vec3 c, float half, float ry, float rx, float u0, float v0, float u1, float v1,
                     float[] col) {
        // ex is the X axis after yaw ry. ey and ez then tilt Y and the yawed Z by rx about ex. The
        // three stay mutually perpendicular, each of length half.
        double cy = Math.cos(ry), sy = Math.sin(ry), cx = Math.cos(rx), sx = Math.sin(rx);
        Vec3 ex = new Vec3(cy, 0, -sy).scale(half);
        Vec3 y0 = new Vec3(0, 1, 0);
        Vec3 z0 = new Vec3(sy, 0, cy);
        Vec3 ey = y0.scale(cx).add(z0.scale(sx)).scale(half);
        Vec3 ez = z0.scale(cx).subtract(y0.scale(sx)).scale(half);
        Vec3[] axes = {ex, ey, ez};
        float[] shade = {0.78f, 1f, 0.88f};
        // For each axis a face is placed at both +n and -n, spanned by the other two axes, giving
        // six faces.
        for (int k = 0; k < 3; k++) {
            Vec3 n = axes[k], a = axes[(k + 1) % 3], b = axes[(k + 2) % 3];
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                Vec3 f = c.add(n.scale(sgn));
                // Negative faces are darker by 0.8; the -ex face gets 0.78 × 0.8 = 0.624. Alpha is
                // passed through unshaded.
                float sh = shade[k] * (sgn < 0 ? 0.8f : 1f);
                float[] cc = {col[0] * sh, col[1] * sh, col[2] * sh, col[3]};
                Kd.tquad(vc, Kd.ID, f.subtract(a).subtract(b), f.add(a).subtract(b), f.add(a).add(b),
                        f.subtract(a).add(b), u0, v0, u1, v1, cc);
            }
        }
    }

    // ---------- shared recipes ----------

    /** Three flickering flame quads rising from {@code p}, spread along the flattened camera-left. */
    static void fire(Vec3 p, double h, int hot, int cold, int seed, boolean veil) {
        // veil selects the veil render type instead of glow. Demon's dark flames use it with a
        // near-black hot color.
        var fc = buffers.getBuffer(veil ? KzTypes.texVeil(WISP) : KzTypes.texGlow(WISP));
        for (int j = 0; j < 3; j++) {
            // Hash inputs come from seed * 7 + j, so callers pass increasing seeds to keep
            // neighboring flames from flickering in step.
            float ha = hash(seed * 7 + j, 3), hb = hash(seed * 7 + j, 4);
            // pulse is a per-flame sawtooth in [0, 1). sin(π·pulse) rises from 0 to 1 and back
            // each cycle, driving both height and alpha.
            float pulse = (age * (0.07f + 0.04f * ha) + hb) % 1f;
            float f = Mth.sin(3.1415927f * pulse);
            // The first quad is the main flame. The other two are shorter (0.7) and narrower
            // (0.75). Height ranges from 0.7h to 1.3h.
            double fh = h * (0.7 + 0.6 * f) * (j == 0 ? 1 : 0.7);
            double fw = h * (0.22 + 0.1 * ha) * (j == 0 ? 1 : 0.75);
            // The base is shifted up to ±0.15h sideways and rises by up to 0.25h during each
            // pulse. The tip sways separately.
            Vec3 b = p.add(flatLeft.scale((ha - 0.5) * h * 0.3)).add(0, pulse * h * 0.25, 0);
            Vec3 t = b.add(0, fh, 0).add(flatLeft.scale(Mth.sin(age * 0.3f + seed + j) * h * 0.15));
            Vec3 d = flatLeft.scale(fw);
            // Picks one of the WISP texture's four 0.25-wide columns.
            int var = (int) (hb * 4) & 3;
            float[] col = Kd.mixc(Kd.rgb(hot, 1), Kd.rgb(cold, 1), j == 0 ? 0.25f : 0.7f);
            // Alpha is set after mixing, ranging over 0.28 to 0.7 for glow and 0.3 to 0.75 for
            // veil as f goes from 0 to 1.
            col[3] = (veil ? 0.75f : 0.7f) * (0.4f + 0.6f * f);
            Kd.tquad(fc, Kd.ID, b.subtract(d), b.add(d), t.add(d), t.subtract(d),
                    var * 0.25f, 0, var * 0.25f + 0.25f, 1, col);
        }
    }

    /** A glow-gradient dot (the radial texture does the falloff). */
    static void glowAt(Vec3 p, double size, int rgb, float a) {
        Kd.board(buffers.getBuffer(KzTypes.texGlow(GLOW)), Kd.ID, p, size, left, up,
                0,0,0,1,1, Kd.rgb(rgb, a));
    }

    /** A star-tex dot with its own twirl. */
    static void starAt(Vec3 p, double size, int rgb, float a, float twirl) {
        Kd.board(buffers.getBuffer(KzTypes.texGlow(STAR)), Kd.ID, p, size, left, up,
                twirl, 0,0,1,1, Kd.rgb(rgb, a));
    }

    /** Orbiting motes around a center. */
    static void motes(Vec3 c, double rad, double rise, int n, int rgb, int seedBase) {
        // Qual.n(n) is evaluated on every iteration, not once.
        for (int i = 0; i < Qual.n(n); i++) {
            float ha = hash(i, seedBase), hb = hash(i, seedBase + 1), hc = hash(i, seedBase + 2);
            // k cycles from 0 to 1 at a per-mote rate and sets both height and alpha. Alpha is
            // sin(π·k) × 0.9, so each mote fades in and out over one climb. A negative rise makes
            // motes sink instead.
            float k = (age * (0.01f + 0.012f * hb) + hc) % 1f;
            double an = ha * Math.PI * 2 + age * 0.01;
            Vec3 p = c.add(Math.cos(an) * rad * (0.4 + 0.6 * hb), k * rise,
                    Math.sin(an) * rad * (0.4 + 0.6 * hb));
            double tw = 0.06 * scale;
            glowAt(p, tw, rgb, Mth.sin(3.1415927f * k) * 0.9f);
        }
    }

    // ---------- per-phase effects ----------

    static void stoneborn() {
        // orbiting motes around the whole body
        motes(at(0, -6, 0, model.body), 1.0 * scale, 2.0 * scale, 14, 0xFF7A20, 70);
        // glow on the fists
        for (int i = 0; i < 2; i++) {
            boolean right = i == 0;
            // Offsets are mirrored by 1 pixel per side, 8 pixels down the forearm. The glow alpha
            // swings between 0.25 and 0.45.
            Vec3 f = at(right ? -1 : 1, 8, 0,
                    right ? model.rightArm : model.leftArm, right ? model.rightFore : model.leftFore);
            glowAt(f, 0.35 * scale, 0xFF6A10, 0.35f + 0.1f * Mth.sin(age * 0.4f + i));
        }
    }

    static void pyre() {
        // seed is incremented once per fire() call, giving the 15 flames here (6 prongs, the head,
        // 4 flues, 2 braziers, 2 hands) distinct hash inputs.
        int seed = 0;
        // flames on the crown prongs and the head
        for (int i = 0; i < 6; i++)
            fire(at(0, -2.8f, 0, model.head, part("f3_prong" + i)), 0.42 * scale,
                    0xFFF0A0, 0xFF4010, seed++, false);
        fire(at(0, -8, 0, model.head), 0.75 * scale, 0xFFE070, 0xFF3010, seed++, false);
        // flames from the flues on the body
        for (int i = 0; i < 4; i++) {
            fire(at(0, -8.6f, 0, model.body, part("f3_flue" + i)), 0.55 * scale,
                    0xFFD060, 0xFF2808, seed++, false);
        }
        // both braziers and both hands
        for (int i = 0; i < 2; i++) {
            boolean right = i == 0;
            ModelPart arm = right ? model.rightArm : model.leftArm;
            fire(at(0, -3.4f, 0, arm, part(right ? "f3_brazier_r" : "f3_brazier_l")),
                    0.7 * scale, 0xFFF0A0, 0xFF3A10, seed++, false);
            fire(at(right ? -1 : 1, 7, 0,
                    arm, right ? model.rightFore : model.leftFore), 0.45 * scale, 0xFFE080, 0xFF3010, seed++, false);
        }
        motes(at(0, -6, 0, model.body), 1.2 * scale, 3.0 * scale, 18, 0xFFA040, 90);
    }

    static void storm() {
        var gl = buffers.getBuffer(KzTypes.GLOW);
        // arcs between neighboring wheel segments, reseeded every two ticks
        var rnd = RandomSource.create((long) (age / 2) * 977);
        ModelPart wheel = part("f4_wheel");
        for (int i = 0; i < 10; i++) {
            // Each of the ten segments arcs with 45% probability. (i + 1) % 10 links segment 9
            // back to segment 0.
            if (rnd.nextFloat() < 0.55f) continue;
            Vec3 p = at(0, -3.2f, 0, model.body, wheel, part("f4_seg" + i));
            Vec3 q = at(0, -3.2f, 0, model.body, wheel, part("f4_seg" + ((i + 1) % 10)));
            FxClient.lightning(gl, Kd.ID, p, q, 0.03 * scale, 0x9FE8FF, 0.9f, rnd, 3);
        }
        // rod sparks
        for (int i = 0; i < 2; i++) {
            Vec3 tip = at(0, -8.6f, 0, model.head, part(i == 0 ? "f4_rod_r" : "f4_rod_l"));
            starAt(tip, 0.18 * scale, 0xC8F4FF, 0.8f + 0.2f * Mth.sin(age * 1.3f + i), age * 0.2f);
            // Each rod tip adds an upward bolt with 25% probability.
            if (rnd.nextFloat() < 0.25f)
                FxClient.lightning(gl, Kd.ID, tip, tip.add((rnd.nextDouble()-0.5)*scale, (0.8+rnd.nextDouble())*scale, (rnd.nextDouble()-0.5)*scale),
                        0.025 * scale, 0xBFF4FF, 0.9f, rnd, 3);
        }
        // arcs along the forearms
        for (int i = 0; i < 2; i++) {
            boolean right = i == 0;
            ModelPart arm = right ? model.rightArm : model.leftArm;
            ModelPart fo = right ? model.rightFore : model.leftFore;
            // Each forearm arcs with 60% probability.
            if (rnd.nextFloat() < 0.6f) {
                Vec3 p = at(right ? -3.4f : 3.4f, 1.4f, 0, arm, fo);
                Vec3 q = at(right ? 1.6f : -1.6f, 5.2f, 0, arm, fo);
                FxClient.lightning(gl, Kd.ID, p, q, 0.02 * scale, 0x80F0FF, 0.8f, rnd, 2);
            }
        }
    }

    static void demon() {
        int seed = 0;
        // dark fire at each horn tip
        for (int i = 0; i < 2; i++) {
            String s = i == 0 ? "_r" : "_l";
            // Chaining all four horn segments puts the anchor at the tip of the last one.
            Vec3 tip = at(0, -3, 0, model.head, part("f5_horn0" + s), part("f5_horn1" + s),
                    part("f5_horn2" + s), part("f5_horn3" + s));
            // A wide dark veil flame is drawn first; the smaller bright glow flame is placed at
            // the same tip.
            fire(tip, 0.45 * scale, 0x200000, 0, seed++, true);
            // bright flame inside it, then dark fire and glow along the wing bones
            fire(tip, 0.3 * scale, 0xFF5020, 0xC01000, seed++, false);
            for (int j = 0; j < 4; j++) {
                // Bones 0 to 3 are anchored 17, 15, 12.5 and 9.5 pixels along their own Z.
                Vec3 v = at(0, 0, j == 0 ? 17f : j == 1 ? 15f : j == 2 ? 12.5f : 9.5f,
                        model.body, part("f5_wing" + s), part("f5_bone" + j + s));
                fire(v, 0.3 * scale, 0x100000, 0, seed++, true);
                glowAt(v, 0.16 * scale, 0xFF3010, 0.5f);
            }
        }
        motes(at(0, -2, 0, model.body), 1.4 * scale, 2.5 * scale, 16, 0xFF3010, 110);
    }

    static void sovereign() {
        // halo in front of the face, in the head's own plane
        Vec3 mc = at(0, -6, 4.5f, model.head);
        // Points one pixel apart give unit vectors along the head's X and -Y, so the halo lies in
        // the head's plane as it turns.
        Vec3 ax = at(1, -6, 4.5f, model.head).subtract(mc).normalize();
        Vec3 sy = at(0, -7, 4.5f, model.head).subtract(mc).normalize();
        var gl = buffers.getBuffer(KzTypes.GLOW);
        float fl = 0.85f + 0.15f * Mth.sin(age * 0.25f);
        // Inner band from 0.62 to 0.7 scale, outer band from 0.7 to 0.95. The flicker fl stays
        // between 0.7 and 1.0.
        Kd.ring3(gl, Kd.ID, mc, ax, sy, 0.62 * scale, 0.7 * scale, 48, Kd.rgb(0xFFE7A0, 0.9f * fl), Kd.rgb(0xFFC040, 0.4f * fl));
        // soft outer halo and twelve rays
        Kd.ring3(gl, Kd.ID, mc, ax, sy, 0.7 * scale, 0.95 * scale, 48, Kd.rgb(0xFFC040, 0.35f * fl), Kd.rgb(0xFFA020, 0));
        for (int i = 0; i < 12; i++) {
            // Twelve rays are 30° apart and turn 0.01 rad per tick. Their outer ends pulse between
            // 0.9 and 1.2 scale.
            double an = i * Math.PI / 6 + age * 0.01;
            Vec3 d = ax.scale(Math.cos(an)).add(sy.scale(Math.sin(an)));
            Kd.strip(gl, Kd.ID, mc.add(d.scale(0.72 * scale)), mc.add(d.scale((1.05 + 0.15 * Mth.sin(age * 0.2f + i)) * scale)),
                    0.03 * scale, 0, Kd.rgb(0xFFE7A0, 0.7f * fl), Kd.rgb(0xFFC040, 0));
        }
        // glow above the head + motes around the body
        glowAt(at(0, -12, 0, model.head), 0.8 * scale, 0xFFD070, 0.3f * fl);
        motes(at(0, -6, 0, model.body), 1.3 * scale, 2.6 * scale, 14, 0xFFE080, 130);
    }

    static void lunar(Vec3 root) {
        // five small moon cubes orbit the body on a tilted path; a pale glow on the moon part
        Vec3 c = at(0, -6, 0, model.body);
        var mc = buffers.getBuffer(KzTypes.texCut(KazanovRenderer.skin(7)));
        for (int i = 0; i < 5; i++) {
            // Five cubes sit 72° apart on a circle of radius 1.7 scale, tilted by 0.35 rad.
            // Splitting sin(an) between y and z keeps the radius, plus a small per-cube bob.
            double an = age * 0.035 + i * Math.PI * 2 / 5;
            double wob = 0.35;
            Vec3 p = c.add(Math.cos(an) * 1.7 * scale,
                    Math.sin(an) * Math.sin(wob) * 1.7 * scale + Mth.sin(age * 0.05f + i) * 0.1 * scale,
                    Math.sin(an) * Math.cos(wob) * 1.7 * scale);
            // i % 3 cycles the sizes through 0.09, 0.12 and 0.15 scale.
            float sz = (0.09f + 0.03f * (i % 3)) * scale;
            cube(mc, p, sz, age * 0.05f + i, age * 0.03f, 0.02f, 0.52f, 0.06f, 0.56f, new float[]{1,1,1,1});
            glowAt(p, sz * 3.5, 0xC8DCFF, 0.45f);
        }
        Vec3 moon = at(0, 0, 0, model.head, part("f7_moon"));
        glowAt(moon, 1.0 * scale, 0xBFD4FF, 0.25f + 0.05f * Mth.sin(age * 0.2f));
        // A negative rise makes these motes sink below the center.
        motes(c, 1.4 * scale, -2.0 * scale, 12, 0xDDE8FF, 150);
    }

    static void titan() {
        // three slowly-tumbling rings + orbiting stars
        Vec3 c = at(0, -6, 0, model.body);
        var gl = buffers.getBuffer(KzTypes.GLOW);
        for (int i = 0; i < 3; i++) {
            double a1 = age * (0.02 + 0.012 * i) + i * 1.1;
            double a2 = age * (0.013 + 0.007 * i) + i * 2.0;
            // n already has unit length, since cos² + sin²·(sin² + cos²) = 1, and its direction
            // drifts with the two angles.
            Vec3 n = new Vec3(Math.cos(a1), Math.sin(a1) * Math.sin(a2), Math.sin(a1) * Math.cos(a2)).normalize();
            // The helper vector switches to X when n is nearly vertical, so the cross product
            // never collapses.
            Vec3 tmp = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 a = n.cross(tmp).normalize();
            double r = (1.9 + 0.35 * i) * scale;
            // ring3 and the stars both take n and a as the two in-plane axes, so each ring's six
            // stars sit on it. Radii are 1.9, 2.25 and 2.6 scale.
            Kd.ring3(gl, Kd.ID, c, n, a, r - 0.05 * scale, r + 0.05 * scale, 64,
                    Kd.rgb(0xFFE6A0, 0.95f), Kd.rgb(0xFFB040, 0.95f));
            Kd.ring3(gl, Kd.ID, c, n, a, r + 0.05 * scale, r + 0.22 * scale, 64,
                    Kd.rgb(0xFF9020, 0.35f), Kd.rgb(0xFF6010, 0));
            for (int j = 0; j < 6; j++) {
                double an = j * Math.PI / 3 + age * 0.03;
                Vec3 p = c.add(n.scale(Math.cos(an) * r)).add(a.scale(Math.sin(an) * r));
                starAt(p, 0.12 * scale, 0xFFE8B0, 0.8f, (float) an);
            }
        }
        // warm core orb
        glowAt(at(0, -8.6f, -2.4f, model.body), 0.6 * scale, 0xFF9030, 0.5f + 0.15f * Mth.sin(age * 0.3f));
        // faint wide glow around the sun part
        glowAt(at(0, 0, 0, model.body, part("f8_sun")), 2.2 * scale, 0xFFA040, 0.18f);
    }

    static void hollow() {
        // six dark tendrils trailing from the back
        var vv = buffers.getBuffer(KzTypes.VEIL);
        var gl = buffers.getBuffer(KzTypes.GLOW);
        for (int i = 0; i < 6; i++) {
            // side runs from -2.5 to 2.5 in steps of 1, spreading the six tendrils across the
            // back.
            float side = (i - 2.5f);
            Vec3 prev = at(side * 1.4f, -9 + (i % 2) * 2, 2.6f, model.body);
            Vec3 base = at(side * 1.4f, -9, 2.6f, model.body);
            // Direction vectors are taken from one-pixel offsets in the body frame: out along +Z,
            // sideways along X, up along -Y.
            Vec3 outA = at(side * 1.4f, -9, 3.6f, model.body).subtract(base).normalize();
            Vec3 side2 = at(side * 2.4f, -9, 2.6f, model.body).subtract(base).normalize();
            Vec3 up = at(side * 1.4f, -10, 2.6f, model.body).subtract(base).normalize();
            for (int j = 0; j < 10; j++) {
                double t = (j + 1) / 10.0;
                double wav = Math.sin(age * 0.08 + i * 1.7 + j * 0.55);
                Vec3 dir = outA.scale(1.0).add(side2.scale(Math.signum(side) * (0.4 + 0.3 * t)))
                        .add(up.scale(0.5 * Math.sin(t * Math.PI) + 0.6 * wav * t)).normalize();
                Vec3 next = prev.add(dir.scale(0.17 * scale));
                // The start width 0.07·(1.1 - t) equals the previous segment's end width, so the
                // taper is continuous and reaches 0 at the tenth segment.
                double w0 = 0.07 * scale * (1 - (t - 0.1)), w1 = 0.07 * scale * (1 - t);
                // A dark veil strip with a purple glow core a quarter as wide. prev carries each
                // segment's end into the next one.
                Kd.strip(vv, Kd.ID, prev, next, w0, w1, new float[]{0,0,0.02f,0.9f}, new float[]{0.02f,0,0.05f,0.7f * (float)(1 - t * 0.6)});
                Kd.strip(gl, Kd.ID, prev, next, w0 * 0.25, w1 * 0.25, Kd.rgb(0x8A40FF, 0.35f), Kd.rgb(0x8A40FF, 0.1f));
                prev = next;
            }
        }
        // twinkling stars scattered around the body
        for (int i = 0; i < Qual.n(14); i++) {
            float ha = hash(i, 171), hb = hash(i, 172), hc = hash(i, 173);
            // Stars are scattered within ±15 pixels in X, from 6 to -20 pixels in Y and ±10 pixels
            // in Z of the body frame. Alpha twinkles between 0 and 1.
            Vec3 p = at((ha - 0.5f) * 30, -hb * 26 + 6, (hc - 0.5f) * 20, model.body);
            starAt(p, 0.07 * scale, 0xFFFFFF, 0.5f + 0.5f * Mth.sin(age * (0.3f + ha) + i), age * 0.05f);
        }
        // glow at the eyes
        Vec3 lp = at(0, -4.3f, -4.4f, model.head);
        glowAt(lp, 0.25 * scale, 0xFFFFFF, 0.6f);
    }

    static void star() {
        // pulsing core on the chest
        Vec3 mid = at(0, -8.6f, -2.6f, model.body);
        // pulse ranges from 0.6 to 1.0 and scales both the glow and the star.
        float pulse = 0.8f + 0.2f * Mth.sin(age * 0.6f);
        glowAt(mid, 1.1 * scale * pulse, 0xBFE0FF, 0.6f);
        starAt(mid, 0.9 * scale * pulse, 0xFFFFFF, 0.9f, age * 0.04f);
        // the disc part's center and in-plane axes
        Vec3 c = at(0, 0, 0, model.body, part("f10_disc"));
        // In-plane axes come from one-pixel offsets within the disc part, as with the halo.
        Vec3 dx = at(1, 0, 0, model.body, part("f10_disc")).subtract(c).normalize();
        Vec3 dz = at(0, 0, 1, model.body, part("f10_disc")).subtract(c).normalize();
        var gl = buffers.getBuffer(KzTypes.GLOW);
        // two-tone ring around the disc
        double rc = 11 * 0.0625 * scale;
        Kd.ring3(gl, Kd.ID, c, dx, dz, rc * 0.55, rc * 0.9, 64, Kd.rgb(0x6FB8FF, 0), Kd.rgb(0xBFE4FF, 0.55f));
        Kd.ring3(gl, Kd.ID, c, dx, dz, rc * 0.9, rc * 1.35, 64, Kd.rgb(0xBFE4FF, 0.55f), Kd.rgb(0x5080FF, 0));
        motes(c, 1.2 * scale, 2.4 * scale, 16, 0xCFE8FF, 190);
    }

    static void cosmos() {
        var gl = buffers.getBuffer(KzTypes.GLOW);
        // three rings of stars in front of the face
        Vec3 mc = at(0, -5, 5, model.head);
        Vec3 mx = at(1, -5, 5, model.head).subtract(mc).normalize();
        Vec3 ms = at(0, -6, 5, model.head).subtract(mc).normalize();
        for (int i = 0; i < 3; i++) {
            // Radii are 0.6, 0.9 and 1.2 scale and alphas 0.7, 0.55 and 0.4, with 4, 6 and 8
            // stars. Spin rates are 0.02, 0.01 and 0 rad per tick, so the outer ring does not
            // turn.
            double rr = (0.6 + 0.3 * i) * scale;
            float a = 0.7f - i * 0.15f;
            Kd.ring3(gl, Kd.ID, mc, mx, ms, rr, rr + 0.04 * scale, 64, Kd.rgb(0xFFFFFF, a), Kd.rgb(0xA0C0FF, a * 0.6f));
            for (int j = 0; j < 4 + i * 2; j++) {
                double an = j * Math.PI * 2 / (4 + i * 2) + age * (0.02 - 0.01 * i);
                starAt(mc.add(mx.scale(Math.cos(an) * rr)).add(ms.scale(Math.sin(an) * rr)), 0.09 * scale, 0xFFFFFF, 0.9f, (float) an);
            }
        }
        // star-filament wing outlines on both sides of the back, a star at each point
        for (int side : new int[]{-1, 1}) {
            Vec3 base = at(side * 2, -9, 2.5f, model.body);
            Vec3 prev = base;
            // The ±2 pixel bob is applied only to the first four points.
            float wob1 = Mth.sin(age * 0.05f) * 2f; // the upper points bob up and down
            // X is mirrored by side, so one point list serves both wings.
            float[][] pts = {{8,-14+wob1,6},{16,-20+wob1,9},{24,-18+wob1,10},{30,-10+wob1,10},{22,-6,9},{14,-2,7},{6,2,4}};
            for (int j = 0; j < pts.length; j++) {
                Vec3 p = at(side * pts[j][0], pts[j][1], pts[j][2], model.body);
                Kd.strip(gl, Kd.ID, prev, p, 0.015 * scale, 0.015 * scale, Kd.rgb(0xBFD8FF, 0.6f), Kd.rgb(0xBFD8FF, 0.6f));
                starAt(p, 0.11 * scale, 0xFFFFFF, 0.9f, age * 0.03f + j);
                // faint line from the outermost point back to the root
                if (j == 3) Kd.strip(gl, Kd.ID, p, base, 0.01 * scale, 0.01 * scale, Kd.rgb(0x9FB8FF, 0.25f), Kd.rgb(0x9FB8FF, 0.25f));
                prev = p;
            }
            // Closes the outline from the last point back to the base.
            Kd.strip(gl, Kd.ID, prev, base, 0.015 * scale, 0.015 * scale, Kd.rgb(0xBFD8FF, 0.6f), Kd.rgb(0xBFD8FF, 0.6f));
        }
        // glow on the face
        glowAt(at(0, -6.1f, -4.5f, model.head), 0.3 * scale, 0xFFFFFF, 0.7f);
    }
}
