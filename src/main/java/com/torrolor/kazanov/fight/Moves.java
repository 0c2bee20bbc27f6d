/*
 * Holds the 55-entry move table, filled by the static initializer on first use of the class, with
 * lookups by move id or by phase. Each m() call builds a Move and stores it at the index given by
 * that Move's own id, so the id Move computes decides the layout, not the order of the calls.
 * Lookups by id answer bad ids with a null, 0 or 1 fallback, while of() copies one five-entry run.
 */
package com.torrolor.kazanov.fight;

/** The full moveset table: 11 phases × 5 moves. */
public final class Moves {
    /**
     * 11 phases × 5 slots; it sizes ALL and bounds get and the move command's argument.
     */
    public static final int COUNT = 55;

    /**
     * Indexed by Move id and written only by m(); any index no call fills stays null.
     */
    public static final Move[] ALL = new Move[COUNT];

    private Moves() {
    }

    /**
     * Copies the five entries starting at Phase.idx(phase) × 5 into a new array, so callers can
     * change it without touching ALL. It holds one phase's moves only when that phase's ids fall
     * in that run, and a start past 50 makes arraycopy throw.
     */
    public static Move[] of(int phase) {
        Move[] out = new Move[5];
        System.arraycopy(ALL, Phase.idx(phase) * 5, out, 0, 5);
        return out;
    }

    /**
     * Ids outside 0..54 give null instead of throwing; an in-range id also gives null if no call
     * stored it.
     */
    public static Move get(int id) {
        return id >= 0 && id < COUNT ? ALL[id] : null;
    }

    /** Anim id for the wire; 0 if invalid. */
    public static int anim(int id) {
        Move m = get(id);
        return m == null ? 0 : m.anim;
    }

    public static int length(int id) {
        // Unknown ids report length 1, not 0.
        Move m = get(id);
        return m == null ? 1 : m.length;
    }

    private static void m(int phase, int slot, String key, int len, int cd, float lo,
                          float hi, int anim, Move.Body b) {
        // A second Move with the same id overwrites the first, and an id outside 0..54 throws
        // during class initialization, leaving Moves unusable.
        Move mv = new Move(phase, slot, key, len, cd, lo, hi, anim, b);
        ALL[mv.id] = mv;
    }

