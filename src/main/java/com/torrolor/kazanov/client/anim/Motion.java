package com.torrolor.kazanov.client.anim;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Acts;
import com.torrolor.kazanov.fight.Phase;

import java.util.Arrays;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Per-entity animation state: smoothed speed → locomotion regime, runtime
 *  action track with time-pinning and cross-fade blend-out. */
public final class Motion {

    /**
     * Weak keys let the state of an entity that is no longer referenced be dropped without
     * explicit removal.
     */
    private static final WeakHashMap<KazanovEntity, Motion> ALL = new WeakHashMap<>();

    public static Motion of(KazanovEntity e) {
        return ALL.computeIfAbsent(e, k -> new Motion());
    }

    public final float[] pose = new float[Rig.N];
    private final float[] act = new float[Rig.N];      // fresh sampled action track
    private final float[] prevAct = new float[Rig.N];  // frozen previous clip (fade)
    private final boolean[] prevUsed = new boolean[Rig.N];
    private boolean xfade;                             // cross-fade active this action
    private static final float XF = 3.0f; // ticks of new→old cross-fade

    private float lastAge = Float.NaN;
    private double px, pz, py;
    public float speed, cycle;         // speed eases; cycle = per-stride phase 0-1
    private float wWalk, wRun, wHover, wFly, wGlide;
    public float actW;                 // action blend weight 0-1
    private int actId = 0, actParam;
    private int actAt = Integer.MIN_VALUE, seenId = 0, seenAt = Integer.MIN_VALUE;
    private float actEnd, actStart;
    public boolean acting;

    private Motion() {
    }

