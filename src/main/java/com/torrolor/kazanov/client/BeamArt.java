package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a beam: a glowing textured body with a bright core and two spiralling strands, or a dark veil
 * with a thin rim for near-black colors, plus optional glows at its ends.
 */
public final class BeamArt {
    static final Identifier TEX = AosoKazanov.id("textures/fx/beam.png");
    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    /** Star flare drawn at the beam's tip. */
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");

    private BeamArt() {
    }

    /** Luminance of a color, 0-1. */
    static float lum(int rgb) {
        // Weighted 0.30/0.59/0.11 sum. For example, pure red 0xFF0000 gives 0.30 and mid-grey
        // 0x808080 about 0.50.
        return (0.30f * ((rgb >> 16) & 0xFF) + 0.59f * ((rgb >> 8) & 0xFF) + 0.11f * (rgb & 0xFF)) / 255f;
    }

    /**
     * A beam from {@code from} toward {@code to}, tinted by {@code color}, {@code alpha} as the master
     * fade, {@code grow} (0-1) how far it has shot out. {@code ends} adds glows at the start and, once
     * fully grown, at the tip.
     */
    public static void beam(KzBuf buf, Vec3 from, Vec3 to, double radius, int color, float alpha, float grow,
                            float t, boolean ends) {
        // A practically invisible beam draws nothing.
        if (alpha <= 0.01f) return;

        // Grow is clamped so out-of-range values neither overshoot the target nor reverse the
        // beam.
        Vec3 tip = from.lerp(to, Mth.clamp(grow, 0, 1));
        Vec3 delta = tip.subtract(from);
        double length = delta.length();
        // Very short beams are skipped. This also keeps the division for the unit direction away
        // from a near-zero length.
        if (length < 0.05) return;
        Vec3 d = delta.scale(1.0 / length);

        // Near-black colors are drawn as a dark veil instead of light.
        boolean shadow = lum(color) < 0.12f;

        // The width pulses over time and narrows as the beam fades.
        double pulse = 1 + 0.12 * Math.sin(t * 1.6) + 0.06 * Math.sin(t * 4.3);
        // Width factor is 0.35 at alpha 0, 0.675 at alpha 0.25, and 1 at alpha 1.
        radius *= pulse * (0.35 + 0.65 * Math.sqrt(alpha));
        float scroll = -t * 0.35f;                              // body texture scroll
        // The texture repeats once every 7 radii of length, so it doesn't stretch as the beam
        // grows.
        float u0 = scroll, u1 = scroll + (float) (length / (radius * 7.0));
        float v0 = t * 0.55f, v1 = v0 + (float) (length / (radius * 4.0));       // ribbon texture scroll

        if (shadow) {
            // Dark textured veil along the beam.
            var veilBuf = buf.getBuffer(KzTypes.texVeil(TEX));
            Kd.tstrip(veilBuf, Kd.ID, from, tip, radius * 2.2, u0, u1,
                    new float[]{0, 0, 0, 0.85f * alpha}, new float[]{0, 0, 0, 0.85f * alpha});
            // A thin glowing purple line down its middle.
            var rim = buf.getBuffer(KzTypes.GLOW);
            Kd.strip(rim, Kd.ID, from, tip, radius * 0.12, radius * 0.12,
                    Kd.rgb(0xA64CFF, 0.80f * alpha), Kd.rgb(0xA64CFF, 0.80f * alpha));
        } else {
            float[] col = Kd.rgb(color, 1f);
            // Wide, faint outer glow.
            var halo = buf.getBuffer(KzTypes.GLOW);
            Kd.strip(halo, Kd.ID, from, tip, radius * 3.4, radius * 3.4,
                    Kd.rgb(color, 0.16f * alpha), Kd.rgb(color, 0.16f * alpha));

            var body = buf.getBuffer(KzTypes.texGlow(TEX));
            Kd.tstrip(body, Kd.ID, from, tip, radius * 1.6, u0, u1,
                    Kd.rgb(color, 0.75f * alpha), Kd.rgb(color, 0.75f * alpha));
            // A narrower, lighter ribbon scrolling the other way.
            float[] rib = {Mth.lerp(0.35f, col[0], 1f), Mth.lerp(0.35f, col[1], 1f),
                    Mth.lerp(0.35f, col[2], 1f), 0.60f * alpha};
            // The negated v range scrolls this ribbon opposite to the body.
            Kd.tstrip(body, Kd.ID, from, tip, radius * 1.1, -v0, -v1, rib, rib);

            // Bright white core.
            var core = buf.getBuffer(KzTypes.GLOW);
            Kd.strip(core, Kd.ID, from, tip, radius * 0.26, radius * 0.26,
                    Kd.rgb(0xFFFFFF, 0.95f * alpha), Kd.rgb(0xFFFFFF, 0.95f * alpha));

            // Two white strands spiralling around the beam, fading in at both ends.
            Vec3[] across = Kd.across(d);
            // About one segment per 0.8 radius, clamped to 8-90. For example, length 10 and radius
            // 0.25 gives 50.
            int segs = Math.max(8, Math.min(90, (int) (length / (radius * 0.8))));
            for (int s = 0; s < 2; s++) {
                double off = s * Math.PI;
                Vec3 prev = null;
                for (int i = 0; i <= segs; i++) {
                    double tt = i / (double) segs;
                    // One full turn every 2π·2.2 ≈ 13.8 radii of length. The second strand, offset
                    // by π, sits opposite the first.
                    double spin = tt * length / (radius * 2.2) - t * 0.45 + off;
                    double r = radius * (1.05 + 0.2 * Math.sin(tt * 17 + t));
                    Vec3 p = from.add(delta.scale(tt))
                            .add(across[0].scale(Math.cos(spin) * r)).add(across[1].scale(Math.sin(spin) * r));
                    if (prev != null) {
                        // Reaches full strength at tt 0.125 near the start. Toward the tip it
                        // falls to 30%, not to zero.
                        float wa = 0.55f * alpha * (float) Math.min(1, Math.min(tt * 8, (1 - tt) * 8 + 0.3));
                        Kd.strip(core, Kd.ID, prev, p, radius * 0.10, radius * 0.10,
                                Kd.rgb(0xFFFFFF, wa), Kd.rgb(0xFFFFFF, wa));
                    }
                    prev = p;
                }
            }

            if (ends) {
                var muse = buf.getBuffer(KzTypes.texGlow(GLOW));
                // Glow at the start of the beam.
                Kd.board(muse, Kd.ID, from, radius * 2.6, ChainArt.camLeft(from), ChainArt.camUp(from),
                        0, 0, 0, 1, 1, Kd.rgb(color, 0.7f * alpha));
                Kd.board(muse, Kd.ID, from, radius * 1.1, ChainArt.camLeft(from), ChainArt.camUp(from),
                        0, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.9f * alpha));
                // The tip effects wait until the beam has practically reached its target.
                if (grow >= 0.98f) {
                    float pulse2 = 0.8f + 0.2f * Mth.sin(t * 2.1f);       // tip glow pulse
                    Kd.board(muse, Kd.ID, tip, radius * 4.2 * pulse2, ChainArt.camLeft(tip), ChainArt.camUp(tip),
                            0, 0, 0, 1, 1, Kd.rgb(color, 0.75f * alpha));
                    Kd.board(muse, Kd.ID, tip, radius * 1.8 * pulse2, ChainArt.camLeft(tip), ChainArt.camUp(tip),
                            0, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.95f * alpha));
                    // Two counter-rotating star flares at the tip.
                    var sig = buf.getBuffer(KzTypes.texGlow(STAR));
                    Kd.board(sig, Kd.ID, tip, radius * 3.6, ChainArt.camLeft(tip), ChainArt.camUp(tip),
                            t * 0.07f, 0, 0, 1, 1, Kd.rgb(0xFFFFFF, 0.8f * alpha));
                    Kd.board(sig, Kd.ID, tip, radius * 5.0, ChainArt.camLeft(tip), ChainArt.camUp(tip),
                            -t * 0.04f + 0.6f, 0, 0, 1, 1, Kd.rgb(color, 0.5f * alpha));
                    // A beam pointing steeply down leaves a glowing pool, a light wall and flames where it lands.
                    if (d.y < -0.55) {
                        var pool = buf.getBuffer(KzTypes.GLOW);
                        Kd.disc(pool, Kd.ID, tip.add(0, 0.12, 0), radius * 3.8, 32,
                                Kd.rgb(0xFFFFFF, 0.55f * alpha), Kd.rgb(color, 0));
                        Kd.disc(pool, Kd.ID, tip.add(0, 0.10, 0), radius * 6.5, 32,
                                Kd.rgb(color, 0.40f * alpha), Kd.rgb(color, 0));
                        Kd.wall(pool, Kd.ID, tip, radius * 2.2, radius * 5.5 * (0.8 + 0.2 * Math.sin(t * 1.3)),
                                24, Kd.rgb(color, 0.5f * alpha), Kd.rgb(color, 0));
                        // Eight animated flame cards in a ring around the impact point.
                        var fire = buf.getBuffer(KzTypes.texGlow(FxClient.FLAME));
                        // The flame texture is read as 8 stacked frames. Each card is offset by
                        // its index so that neighbours show different frames.
                        int fs = (int) (t * 0.7f) % 8;
                        for (int s = 0; s < 8; s++) {
                            double ang = s * Math.PI / 4 + t * 0.05;
                            double rr = radius * (1.6 + 0.4 * Math.sin(s * 2.3 + t * 0.4));
                            Vec3 base = tip.add(Math.cos(ang) * rr, 0, Math.sin(ang) * rr);
                            Vec3 across2 = new Vec3(-Math.sin(ang), 0, Math.cos(ang)).scale(radius * 1.3);
                            double fh = radius * (3.5 + 1.5 * Math.sin(s * 1.7 + t * 0.9));
                            int f = (fs + s) % 8;
                            Kd.tquad(fire, Kd.ID, base.subtract(across2), base.add(across2),
                                    base.add(across2).add(0, fh, 0), base.subtract(across2).add(0, fh, 0),
                                    0, f / 8f, 1, (f + 1) / 8f, Kd.rgb(color, 0.75f * alpha));
                        }
                    }
                    // Two rings expanding outward from the tip and fading.
                    var ringbuf = buf.getBuffer(KzTypes.GLOW);
                    for (int ri = 0; ri < 2; ri++) {
                        // A sawtooth from 0 to 1 with a period of about 9.1 time units. The two
                        // rings run half a cycle apart, growing from 1.5 to 7.5 radii as they
                        // fade.
                        float ph = (t * 0.11f + ri * 0.5f) % 1f;
                        double rr = radius * (1.5 + 6.0f * ph);
                        Kd.ring3(ringbuf, Kd.ID, tip, across[0], across[1], rr * 0.85, rr, 40,
                                Kd.rgb(color, 0f), Kd.rgb(color, 0.60f * alpha * (1f - ph)));
                    }
                }
            }
        }
    }

}