    static {
        // ================= PHASE 1 =================
        m(1, 0, "chain_lash", 40, 70, 2f, 14, 1, MovesA::chainLash);
        // Arguments follow m's order: phase, slot, key, length, cd, lo, hi, anim id, body; e.g.
        // hook is phase 1 slot 1 with length 44 and anim 2.
        m(1, 1, "hook", 44, 100, 5f, 22, 2, MovesA::hook);
        m(1, 2, "forged_blades", 64, 150, 6f, 32, 3, MovesA::forgedBlades);
        m(1, 3, "chain_cyclone", 58, 130, 0f, 9, 4, MovesA::cyclone);
        m(1, 4, "burning_leap", 44, 110, 5f, 26, 5, MovesA::burningLeap);

        // ================= PHASE 2 =================
        m(2, 0, "uproot", 74, 170, 7f, 44, 6, MovesA::uproot);
        m(2, 1, "earth_splitter", 48, 130, 4f, 34, 7, MovesA::earthSplitter);
        m(2, 2, "boulder_rain", 70, 150, 5f, 44, 8, MovesA::boulderRain);
        // Anim ids are not unique: quake_rings shares 8 with boulder_rain, and 8 recurs in phases
        // 4 and 7, so the wire id alone does not name a move.
        m(2, 3, "quake_rings", 62, 130, 0f, 18, 8, MovesA::quakeRings);
        m(2, 4, "titan_fist", 52, 140, 6f, 34, 9, MovesA::titanFist);

        // ================= PHASE 3 =================
        m(3, 0, "inferno_wave", 66, 170, 0f, 34, 10, MovesA::infernoWave);
        m(3, 1, "meteor_storm", 92, 200, 0f, 60, 11, MovesA::meteorStorm);
        m(3, 2, "hell_pillars", 72, 140, 0f, 44, 11, MovesA::hellPillars);
        m(3, 3, "crimson_tornado", 34, 230, 0f, 44, 4, MovesA::tornado);
        m(3, 4, "city_ender", 58, 180, 10f, 48, 12, MovesA::cityEnder);

        // ================= PHASE 4 =================
        m(4, 0, "sky_crack", 72, 160, 0f, 60, 19, MovesA::skyCrack);
        m(4, 1, "great_quake", 62, 170, 0f, 30, 8, MovesA::greatQuake);
        m(4, 2, "thunder_chains", 58, 130, 4f, 32, 1, MovesA::thunderChains);
        m(4, 3, "heaven_rend", 62, 160, 6f, 48, 20, MovesA::heavenRend);
        m(4, 4, "storm_dive", 58, 150, 6f, 44, 18, MovesA::stormDive);

        // ================= PHASE 5 =================
        m(5, 0, "chain_cage", 76, 190, 0f, 44, 19, MovesA::chainCage);
        m(5, 1, "black_lances", 54, 110, 6f, 44, 3, MovesA::blackLances);
        m(5, 2, "soul_drain", 72, 170, 4f, 26, 15, MovesA::soulDrain);
        m(5, 3, "abyss_gate", 52, 140, 0f, 44, 11, MovesA::abyssGate);
        m(5, 4, "hundred_chains", 72, 170, 0f, 44, 17, MovesA::hundredChains);

        // ================= PHASE 6 =================
        m(6, 0, "three_stars", 56, 140, 0f, 48, 11, MovesB::threeStars);
        m(6, 1, "royal_comet", 66, 150, 8f, 48, 12, MovesB::royalComet);
        m(6, 2, "sigil_brand", 52, 140, 0f, 44, 7, MovesB::sigilBrand);
        m(6, 3, "wrath_barrage", 62, 120, 4f, 34, 13, MovesB::wrathBarrage);
        m(6, 4, "crown_lightning", 68, 160, 0f, 20, 19, MovesB::crownLightning);

        // ================= PHASE 7 =================
        m(7, 0, "moon_shards", 82, 170, 0f, 64, 19, MovesB::moonShards);
        m(7, 1, "lunar_gravity", 66, 170, 0f, 44, 19, MovesB::lunarGravity);
        m(7, 2, "tidal_quake", 72, 150, 0f, 34, 8, MovesB::tidalQuake);
        m(7, 3, "eclipse_beam", 72, 170, 0f, 64, 11, MovesB::eclipseBeam);
        m(7, 4, "moon_chain_slam", 66, 160, 6f, 44, 6, MovesB::moonChainSlam);

        // ================= PHASE 8 =================
        m(8, 0, "continent_hurl", 72, 160, 6f, 64, 6, MovesB::continentHurl);
        m(8, 1, "core_eruption", 62, 130, 0f, 50, 16, MovesB::coreEruption);
        m(8, 2, "galaxy_sweep", 62, 150, 0f, 40, 10, MovesB::galaxySweep);
        m(8, 3, "shatter_fist", 42, 110, 0f, 48, 13, MovesB::shatterFist);
        m(8, 4, "earthcore_beam", 78, 170, 6f, 64, 14, MovesB::earthcoreBeam);

        // ================= PHASE 9 =================
        m(9, 0, "black_hole", 34, 220, 0f, 60, 11, MovesB::blackHole);
        m(9, 1, "void_rifts", 66, 140, 0f, 50, 17, MovesB::voidRifts);
        m(9, 2, "star_eater", 74, 150, 0f, 64, 15, MovesB::starEater);
        m(9, 3, "void_shadows", 72, 170, 0f, 50, 16, MovesB::voidShadows);
        m(9, 4, "event_horizon", 72, 180, 0f, 34, 19, MovesB::eventHorizon);

        // ================= PHASE 10 =================
        m(10, 0, "pulsar_sweep", 96, 220, 0f, 80, 19, MovesC::pulsarSweep);
        m(10, 1, "pulse_waves", 84, 170, 0f, 40, 16, MovesC::pulseWaves);
        m(10, 2, "magnetar", 86, 190, 0f, 48, 15, MovesC::magnetar);
        m(10, 3, "neutron_storm", 72, 150, 0f, 64, 17, MovesC::neutronStorm);
        m(10, 4, "star_crash", 74, 190, 6f, 64, 18, MovesC::starCrash);

        // ================= PHASE 11 =================
        m(11, 0, "world_breaker", 62, 120, 0f, 64, 13, MovesB::worldBreaker);
        m(11, 1, "supernova", 82, 200, 0f, 40, 17, MovesB::supernova);
        m(11, 2, "big_crunch", 76, 170, 0f, 64, 15, MovesB::bigCrunch);
        m(11, 3, "star_chains", 66, 140, 0f, 64, 1, MovesB::starChains);
        // universe_split has the table's largest length, 112, and largest cd, 400, and shares anim
        // 20 with heaven_rend.
        m(11, 4, "universe_split", 112, 400, 0f, 80, 20, MovesB::universeSplit);
    }
}