    /** Debug probe: a dump of the synced action state and the animation
     *  state of every rendered kazanov. */
    public static String probe() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return "no level";
        StringBuilder b = new StringBuilder();
        for (Entity en : mc.level.entitiesForRendering()) {
            if (!(en instanceof KazanovEntity k)) continue;
            Motion m = ALL.get(k);
            b.append("now=").append(mc.level.getGameTime())
                    .append(" at=").append(k.actAt())
                    .append(" id=").append(k.actId())
                    .append(" prm=").append(k.actParam())
                    .append(" t=").append(k.actTime(0f))
                    .append(" move=").append(k.moveId())
                    .append(" scene=").append(k.sceneId())
                    .append(" brk=").append(k.breakTime(0f));
            if (m != null)
                b.append(" actW=").append(m.actW)
                        .append(" acting=").append(m.acting)
                        .append(" speed=").append(m.speed)
                        .append(" mId=").append(m.actId)
                        .append(" end=").append(m.actEnd)
                        .append(" lastAge=").append(m.lastAge);
            b.append("; ");
        }
        return b.toString();
    }

    static float smoothstep(float a, float b, float x) {
        float t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

    /** Exponential approach: moves v toward goal by the fraction rate
     *  (capped at 1) of the remaining gap. */
    static float toward(float v, float goal, float rate) {
        return v + (goal - v) * Math.min(1f, rate);
    }

    /** Advance and produce this frame's full pose. */
    public float[] update(KazanovEntity e, float age, float pt, boolean busy) {
        // With no earlier frame there is no elapsed time, so dt is 0 and speed is left unchanged.
        boolean fresh = Float.isNaN(lastAge);
        // Limiting dt to 0–5 ticks keeps a stall or time going backwards from overshooting any
        // toward() approach.
        float dt = fresh ? 0 : Math.max(0, Math.min(5f, age - lastAge));
        lastAge = age;

        // ── speed: smoothed horizontal displacement ──
        double x = e.xo + (e.getX() - e.xo) * pt;
        double y = e.yo + (e.getY() - e.yo) * pt;
        double z = e.zo + (e.getZ() - e.zo) * pt;
        if (dt > 0) {
            double dx = x - px, dz = z - pz;
            float v = (float) Math.sqrt(dx * dx + dz * dz) / dt;
            // A per-tick displacement over 3 counts as a teleport and keeps the current speed.
            if (v > 3.0f) v = speed; // teleport: never inherit the jump
            speed = toward(speed, v, dt * 0.35f);
        }
        px = x;
        py = y;
        pz = z;

        // ── speed (relative to the phase's scale) → locomotion regime weights ──
        float s = Phase.SCALE[Phase.idx(e.phase())];
        // u measures speed against the phase's scale, so the regime thresholds below apply to
        // every phase.
        float u = speed / s;
        boolean hover = e.hovering(), fly = e.flying();
        float gw = 0, gr = 0, gh = 0, gf = 0, gg = 0;
        if (busy) {
            if (hover) gh = 1; // parked in the air keeps the held hover pose
        } else if (fly) {
            gf = smoothstep(0.06f, 0.16f, u);
            gh = 1 - gf;
        } else if (hover) {
            gg = smoothstep(0.07f, 0.18f, u); // forward speed banks it into a glide
            gh = 1 - gg;
        } else {
            gr = smoothstep(0.075f, 0.14f, u);
            // Walk fades out as run comes in: gr = 1 forces gw = 0.
            gw = smoothstep(0.012f, 0.045f, u) * (1 - gr);
        }
        float rate = dt * 0.22f; // regime cross-fade
        wWalk = toward(wWalk, gw, rate);
        wRun = toward(wRun, gr, rate);
        wHover = toward(wHover, gh, rate);
        wFly = toward(wFly, gf, rate);
        wGlide = toward(wGlide, gg, rate);
        // The stride lengthens with run weight, so the cycle advances more slowly per unit of
        // distance while running.
        float stride = s * (1.5f + 1.4f * wRun);
        cycle = (cycle + speed * dt / stride) % 1f;

        // ── layered locomotion blend ──
        float[] p = pose;
        Arrays.fill(p, 0f);
        // Idle takes whatever weight the other regimes leave, never less than 0.
        float wIdle = Math.max(0, 1f - wWalk - wRun - wHover - wFly - wGlide);
        Clips.IDLE.addTo(p, age, wIdle);
        Clips.WALK.addTo(p, cycle * 20f, wWalk);
        Clips.RUN.addTo(p, cycle * 20f, wRun);
        Clips.HOVER.addTo(p, age, wHover);
        Clips.GLIDE.addTo(p, age, wGlide);
        Clips.FLY.addTo(p, age * 1f, wFly);

        // ── action track: watch the synced slot for a new start tick ──
        int id = e.actId(), at = e.actAt();
        // A change of start tick alone also restarts the action, so the same id can be replayed
        // back to back.
        if (id != seenId || at != seenAt) {
            seenId = id;
            seenAt = at;
            if (id == 0 && acting && !fresh) {
                // interrupted: cut the action short so it blends out
                actEnd = Math.max(0, Math.min(actEnd, age - actStart));
                xfade = false;
            } else {
                // geometry cross-fade: freeze the previous clip's sampled
                // track so the new one fades in from it
                xfade = actW > 0.02f && acting && !fresh;
                if (xfade) {
                    System.arraycopy(act, 0, prevAct, 0, Rig.N);
                    System.arraycopy(used, 0, prevUsed, 0, Rig.N);
                }
                actId = id;
                actAt = at;
                actParam = e.actParam();
                actEnd = Acts.length(id, actParam);
                float st = e.actTime(pt);
                // Unless this is the first frame, a start that is seen late skips at most 1.5
                // ticks of the clip.
                actStart = age - (fresh ? st : Math.max(0, Math.min(1.5f, st))); // join mid-move
            }
        }
        boolean pin = Acts.PIN >= 0; // debug pin overrides sync time
        float t = pin ? Acts.PIN : age - actStart;
        // Sampling continues for 12 ticks past actEnd so the weight can fade out while holding the
        // final pose.
        boolean on = !busy && actId != 0 && t >= 0 && t < actEnd + 12;
        float goal = on && t < actEnd ? 1 : 0;
        // Rates of 0.7 in and 0.3 out per tick, capped at 1. A pinned time forces full weight.
        actW = pin && on ? 1 : toward(actW, goal, dt * (goal > actW ? 0.7f : 0.3f)); // in fast, out slower
        acting = actW > 0.02f && on;
        if (actW > 0.001f && on) {
            float tl = Math.min(t, actEnd); // hold the final pose during blend-out
            sample(tl);
            // wrap full-turn channels into (-π, π] so blending never
            // unwinds whole turns
            for (int ch : new int[]{Rig.FLIP, Rig.SPIN}) {
                // Example: 7.0 rad becomes about 0.717, so the blend toward the pose never spins
                // through whole turns.
                double a = act[ch] % (2 * Math.PI);
                if (a > Math.PI) a -= 2 * Math.PI;
                if (a <= -Math.PI) a += 2 * Math.PI;
                act[ch] = (float) a;
            }
            // cross-fade: blend the new clip in out of the frozen previous one
            if (xfade && t < XF && !pin) {
                // k rises from 0 to 1 over the first XF = 3 ticks of the new action.
                float k = smoothstep(0, XF, t);
                for (int ch = 0; ch < Rig.N; ch++) {
                    if (!used[ch] && !prevUsed[ch]) continue;
                    float to = used[ch] ? act[ch] : p[ch]; // motion if the new clip lacks it
                    float from = prevUsed[ch] ? prevAct[ch] : p[ch];
                    float d = to - from;
                    // For FLIP and SPIN the difference is reduced to [-π, π], so the fade takes
                    // the short way round.
                    if (ch == Rig.FLIP || ch == Rig.SPIN)
                        d = (float) Math.IEEEremainder(d, 2 * Math.PI); // shortest arc
                    act[ch] = from + d * k;
                    // Channels only the old clip drove are marked used, so they fade back to the
                    // locomotion pose.
                    used[ch] = true;
                }
            }
            for (int ch = 0; ch < Rig.N; ch++)
                if (used[ch]) p[ch] += (act[ch] - p[ch]) * actW;
        }

        // ── flinch: additive jolt when hurt ──
        if (e.hurtTime > 0 && !busy)
            Clips.FLINCH.addTo(p, (10 - e.hurtTime) + pt, 1f);

        return p;
    }

    private final boolean[] used = new boolean[Rig.N];

    /** Sample this action's clip(s) into act[]. */
    private void sample(float t) {
        Arrays.fill(act, 0f);
        Arrays.fill(used, false);
        int prm = actParam;
        switch (actId) {
            case 1 -> {
                // Crouch for 5 ticks, then the air clip over prm ticks mapped to 0–100 (prm 10 at
                // t = 10 samples 50), then the landing.
                int air = Math.max(1, prm);
                if (t < 5) put(Clips.CROUCH, t);
                else if (t < 5 + air) put(Clips.AIR, (t - 5) / air * 100f);
                else put(Clips.LAND, t - 5 - air);
            }
            case 2 -> put(Clips.DODGE_L, t);
            case 3 -> put(Clips.DODGE_R, t);
            case 4 -> put(Clips.BACKFLIP, t);
            case 5 -> put(Clips.WIND, t / Math.max(1, prm) * 10f);
            case 6 -> {
                int idx = prm & 0xF;
                boolean last = (prm >> 4 & 1) != 0;
                // prm packs the strike index in bits 0–3, a last-strike flag in bit 4, and the
                // length from bit 8 up, with a minimum of 3.
                int len = Math.max(3, prm >> 8);
                Clip c = last ? Clips.STRIKES[4] : Clips.STRIKES[idx % 4];
                // The first 1.5 ticks play in real time; the rest of the length is stretched onto
                // clip time 1.5–10. With len 7.5, t = 7.5 gives 10.
                float tt = t < 1.5f ? t : 1.5f + (t - 1.5f) / Math.max(1f, len - 1.5f) * 8.5f;
                put(c, tt);
            }
            // floorMod keeps a negative prm inside the taunt array.
            case 7 -> put(Clips.TAUNTS[Math.floorMod(prm, Clips.TAUNTS.length)], t);
            case 8 -> put(Clips.POWER, t);
            case 9 -> put(Clips.DASH, t / Math.max(1, prm) * 10f);
            default -> {
                if (actId >= 50 && actId < 56) {
                    Clip[] show = {Clips.RUN, Clips.WALK, Clips.HOVER, Clips.FLY, Clips.GLIDE, Clips.IDLE};
                    Clip c = show[actId - 50];
                    // Ids 50–55 play locomotion clips as actions. For run and walk, a positive prm
                    // scales time by prm / 10.
                    put(c, c == Clips.RUN || c == Clips.WALK
                            ? t * (prm > 0 ? prm / 10f : 1f) : t);
                }
            }
        }
    }

    private void put(Clip c, float t) {
        for (int ch = 0; ch < Rig.N; ch++)
            if (c.uses(ch)) {
                act[ch] = c.value(ch, t);
                used[ch] = true;
            }
    }
}
