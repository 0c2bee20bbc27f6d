package com.torrolor.kazanov.client;

import net.minecraft.resources.Identifier;

/**
 * The LIBRARY of materials. A material IS a KzGl.Type; adding one is writing one line here.
 *
 * <p>Each material declares every state it needs: shader, blend, depth test,
 * depth write, cull, texture and sampling. Nothing is left to a default.
 * Textured materials are cached, one per texture.
 */
public final class KzTypes {
    private KzTypes() {}

    /**
     * Every material here uses QUADS. Type fields run: name, shader, topology, blend, depth test,
     * depth write, cull, texture, linear.
     */
    private static final com.mojang.renderpearl.api.pipeline.PrimitiveTopology Q =
            com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS;

    // ── the four materials, once each — the object says which ──────────
    /** additive, depth-tested, writes no depth. */
    public static final KzGl.Type GLOW =
            new KzGl.Type("glow", KzGl.Sh.PC, Q, KzGl.ADD, true, false, false, null, false);
    /** opaque, writes depth: it HIDES what is behind it. */
    public static final KzGl.Type SOLID =
            new KzGl.Type("solid", KzGl.Sh.PC, Q, KzGl.NONE, true, true, false, null, false);

    /** translucent, depth-tested, writes no depth: hides nothing. */
    public static final KzGl.Type VEIL =
            new KzGl.Type("veil", KzGl.Sh.PC, Q, KzGl.TRANSLUCENT, true, false, false, null, false);
    /**
     * additive with no depth test and no depth write: it shows through walls.
     */
    public static final KzGl.Type GLOW_THROUGH =
            new KzGl.Type("glow_through", KzGl.Sh.PC, Q, KzGl.ADD, false, false, false, null, false);

    // ── textured siblings: (tex) IS the whole declaration ──────────────

    private static final java.util.Map<Identifier, KzGl.Type>
            TEX_GLOW = new java.util.HashMap<>(),   // PTC additive
            TEX_VEIL = new java.util.HashMap<>(),   // PTC alpha
            TEX_THROUGH = new java.util.HashMap<>(),
            // opaque, writes depth, sampled with the texture's own sampler.
            TEX_CUT = new java.util.HashMap<>();

    /**
     * The same id always returns the same cached Type. A null tex is a valid key, and its Type
     * draws MISSING.
     */
    public static KzGl.Type texGlow(Identifier tex) {
        // linear is true here, so the first draw adds the texture to SMOOTH. Every later draw of
        // that texture then samples LINEAR, texCut and skyBody included.
        return TEX_GLOW.computeIfAbsent(tex, t -> new KzGl.Type("tex_glow", KzGl.Sh.PTC, Q, KzGl.ADD, true, false, false, t, true));
    }

    public static KzGl.Type texVeil(Identifier tex) {
        return TEX_VEIL.computeIfAbsent(tex, t -> new KzGl.Type("tex_veil", KzGl.Sh.PTC, Q, KzGl.TRANSLUCENT, true, false, false, t, true));
    }

    public static KzGl.Type texCut(Identifier tex) {
        return TEX_CUT.computeIfAbsent(tex, t -> new KzGl.Type("tex_cut", KzGl.Sh.PTC, Q, KzGl.NONE, true, true, false, t, false));
    }

    /**
     * additive, sees THROUGH everything (no depth test) and writes no depth. sampled LINEAR.
     */
    public static KzGl.Type texThrough(Identifier tex) {
        // With no depth test it draws over everything. Like texGlow, it samples linear.
        return TEX_THROUGH.computeIfAbsent(tex, t -> new KzGl.Type("tex_through", KzGl.Sh.PTC, Q, KzGl.ADD, false, false, false, t, true));
    }
    // the culled textured materials: sky body, sky veil, eyes.
    private static final java.util.Map<Identifier, KzGl.Type>
            SKY_BODY = new java.util.HashMap<>(), SKY_VEIL = new java.util.HashMap<>(),
                             EYES = new java.util.HashMap<>();

    /** the sky body: additive, no depth test, CULL ON. */
    public static KzGl.Type skyBody(Identifier tex) {
        // Culled but not depth-tested: back faces drop out, and front faces draw over the scene.
        return SKY_BODY.computeIfAbsent(tex, t -> new KzGl.Type("sky_body", KzGl.Sh.PTC, Q, KzGl.ADD, false, false, true, t, false));
    }

    /** the sky's VEIL: translucent, no depth test, CULL ON. */
    public static KzGl.Type skyBodyVeil(Identifier tex) {
        return SKY_VEIL.computeIfAbsent(tex, t -> new KzGl.Type("sky_veil", KzGl.Sh.PTC, Q, KzGl.TRANSLUCENT, false, false, true, t, false));
    }

    /** EYES: additive, depth-tested, writes no depth, CULL ON. */
    public static KzGl.Type eyes(Identifier tex) {
        return EYES.computeIfAbsent(tex, t -> new KzGl.Type("eyes", KzGl.Sh.PTC, Q, KzGl.ADD, true, false, true, t, false));
    }

    /** translucent entity: depth read AND write, CULL ON. */
    private static final java.util.Map<Identifier, KzGl.Type> TRANS = new java.util.HashMap<>();

    public static KzGl.Type entityTranslucent(Identifier tex) {
        // Unlike the veils, this one writes depth, so it hides whatever is drawn behind it
        // afterwards.
        return TRANS.computeIfAbsent(tex, t -> new KzGl.Type("translucent", KzGl.Sh.PTC, Q, KzGl.TRANSLUCENT, true, true, true, t, false));
    }
}
