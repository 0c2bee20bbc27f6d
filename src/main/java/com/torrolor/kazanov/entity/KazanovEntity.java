package com.torrolor.kazanov.entity;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.fight.Acts;
import com.torrolor.kazanov.fight.Arena;
import com.torrolor.kazanov.fight.Body;
import com.torrolor.kazanov.fight.Choice;
import com.torrolor.kazanov.fight.Fx;
import com.torrolor.kazanov.fight.Habits;
import com.torrolor.kazanov.fight.Move;
import com.torrolor.kazanov.fight.Moves;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.fight.Pulsar;
import com.torrolor.kazanov.fight.SceneScript;
import com.torrolor.kazanov.fight.Scenes;
import com.torrolor.kazanov.fight.Wreck;
import com.torrolor.kazanov.item.SigilItem;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Kazanov, the boss of the fight.
 * <p>
 * The server runs his AI, moves and scenes; clients draw him from the synced
 * data below (phase, move/scene ids and start ticks, chain ends, pulsar beam,
 * visual actions).
 */
public class KazanovEntity extends Monster {
    // ---- synced data ----
    public static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    /**
     * Shown HP per real-life point; set by setPhase and on load.
     */
    public static final EntityDataAccessor<Float> HPF = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    /**
     * Game tick the move began, cut to int and read unsigned.
     */
    public static final EntityDataAccessor<Integer> MOVE_AT = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> SCENE = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Integer> SCENE_AT = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Vector3fc> CH_R = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.VECTOR3);
    public static final EntityDataAccessor<Vector3fc> CH_L = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Chain, fist and bright bits; see chain and flags.
     */
    public static final EntityDataAccessor<Byte> CH_FLAGS = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.BYTE);
    /** Chain scale of the current phase. */
    public static final EntityDataAccessor<Float> CH_K = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.FLOAT);
    /** True while he ignores damage (phase breaks and scenes). */
    public static final EntityDataAccessor<Boolean> INV = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.BOOLEAN);
    /** Pulsar beam axis. */
    public static final EntityDataAccessor<Vector3fc> PAXIS = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.VECTOR3);
    /** Pulsar beam power. */
    public static final EntityDataAccessor<Float> PPOW = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.FLOAT);
    /** Game tick a phase break began; -1 when there is none. */
    public static final EntityDataAccessor<Integer> BREAK_AT = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    /** Client visual action, packed as id | parameter<<8. */
    public static final EntityDataAccessor<Integer> ACT = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);
    /** Game tick the ACT started. */
    public static final EntityDataAccessor<Integer> ACT_AT = SynchedEntityData.defineId(KazanovEntity.class, EntityDataSerializers.INT);

    /** Animation state carrier. */
    public final Body.State bodyState = new Body.State();

    /** Length of the phase-break fall in ticks. */
    public static final int BREAK_T = 46;
    /** Server ticks left in the break fall (0 = standing). */
    public int breaking;
    /** Multiplier from incoming damage to real life. */
    private float dmgMul = 12.5F;
    /** Health floor: actuallyHurt never lets him reach 0. */
    static final float LAST = 0.001F;
    /** The move in flight, or null. */
    private @Nullable Move.Run run;
    /**
     * Ticks until the next move is picked.
     */
    private int gap = 40;
    /**
     * Ticks until a melee string or swipe may start.
     */
    private int meleeCd = 30;
    /** Ticks with no living player near; after 600 he abandons the arena. */
    private int lonely;
    private int stance, stanceT;
    /** Last move fired — the fallback roll skips it. */
    private int lastMove = -1;
    /** Idle/ambience clock. */
    private int ambientT;
    /** Cooldown ticks per move id. */
    private final int[] cds = new int[55];
    /** Active scene (server-side). */
    private int sceneId = -1;
    /**
     * Ticks into the active scene.
     */
    private int sceneT;
    /** Scene anchor + yaw. */
    private Vec3 anchor = Vec3.ZERO;
    private float anchorYaw;
    /** Current target. */
    private @Nullable LivingEntity target;
    /** Arena index. */
    public int arena;
    public BlockPos echoCenter = BlockPos.ZERO;
    public BlockPos ruinCenter = BlockPos.ZERO;
    /** Players who have landed a hit on him. */
    public final Set<UUID> fighters = new HashSet<>();
    /** Arena start info. */
    public int startPlayers = 1, startPhase = 1;
    public boolean begun;
    public boolean ruinBuilt;
    /** Sky effect strengths, sent to clients by skySync. */
    public float crack;
    public float red;
    public float moon;
    public float eclipse;
    public float earth;
    public float galaxies;
    public float split;
    public float wheel;
    public float shatter;
    /** Bitmask of visible world fragments. */
    public int worlds = 0xFFF;
    /** Re-send the sky packet on the next tick. */
    private boolean skyDirty = true;
    private int skyT;
    /** Per-scene server-side state. */
    public final List<Object> sceneData = new ArrayList<>();
    /** Scratch points for scenes and moves. */
    public Vec3 sceneA = Vec3.ZERO, sceneB = Vec3.ZERO;
    public @Nullable BlockPos staged;
    /** Set while the phase-10 axis is held; cleared every tick. */
    public boolean axisHeld;
    /** Damage budget: spent by blows, regrown every tick. */
    private float dealt, budget = -1F;
    /** Held in place: he stays put and keeps facing the target. */
    public boolean held;
    /** Demo mode: cycles the five moves of pool (demo - 1); 0 = off. */
    public int demo;
    public int demoStep;
    /** Teleport cooldown. */
    private int blinkCd = 60;
    /** Rush: remaining close-range strikes. */
    private int rush, rushT, dodgeCd;
    private int combo;
    /** What the current target tends to do. */
    public final Habits habits = new Habits();
    private final Choice choice = new Choice();
    /** Who the habits are read for (reset on target change). */
    private @Nullable UUID habitsOf;
    /** Melee string state. */
    private int windup, blows, blowT, blocked;
    /** Reel stagger and the answer that follows it. */
    private int reel, answer;

    public static final float PLAYER_SHARE = 0.1F;
    /** Real life of every phase. */
    public static final float LIFE = 1000F;
    /** Tick of the last reel. */
    private int lastReel = -100000;
    private boolean reelDue;
    /** Countdown to the next read remark. */
    private int remarkT = 400;
    /** Smoothed horizontal step used by drift. */
    private Vec3 drift = Vec3.ZERO;
    /** Scene restored from a save, resumed once players are ready. */
    private int pendingScene = -1, pendingSceneT, pendingWait;
    /** Client hook, set by client code. */
    public static Consumer<KazanovEntity> CLIENT_TICK = e -> {
    };

    /** Prints combat decisions to stdout when on. */
    public static boolean TRACE;

    private void trace(String what) {
        if (TRACE) {
            System.out.println(String.format("[KZ] t%d p%d %s | guard %.2f ranged %.2f aerial %.2f dist %.2f press %.2f dodge %.2f",
                    tickCount, phase(), what, habits.guard, habits.ranged, habits.aerial,
                    habits.distance, habits.pressure, habits.dodge));
        }
    }

    /** Client interpolation: per-chain extension and end points, and the
     *  pulsar axis, kept as previous/current pairs. */
    public final float[] ext = new float[2];
    public final float[] extO = new float[2];
    public final Vec3[] endO = {Vec3.ZERO, Vec3.ZERO};
    public final Vec3[] endN = {Vec3.ZERO, Vec3.ZERO};
    public Vec3 axO = new Vec3(0, 1, 0), axN = new Vec3(0, 1, 0);

    public KazanovEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        // No physics, so blocks do not stop his set positions.
        this.noPhysics = true;
        this.xpReward = 0;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 160.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(PHASE, 1);
        b.define(HPF, 1F);
        b.define(MOVE, -1);
        b.define(MOVE_AT, 0);
        b.define(SCENE, -1);
        b.define(SCENE_AT, 0);
        b.define(CH_R, new org.joml.Vector3f());
        b.define(CH_L, new org.joml.Vector3f());
        b.define(CH_FLAGS, (byte) 0);
        b.define(CH_K, 1F);
        b.define(INV, false);
        b.define(PAXIS, new org.joml.Vector3f(0, 1, 0));
        b.define(PPOW, 0F);
        b.define(BREAK_AT, -1);
        b.define(ACT, 0);
        b.define(ACT_AT, 0);
    }

    /** Starts a client-visual action. */
    public void act(int id, int param) {
        // The id keeps its low 8 bits and the param sits above them. For example, id 3 with param
        // 5 packs to 0x503.
        entityData.set(ACT, (id & 0xff) | (param << 8));
        // The game tick is cut to int. The readers compare it unsigned on 32 bits, so the delta
        // stays right across the cut.
        entityData.set(ACT_AT, (int) level().getGameTime());
        trace("act " + id + " " + param);
    }
    public int actId() { return entityData.get(ACT) & 0xff; }
    /**
     * The signed shift returns a negative param as negative. Only the low 24 bits of the param
     * survive.
     */
    public int actParam() { return entityData.get(ACT) >> 8; }
    public int actAt() { return entityData.get(ACT_AT); }
    /** Client: ticks into the current act (unsigned tick delta + partial). */
    public float actTime(float pt) {
        long now = level().getGameTime() & 0xFFFFFFFFL;
        long at = Integer.toUnsignedLong(entityData.get(ACT_AT));
        // The difference is masked to 32 bits so it stays a small positive delta even after the
        // int tick wraps.
        return ((now - at) & 0xFFFFFFFFL) + pt;
    }

    public boolean hovering() { return phase() >= 6 || flying(); }
    public boolean flying() { return Phase.ruin(phase()) || level().dimension() == KzReg.RUIN; }
    /** 1..11. */
    public int phase() { return entityData.get(PHASE); }
    /** Real life fraction. */
    public float hpFrac() {
        // The max(1, …) guards the division.
        return Mth.clamp(getHealth() / Math.max(1, getMaxHealth()), 0, 1);
    }
    /** Shown HP per point of real life (synced). */
    public float blowWorth() { return entityData.get(HPF); }
    /** Active move id (-1 idle). */
    public int moveId() { return entityData.get(MOVE); }
    /** Client: ticks inside the current move (partial via pt). */
    public float moveTime(float pt) {
        long now = level().getGameTime(), at = Integer.toUnsignedLong(entityData.get(MOVE_AT));
        return ((now - at) & 0xFFFFFFFFL) + pt;
    }
    /** Active scene id (-1 idle). */
    public int sceneId() { return entityData.get(SCENE); }
    /** Client: ticks inside the current scene (partial via pt). */
    public float sceneTime(float pt) {
        // A pinned value freezes the scene clock. tickScene stops the server side in the same
        // case.
        if (Acts.SCENE_PIN >= 0) return Acts.SCENE_PIN;
        long now = level().getGameTime() & 0xFFFFFFFFL;
        long at = Integer.toUnsignedLong(entityData.get(SCENE_AT));
        return ((now - at) & 0xFFFFFFFFL) + pt;
    }
    /** Chain state (client renders the links toward these points). */
    public boolean chainOut(boolean r) { return (entityData.get(CH_FLAGS) & (r ? 1 : 2)) != 0; }
    public boolean fist(boolean r) { return (entityData.get(CH_FLAGS) & (r ? 4 : 8)) != 0; }
    public Vec3 chainEnd(boolean r) {
        Vector3fc v = entityData.get(r ? CH_R : CH_L);
        return new Vec3(v.x(), v.y(), v.z());
    }
    public float chainK() { return entityData.get(CH_K); }
    /** True while invulnerable (phase breaks and scenes). */
    public boolean shielded() { return entityData.get(INV); }
    /** Client: ticks since the break began, or -1 when there is none or it is
     *  over 50 ticks old. */
    public float breakTime(float pt) {
        int at = entityData.get(BREAK_AT);
        // Any negative stored tick means no break.
        if (at < 0) return -1;
        long now = level().getGameTime() & 0xFFFFFFFFL;
        float t = ((now - Integer.toUnsignedLong(at)) & 0xFFFFFFFFL) + pt;
        // Allows 4 ticks past BREAK_T (46) before reporting -1.
        return t <= 50 ? t : -1;
    }
    /** Client: beam axis (unit) and power. */
    public Vec3 pulsarAxis() {
        Vector3fc v = entityData.get(PAXIS);
        return new Vec3(v.x(), v.y(), v.z());
    }
    public float pulsarPower() { return entityData.get(PPOW); }

    /** Sets the pulsar beam axis (normalised; up when degenerate) and power. */
    public void setPulsar(Vec3 axis, float power) {
        // Axes shorter than 0.001 fall back to straight up.
        Vec3 a = axis.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : axis.normalize();
        entityData.set(PAXIS, new org.joml.Vector3f((float) a.x, (float) a.y, (float) a.z));
        if (entityData.get(PPOW) != power) entityData.set(PPOW, power);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Size follows the synced phase.
        if (PHASE.equals(key)) refreshDimensions();
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Scaled from the synced phase, so both sides agree.
        return super.getDefaultDimensions(pose).scale(Phase.SCALE[Phase.idx(phase())] / Phase.SCALE[0]);
    }

    @Override
    public boolean shouldShowName() { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // Rendered up to 512 blocks away.
        return d < 512.0 * 512.0;
    }

    @Override
    public void travel(Vec3 v) {
        // no vanilla movement
    }

    /** Immovable — never pushed by other entities. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
        // never shoves others
    }

    @Override
    public void push(Entity e) {
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    @Override
    public void checkDespawn() {
        // never despawns
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource s) {
        // Immune to environmental damage.
        if (s.is(DamageTypeTags.IS_FALL) || s.is(DamageTypeTags.IS_DROWNING)
                || s.is(DamageTypeTags.IS_FIRE) || s.is(DamageTypeTags.IS_FREEZING)
                || s.is(DamageTypes.IN_WALL) || s.is(DamageTypes.CRAMMING)
                || s.is(DamageTypes.FELL_OUT_OF_WORLD) || s.is(DamageTypes.LIGHTNING_BOLT)
                || s.is(DamageTypes.STARVE) || s.is(DamageTypes.CACTUS)
                || s.is(DamageTypes.SWEET_BERRY_BUSH) || s.is(DamageTypes.FALLING_BLOCK)
                || s.is(DamageTypes.FALLING_ANVIL) || s.is(DamageTypes.WITHER)
                || (s.is(DamageTypes.MAGIC) && s.getEntity() == null)) return true;
        // Immune to his own attacks and projectiles.
        Entity src = s.getEntity();
        // Damage that comes from himself or his own missiles and boulders is ignored.
        if (src instanceof KazanovEntity) return true;
        if (s.getDirectEntity() instanceof KzMissile
                || s.getDirectEntity() instanceof KzBoulder) return true;
        return super.isInvulnerableTo(level, s);
    }

    @Override
    public boolean hurtServer(ServerLevel hurtLevel, DamageSource s, float amount) {
        if (level().isClientSide()) return false;
        // A kill command abandons the fight.
        if (s.is(DamageTypes.GENERIC_KILL)) { Arena.abandon(this, false); return true; }
        if (isInvulnerableToBase(s) || shielded() || sceneId > 0) return false;
        if (breaking > 0) return false;
        // This runs before habits.struck, so dodged hits do not count toward the reel streak.
        if (dodge(s)) return false;
        if (s.getEntity() instanceof LivingEntity) {
            habits.struck(s, level().getGameTime());
            // A long hit streak makes him reel (at most once per 400 ticks).
            if (habits.streak >= 5 + phase() / 2 && reel <= 0 && answer <= 0
                    && tickCount - lastReel > 400) { habits.streak = 0; if (run == null) beginReel(); else reelDue = true; }
        }
        // Scale the hit, then cap it per blow and by the regrowing budget.
        float cap = blowCap();
        float want = amount * dmgMul * 0.1F;
        // A budget below 0 means it has not been set up yet. The first hit, or the first server
        // tick, fills it to 1.5 blow caps.
        if (budget < 0) budget = cap * 1.5F;
        // Real damage is the smallest of three values: the scaled hit, the per-blow cap and the
        // budget left. For example, raw 8 with dmgMul 12.5 wants 10; with cap 25 and budget 4 it
        // takes 4.
        float take = Math.min(Math.min(want, cap), budget);
        // Too little left to matter: show a zero and ignore the hit.
        if (take < cap * 0.03F && want > take) {
            Fx.number((ServerLevel) level(), position().add(0, getBbHeight() * 0.8, 0), 0L, 0x9FB4C8);
            return false;
        }
        float before = getHealth();
        dealt = 0;
        boolean landed = super.hurtServer(hurtLevel, s, take);
        if (!landed) return false;
        if (s.getEntity() instanceof ServerPlayer sp) {
            fighters.add(sp.getUUID());
        }
        // Spend what was actually removed.
        float took = Math.max(0F, before - getHealth());
        budget = Math.max(0F, budget - took);
        // Damage number in shown HP; capped hits get another colour.
        if (took > 0F) {
            // The number is converted to shown HP and is at least 1. For example, took 2.5 at 50
            // shown per point shows 125.
            long show = Math.max(1L, (long) Math.ceil(took * shownPerLife(phase())));
            Fx.number((ServerLevel) level(),
                    position().add(0, getBbHeight() * 0.8, 0)
                            .add(random.nextGaussian() * 0.4, 0, random.nextGaussian() * 0.4),
                    show, want > cap * 1.01F ? 0xFFB070 : 0xFFE8B0);
        }
        // Out of real life: break the phase.
        if (getHealth() <= LAST + 0.001F) breakPhase();
        return true;
    }

    public static float shownPerLife(int phase) {
        return Phase.SHOWN_HP[Phase.idx(phase)] / LIFE;
    }

    /** The HP shown to players: life fraction × the phase's shown HP. */
    public long shownHealth() {
        return (long) Math.floor((double) Math.max(0F, hpFrac()) * Phase.SHOWN_HP[Phase.idx(phase())]);
    }

    public float dmgMul() {
        // Kept above 0 so divisions by it stay finite.
        return Math.max(1e-6F, dmgMul);
    }

    /** Largest real damage one blow may do in the current phase. */
    public float blowCap() {
        int i = Phase.idx(phase());
        // Because dmgMul = LIFE / realHp(p, n), this equals realHp(p, n) / REAL_HP[i]. It grows
        // with the player count and is floored at 1 below.
        float players = LIFE / Math.max(1e-6F, dmgMul) / Phase.REAL_HP[i];
        // Example: MIN_HITS 20 and a ratio of 2 give a cap of 1000 / 40 = 25 real life per blow.
        return LIFE / (Phase.MIN_HITS[i] * Math.max(1F, players));
    }

    @Override
    protected void actuallyHurt(ServerLevel lvl, DamageSource s, float amount) {
        super.actuallyHurt(lvl, s, amount);
        // Health never drops below LAST. Together with isDeadOrDying, this means damage alone
        // never kills him, and a phase break starts instead.
        if (getHealth() <= LAST) setHealth(LAST);
    }

    @Override
    public boolean isDeadOrDying() {
        return getHealth() <= 0F;
    }

    /** Knockback is ignored. */
    public void knockback(double strength, double x, double z, DamageSource src, float dmg) {
    }

    /** Heals a fraction of max health. */
    public void healFrac(float frac) {
        setHealth(Math.min(getMaxHealth(), getHealth() + getMaxHealth() * frac));
    }

    private void setMaxLife(int p) {
        var a = getAttribute(Attributes.MAX_HEALTH);
        if (a != null) a.setBaseValue(LIFE);
    }

    /** Starts the phase-break fall: ends the move, clears summons, shields him. */
    private void breakPhase() {
        // A break already in progress is not restarted.
        if (!(level() instanceof ServerLevel sl) || breaking > 0) return;
        endMove();
        clearSummons(sl);
        breaking = BREAK_T;
        entityData.set(INV, true);
        // Phases below 8 stage the next scene during the fall.
        if (phase() < 8) SceneScript.prestage(this, sl, position());
        entityData.set(BREAK_AT, (int) sl.getGameTime());
    }

    /** One break tick; when it runs out, the next title scene starts
     *  (scene 12 after phase 11). */
    private void tickBreak(ServerLevel sl) {
        setDeltaMovement(Vec3.ZERO);
        int t = BREAK_T - breaking;
        SceneScript.breakTick(this, sl, t);
        if (--breaking <= 0) {
            breaking = 0;
            entityData.set(BREAK_AT, -1);
            if (phase() >= 11) startScene(12); else startScene(phase() + 1);
        }
    }

    public void setPhase(int p) {
        entityData.set(PHASE, Mth.clamp(p, 1, 11));
        // The clamped phase is synced first; fighters near him then reach that phase on their
        // sigil.
        if (!level().isClientSide()) for (Player f : fightersNear()) SigilItem.reach(f, Mth.clamp(p, 1, 11));
        // At least 1, and at least the starting player count.
        int n = Math.max(1, Math.max(startPlayers, fightersNear().size()));
        // Max health is LIFE in every phase. Toughness per phase comes from dmgMul, set just
        // below.
        setMaxLife(p);
        setHealth(getMaxHealth());
        dmgMul = LIFE / Phase.realHp(p, n);
        // Shown HP per real-life point, scaled by the phase's damage multiplier.
        entityData.set(HPF, dmgMul * shownPerLife(p));
        entityData.set(CH_K, Phase.CHAIN[Phase.idx(p)]);
        Arrays.fill(cds, 0);
        gap = 30;
        refreshDimensions();
        SceneScript.phaseSky(this, p);
        // The pulsar beam is switched off in every phase but 10.
        if (p != 10) setPulsar(new Vec3(0, 1, 0), 0F);
    }

    // ---------------------------------------------------------------------
    //  AI — server only.
    // ---------------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        long pt0 = Prof.t();
        try { aiStep2(); } finally {
            Prof.server(sceneId > 0 ? "scene" + sceneId : run != null ? "move" + run.m.id : "kz", pt0);
        }
    }

    private void aiStep2() {
        // Posing drops every pending, waiting or running move, scene and break, and unshields him
        // only if a scene was running.
        if (posing) {
            // Posing: no move, scene or break; he stands still.
            pendingScene = -1; waitScene = -1; run = null;
            if (moveId() >= 0) entityData.set(MOVE, -1);
            entityData.set(BREAK_AT, -1); breaking = 0;
            if (sceneId > 0) { sceneId = -1; entityData.set(SCENE, -1); entityData.set(INV, false); }
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (!(level() instanceof ServerLevel sl)) return;
        // Runs once. The flag is saved as KzBegun, so a reload does not adopt him again.
        if (!begun) { begun = true; Arena.adopt(this); }
        // A restored scene is frozen here; tick() resumes it.
        if (pendingScene > 0) { setDeltaMovement(Vec3.ZERO); return; }
        if (waitScene > 0) {
            setDeltaMovement(Vec3.ZERO);
            if (arriving) {
                // Hold until the landing and every held player's spot are loaded
                // and no wreck is busy; held players are kept at their spots.
                boolean ready = sl.isLoaded(BlockPos.containing(waitPos.x, 64, waitPos.z))
                        && !Wreck.busy(sl);
                for (var en : holds.entrySet())
                    if (sl.getPlayerByUUID(en.getKey()) instanceof ServerPlayer p) {
                        Vec3 h = en.getValue();
                        if (!sl.isLoaded(BlockPos.containing(h.x, 64, h.z))) ready = false;
                        // 16 is 4 blocks squared. Held players are put back when more than 4
                        // blocks off their spot or more than 2 below it.
                        if (p.getY() < h.y - 2 || p.position().distanceToSqr(h) > 16)
                            p.teleportTo(h.x, h.y, h.z);
                        p.setDeltaMovement(Vec3.ZERO);
                        p.resetFallDistance();
                    }
                // After 600 ticks he stops waiting for chunks and goes on anyway.
                if (ready || ++arriveT > 600) {
                    arriving = false;
                    // In the Echo, players are put on the ground and the
                    // landing is grounded and staged.
                    boolean echo = sl.dimension() == KzReg.ECHO;
                    for (var en : holds.entrySet())
                        if (sl.getPlayerByUUID(en.getKey()) instanceof ServerPlayer p) {
                            Vec3 h = en.getValue();
                            if (echo) p.teleportTo(h.x, groundY(h.x, h.z) + 0.1, h.z);
                            p.resetFallDistance();
                        }
                    if (echo) {
                        waitPos = ground(waitPos);
                        BlockPos st = SceneScript.prestage(this, sl, waitPos);
                        waitPos = new Vec3(waitPos.x, st.getY(), waitPos.z);
                    }
                    // Arrival is followed by a new 50-tick countdown before the scene starts.
                    waitTicks = 50;
                }
                return;
            }
            // Start once the countdown is over and all clients are ready
            // (or 300 ticks later regardless).
            if (--waitTicks <= 0 && (allReady() || waitTicks < -300)) {
                // waitScene is cleared before startScene, and place brings him back from his
                // hiding spot above.
                int sc = waitScene; waitScene = -1; place(waitPos); startScene(sc);
            }
            return;
        }
        // Cooldowns and the sky sync run before the break and scene returns, so they keep counting
        // down during breaks and scenes.
        for (int i = 0; i < cds.length; i++) if (cds[i] > 0) cds[i]--;
        if (meleeCd > 0) meleeCd--;
        if (dodgeCd > 0) dodgeCd--;
        skySync();
        if (breaking > 0) { tickBreak(sl); return; }
        if (sceneId > 0) { tickScene(sl); return; }
        SceneScript.ambient(this, sl, ++ambientT);
        if (phase() == 10) Pulsar.tick(this, sl, ambientT, axisHeld);
        // Whoever holds the axis must set it again before every AI step. It is read once by Pulsar
        // and then cleared.
        axisHeld = false; // re-set every tick it is held
        LivingEntity tg = pickTarget();
        target = tg;
        // No living player within 220 blocks for 600 ticks: abandon.
        if (level().players().stream().noneMatch(p -> p.isAlive() && p.distanceToSqr(this) < 220 * 220)) {
            if (++lonely > 600) { Arena.abandon(this, false); return; }
        } else lonely = 0;
        if (tg == null) { idle(); return; }

        if (run == null) between(tg);
        else {
            Move.Run r = run;
            // Retarget if the move's target is gone.
            if (r.target == null || !r.target.isAlive()) r.target = tg;
            r.m.body.tick(this, r);
            // r.t counts ticks after the body tick. The move ends when it reaches the move's
            // length or the body marks it done.
            if (++r.t >= r.m.length || r.done) endMove();
        }
    }

    private @Nullable LivingEntity pickTarget() {
        LivingEntity cur = target;
        // Keep the current player while they stay in the fight within 70 blocks,
        // else take the nearest player, else a nearby mob.
        var ps0 = fightersNear();
        // The current player is kept while they are in fightersNear and within 70 blocks;
        // otherwise the nearest such player is taken.
        if (cur instanceof Player p && ps0.contains(p)
                && p.distanceTo(this) < 70) return cur;
        Player best = null; double bd = Double.MAX_VALUE;
        for (Player p : ps0) {
            double d = p.distanceToSqr(this);
            if (d < bd) { bd = d; best = p; }
        }
        if (best != null) return best;
        // With no player, a non-player target is kept within 48 blocks, or else the nearest mob
        // within 40 that passes victim.
        if (cur != null && cur.isAlive() && !(cur instanceof Player)
                && cur.distanceTo(this) < 48) return cur;
        LivingEntity other = null; bd = 40 * 40;
        for (LivingEntity e : level().getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(40), this::victim)) {
            double d = e.distanceToSqr(this);
            if (d < bd) { bd = d; other = e; }
        }
        return other;
    }

    /** Living, non-spectator players within 220 blocks. */
    public List<Player> fightersNear() {
        List<Player> out = new ArrayList<>();
        for (Player p : level().players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            if (p.distanceToSqr(this) > 220 * 220) continue;
            out.add(p);
        }
        return out;
    }

    private void idle() {
        setDeltaMovement(Vec3.ZERO);
        chainsIn();
    }

    /** Between moves: reel, rush, blink or close in, then string or pick a move. */
    private void between(LivingEntity tg) {
        if (answer > 0) answer--;
        int p = phase();
        read(tg);
        if (reelDue) { reelDue = false; if (reel <= 0 && sceneId <= 0) beginReel(); }
        // Reeling: he stands still, then answers.
        if (reel > 0) {
            reel--;
            setDeltaMovement(Vec3.ZERO);
            chainsIn();
            if (reel == 0) answer(tg);
            return;
        }
        // Held: stay put and keep facing the target.
        if (held) {
            setDeltaMovement(Vec3.ZERO);
            face(tg.getEyePosition()); chainsIn(); return;
        }
        // 0.415 blocks per tick in phase 1, up to 1.165 in phase 11.
        double speed = 0.34 + 0.075 * p;
        double dist = distanceTo(tg);

        // Body.busy takes priority over rush, blink and pursuit.
        if (Body.busy(this, tg)) return;
        if (rush > 0) { // rush: a strike every 4 ticks
            face(tg.getEyePosition());
            if (++rushT % 4 == 0) rushStrike(tg);
        } else
            // From phase 3 he teleports around the target now and then.
            if (p >= 3 && --blinkCd <= 0) {
                // Phase 5 gives 70..109 ticks; phase 10 gives 20..39 ticks.
                blinkCd = Math.max(16, 120 - p * 10) + random.nextInt(Math.max(10, 60 - p * 4));
                blink(flashPoint(tg, 2.2 + getBbWidth() + random.nextDouble() * 4));
                // Phase 5: a 45% chance of a 3- or 4-strike rush.
                if (p >= 5 && random.nextFloat() < 0.25F + 0.04F * p) {
                    rush = 2 + p / 3 + random.nextInt(2);
                    rushT = 0;
                }
            } else {
            // Stance 0 squeezes in to melee and stance 1 ring-walks. It is rerolled every 30..69
            // ticks.
            if (--stanceT <= 0) { stance = random.nextInt(2); stanceT = 30 + random.nextInt(40); }
            if (windup <= 0 && blows <= 0 && Body.maybeLeap(this, tg, dist)) return;
            Vec3 tp = tg.position();
            Vec3 goal;
            if (p == 10) {
                // Phase 10: circle the target at 11 blocks, reversing every 120 ticks.
                Vec3 away = position().subtract(tp);
                // About 2° per tick ahead of his current bearing. The direction flips every 120
                // ticks of a 240-tick cycle.
                double ang = Math.atan2(away.z, away.x)
                        + 0.035 * (tickCount % 240 < 120 ? 1 : -1);
                goal = tp.add(Math.cos(ang) * 11.0, 0, Math.sin(ang) * 11.0);
            } else if (stance != 0 && windup <= 0 && blows <= 0) {
                // Ring-walk at ~9.
                Vec3 away = position().subtract(tp);
                double ang = Math.atan2(away.z, away.x) + 0.05 * (tickCount % 200 < 100 ? 1 : -1);
                goal = tp.add(Math.cos(ang) * 9.0, 0, Math.sin(ang) * 9.0);
            } else {
                // Inward squeeze toward melee.
                Vec3 away = position().subtract(tp);
                away = new Vec3(away.x, 0, away.z);
                if (away.lengthSqr() < 1e-4) away = new Vec3(1, 0, 0);
                goal = tp.add(away.normalize().scale(1.7 + getBbWidth()));
            }
            goal = atHeight(goal, tg);
            drift(goal, speed);
            face(tg.getEyePosition());
            chainsIn();
            // Starting a string and picking a move are both skipped during a string, so gap does
            // not count down then.
            if (stringTick(tg, dist)) return; // mid-string: this tick is the blows
            if (meleeCd <= 0 && dist < 3.6 + getBbWidth()) { beginString(tg); return; }
            if (--gap <= 0) {
                // Demo mode steps through ids (demo-1)*5 .. +4 in order.
                Move m = demo > 0 ? Moves.get((demo - 1) * 5 + (demoStep++ % 5)) : choose(tg, dist);
                if (m != null) startMove(m, tg);
                else gap = 6;
            }
        }
    }

    /** The height to put a goal at: in the Ruin near the target's height,
     *  elsewhere on the stride ground plus a hover lift. */
    public Vec3 atHeight(Vec3 goal, @Nullable LivingEntity tg) {
        int p = phase();
        if (Phase.ruin(p) || level().dimension() == KzReg.RUIN) {
            // In the Ruin he keeps near the target's height (+1.2 in phase 10) with a ±0.5 bob.
            double y = tg != null ? tg.getY() - 0.4 + (p == 10 ? 1.2 : 0) : goal.y;
            return new Vec3(goal.x, y + Math.sin(tickCount * 0.08) * 0.5, goal.z);
        }
        double g = strideY(goal.x, goal.z);
        // When hovering, phase 6 lifts 0.36..1.56 and phase 11 lifts 0.96..2.16 above the ground.
        double lift = !hovering() ? 0.0
                : 0.6 + 0.6 * Math.sin(tickCount * 0.07) + (p - 3) * 0.12;
        return new Vec3(goal.x, g + lift, goal.z);
    }

    private void swipe(LivingEntity tg) { swipe(tg, 0.9F); }
    private void swipe(LivingEntity tg, float mul) {
        ServerLevel l = (ServerLevel) level();
        // 28 ticks in phase 1, down to 12 from phase 9.
        meleeCd = Math.max(12, 30 - phase() * 2);
        Vec3 f = tg.position().subtract(position()).multiply(1, 0, 1).normalize();
        swing(net.minecraft.world.InteractionHand.MAIN_HAND,
                net.minecraft.world.item.component.SwingAnimation.DEFAULT, false);
        Fx.slash(l, position().add(0, getBbHeight() * 0.55, 0), f, 3.2F + phase() * 0.15F,
                (random.nextFloat() - 0.5F) * 1.2F, Phase.COLOR[Phase.idx(phase())], 9);
        sound("chain_whip", position(), 1.2F, 0.9F + random.nextFloat() * 0.3F);
        // Phase 11 only breaks the world on swings harder than 0.8.
        if (strike(tg, mul)) push(tg, f.scale(0.7).add(0, 0.3, 0));
        // Phase 11: heavy swings break the world.
        if (phase() == 11 && mul > 0.8F) SceneScript.breakWorld(this, l);
    }

    /** A point at distance r around the target: usually in front of them,
     *  sometimes behind, and from phase 6 sometimes raised. */
    public Vec3 flashPoint(LivingEntity tg, double r) {
        Vec3 look = tg.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 1e-4) look = new Vec3(1, 0, 0);
        // 30% land behind the target within ±0.8 rad; the rest land in front within ±1.3 rad.
        double base = random.nextFloat() < 0.30F
                ? Math.atan2(-look.z, -look.x) + (random.nextDouble() - 0.5) * 1.6
                : Math.atan2(look.z, look.x) + (random.nextDouble() - 0.5) * 2.6;
        Vec3 goal = tg.position().add(Math.cos(base) * r, 0, Math.sin(base) * r);
        Vec3 at = atHeight(goal, tg);
        // From phase 6, one in four points is raised 2..5 blocks.
        if (phase() >= 6 && random.nextInt(4) == 0) at = at.add(0, 2 + random.nextDouble() * 3, 0);
        return at;
    }

    /** Teleports to {@code to} with ghost, streak, spark and ring effects. */
    public void blink(Vec3 to) {
        if (!(level() instanceof ServerLevel l)) return;
        int ph = phase(), c = Phase.COLOR[Phase.idx(ph)];
        Vec3 from = position();
        float h = getBbHeight();
        Fx.ghost(l, from, getYRot(), scale(), c, 14, getId());
        Fx.streak(l, from.add(0, h * 0.55, 0), to.add(0, h * 0.55, 0), 0.35F + 0.05F * ph, c, 7);
        Fx.streak(l, from.add(0, h * 0.30, 0), to.add(0, h * 0.30, 0), 0.20F + 0.03F * ph, 0xFFFFFF, 5);
        Fx.sparks(l, to.add(0, h * 0.5, 0), 10 + ph, 0.5F, c, 12);
        Fx.ring(l, to.add(0, 0.15, 0), 2.5F + 0.35F * ph, 0.5F, c, 9);
        sound("whoosh", from, 1.6F + 0.1F * ph, 1.5F + random.nextFloat() * 0.3F);
        sound(SoundEvents.FIREWORK_ROCKET_BLAST, to, 1.2F, 0.5F + random.nextFloat() * 0.2F);
        // place sets the delta to the whole jump. Clients snap on moves over 5 blocks
        // (onInterpolationStart).
        place(to);
        // Old smoothed velocity is dropped so drift does not pull him back after the jump.
        drift = Vec3.ZERO;
        setDeltaMovement(Vec3.ZERO);
    }

    /** One rush strike: blink next to the target and hit; when the rush is
     *  spent, blink back out. */
    private void rushStrike(LivingEntity tg) {
        ServerLevel l = (ServerLevel) level();
        int p = phase(), c = Phase.COLOR[Phase.idx(p)];
        // Each rush strike blinks in close before hitting.
        blink(flashPoint(tg, 1.6 + getBbWidth() * 0.8));
        face(tg.getEyePosition());
        Vec3 f = tg.position().subtract(position()).multiply(1, 0, 1);
        f = f.lengthSqr() < 1e-4 ? fwd() : f.normalize();
        // Hands alternate with the rush count.
        swing(rush % 2 == 0 ? net.minecraft.world.InteractionHand.MAIN_HAND
                : net.minecraft.world.InteractionHand.OFF_HAND,
                net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
        Vec3 at = tg.position().add(0, tg.getBbHeight() * 0.5, 0);
        Fx.slash(l, position().add(0, getBbHeight() * 0.55, 0), f, 3.0F + p * 0.2F,
                (random.nextFloat() - 0.5F) * 2.4F, c, 8);
        // Impact effects grow with the phase.
        Fx.sparks(l, at, 18, 0.7F, c, 12);
        Fx.sphere(l, at, 0.7F + p * 0.06F, c, 4);
        Fx.burst(l, at, 0.35F + 0.03F * p, 18.0F, c, 8);
        Fx.shake(l, at, 0.35F + 0.04F * p, 30.0F, 6);
        sound("impact", at, 1.4F + 0.1F * p, 0.9F + random.nextFloat() * 0.4F);
        if (strike(tg, 0.5F)) push(tg, f.scale(0.45).add(0, 0.18, 0));
        if (--rush <= 0) { // rush over — blink away
            // After a rush, the next blink is at least 30 ticks off.
            blinkCd = Math.max(blinkCd, 30);
            blink(flashPoint(tg, 6 + random.nextDouble() * 5));
        }
    }

    /** Whether he evades this hit. */
    private boolean dodge(DamageSource s) {
        int p = phase();
        // A dodge already under way evades every hit, whatever the cooldown.
        if (Body.dodging(this)) return true; // mid-dodge
        // From phase 2, off cooldown and between moves, a chance to evade.
        if (p >= 2 && dodgeCd <= 0 && run == null && !held
                && s.getEntity() instanceof LivingEntity who) {
            // 3% in phase 2, rising 3% per phase to the 26% cap from phase 10.
            float chance = Math.min(0.26F, 0.03F * (p - 1));
            if (random.nextFloat() >= chance) return false;
            dodgeCd = Math.max(26, 64 - p * 3);
            // 40% of dodges from phase 4 blink instead of using Body.dodge.
            if (p >= 4 && !(random.nextFloat() < 0.60F)) {
                // From phase 4: sometimes blink away instead, rushing from phase 5.
                ServerLevel l = (ServerLevel) level();
                Fx.ghost(l, position(), getYRot(), scale(), 0xE8F4FF, 20, getId());
                blink(flashPoint(who, 2.0 + getBbWidth()));
                face(who.getEyePosition());
                sound(SoundEvents.AMETHYST_BLOCK_CHIME, position(), 2, 0.6F);
                // rushT 2 makes the first rush strike come 2 ticks later, when rushT reaches 4.
                if (p >= 5) { rush = 1 + p / 4; rushT = 2; }
                return true;
            }
            return Body.dodge(this, who);
        }
        return false;
    }

    /** Client: snap instead of interpolating when the target is more than
     *  5 blocks away (blinks, spawns). */
    public void onInterpolationStart(net.minecraft.world.entity.InterpolationHandler h) {
        var t = h.target();
        if (level().isClientSide() && t != null
                && position().distanceToSqr(t.position()) > 25) {
            h.cancel();
            snapTo(t.position(), t.yRot(), t.xRot());
            setOldPosAndRot();
        }
    }

    /** Watches the target's habits (reset on target change) and now and then
     *  remarks on the strongest one, never mid-scene. */
    private void read(LivingEntity tg) {
        // Habits and choice history belong to one target and start over when the target's UUID
        // changes.
        if (!tg.getUUID().equals(habitsOf)) {
            habitsOf = tg.getUUID();
            habits.ranged = habits.dodge = habits.pressure = 0.0;
            habits.aerial = habits.distance = habits.guard = 0.0;
            choice.clear();
        }
        // Habits are sampled every 5 ticks and told the 5-tick span.
        if (tickCount % 5 == 0) habits.watch(this, tg, 5);
        if (--remarkT <= 0 && sceneId <= 0) {
            // The first remark comes after 400 ticks, then every 500..899 ticks. An empty
            // strongest habit says nothing.
            remarkT = 500 + random.nextInt(400);
            String w = habits.strongest();
            if (!w.isEmpty()) say("read_" + w);
        }
    }

    /** Starts a melee string: a windup, then a few fast blows. */
    private void beginString(LivingEntity tg) {
        int p = phase();
        // 11 ticks in phase 1, down to 6 in phase 10 and 11.
        windup = Math.max(4, 11 - p / 2);
        // 2 blows in phases 1-3, 3 in phases 4-7 and 4 from phase 8.
        blows = 2 + Math.min(2, p / 4); // 2..4 blows
        blowT = 0;
        blocked = 0;
        // This keeps a new string from starting mid-string. When the string ends, meleeCd is reset
        // to max(14, 34 - 2p).
        meleeCd = windup + blows * 8 + 40;
        Body.wind(this, windup);
        trace("string x" + blows);
        ServerLevel l = (ServerLevel) level();
        Vec3 hand = position().add(fwd().scale(getBbWidth() * 0.6)).add(0, getBbHeight() * 0.62, 0);
        Fx.sparks(l, hand, 14 + p, 0.35F, phaseColor(), windup + 2);
        Fx.ring(l, hand, 0.8F + 0.1F * p, 0.2F, phaseColor2(), windup);
        sound("chain_clank", position(), 1.3F, 0.7F + 0.03F * p);
    }

    /** Mid-string tick. Returns false when no string is running. */
    private boolean stringTick(LivingEntity tg, double dist) {
        if (windup <= 0 && blows <= 0) return false;
        face(tg.getEyePosition());
        setDeltaMovement(getDeltaMovement().scale(0.5));
        if (windup > 0) {
            windup--;
            return true;
        }
        // blowT starts at 0, so the first blow falls on the tick right after the windup.
        if (--blowT > 0) return true;
        int p = phase();
        boolean last = blows == 1;
        blows--;
        // 8 ticks between blows in phase 1, 6 ticks in phase 6, 5 in phase 9 and up to 11.
        blowT = Math.max(4, 8 - p / 3);
        Body.strike(this, last, blowT);
        // dist comes from between() and was measured before this tick's drift.
        double reach = 4.4 + getBbWidth() * 1.0;
        Vec3 f = tg.position().subtract(position()).multiply(1, 0, 1);
        f = f.lengthSqr() < 1e-4 ? fwd() : f.normalize();
        ServerLevel l = (ServerLevel) level();
        swing(blows % 2 == 0 ? net.minecraft.world.InteractionHand.MAIN_HAND
                : net.minecraft.world.InteractionHand.OFF_HAND,
                net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
        Fx.slash(l, position().add(0, getBbHeight() * 0.55, 0), f, 3.2F + p * 0.15F,
                (blows % 2 == 0 ? 0.5F : -0.5F) + (last ? 1.4F : 0), phaseColor(), last ? 12 : 9);
        sound("chain_whip", position(), last ? 1.6F : 1.2F, (last ? 0.7F : 0.95F) + random.nextFloat() * 0.25F);
        // Out of reach: the blow whiffs and the habits note it.
        if (dist > reach) { habits.blow(false); trace("blow missed (out of reach)"); }
        else {
            boolean guarding = Habits.guarding(tg);
            // The last blow hooks away a shield that keeps blocking.
            if (last && (guarding || blocked >= 2) && tg instanceof Player pl) hookShield(pl, f);
            // Blows only 4..8 ticks apart would otherwise fall inside vanilla hurt immunity after
            // the previous hit.
            tg.setInvulnerableTime(0);
            boolean hit = strike(tg, last ? 1.1F : 0.6F);
            habits.blow(hit);
            trace((last ? "last blow " : "blow ") + (hit ? "hit" : guarding ? "blocked" : "nothing"));
            if (hit) push(tg, f.scale(last ? 1.1 : 0.35).add(0, last ? 0.4 : 0.12, 0));
            else if (guarding) { blocked++; Fx.sparks(l, tg.position().add(0, tg.getBbHeight() * 0.6, 0), 10, 0.4F, 0xFFFFFF, 6); }
            if (last) {
                Fx.ring(l, tg.position().add(0, 0.1, 0), 2.0F + 0.2F * p, 0.4F, phaseColor(), 8);
                Fx.shake(l, tg.position(), 0.3F + 0.03F * p, 20, 5);
                if (phase() == 11) SceneScript.breakWorld(this, l);
            }
        }
        if (blows <= 0) {
            meleeCd = Math.max(14, 34 - p * 2);
            // A finished string brings the next move pick within 8 ticks.
            gap = Math.min(gap, 8);
        }
        return true;
    }

    /** Knocks the used item out of use and puts it on a 70-tick cooldown. */
    private void hookShield(Player pl, Vec3 f) {
        net.minecraft.world.item.ItemStack held = pl.getUseItem();
        if (held.isEmpty()) return;
        pl.stopUsingItem();
        // The cooldown applies to the item that was in use. Nothing happens when nothing is in
        // use.
        pl.getCooldowns().addCooldown(held, 70);
        sound("chain_throw", pl.position(), 1.4F, 0.8F);
        say("read_hook");
    }

    /** Starts a reel: he staggers briefly, cancelling any string. */
    private void beginReel() {
        lastReel = tickCount;
        // 15 ticks in phase 1, down to 6 from phase 10.
        reel = Math.max(6, 16 - phase());
        trace("reels");
        // A reel cancels any running string.
        blows = windup = 0;
        meleeCd = 20;
        ServerLevel l = (ServerLevel) level();
        Vec3 c = position().add(0, getBbHeight() * 0.6, 0);
        Fx.sparks(l, c, 26, 0.8F, 0xFFFFFF, 10);
        Fx.burst(l, c, 0.5F, 12, phaseColor(), 8);
        sound("impact", position(), 1.6F, 0.6F);
        sound("chain_clank", position(), 1.4F, 0.5F);
    }

    /** After a reel: blink behind the target and strike once. */
    private void answer(LivingEntity tg) {
        // Set even when he cannot answer. hurtServer starts no new reel while answer is above 0.
        answer = 60;
        if (held || sceneId > 0) return;
        Vec3 look = tg.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 1e-4) look = new Vec3(1, 0, 0);
        Vec3 behind = tg.position().subtract(look.normalize().scale(2.2 + getBbWidth()));
        blink(atHeight(behind, tg));
        face(tg.getEyePosition());
        say("read_answer");
        trace("answers");
        // A one-blow string.
        windup = 3;
        blows = 1;
        blowT = 0;
        meleeCd = 40;
    }

    private Move choose(LivingEntity tg, double dist) {
        // Habit-weighted pick first; otherwise a random ready move, preferring
        // those whose range fits.
        Move pick = choice.pick(Moves.of(phase()), cds, dist, habits, random);
        if (pick != null) { trace("move " + pick.key + String.format(" at %.1f", dist)); return pick; }
        Move[] ms = Moves.of(phase());
        List<Move> ok = new ArrayList<>(), any = new ArrayList<>();
        for (Move m : ms) {
            // The fallback skips moves on cooldown and the last move used. With nothing left it
            // returns null, and between() retries in 6 ticks.
            if (cds[m.id] > 0 || m.id == lastMove) continue;
            any.add(m);
            if (dist >= m.minRange && dist <= m.maxRange) ok.add(m);
        }
        List<Move> from = ok.isEmpty() ? any : ok;
        return from.isEmpty() ? null : from.get(random.nextInt(from.size()));
    }

    public void startMove(Move m, @Nullable LivingEntity tg) {
        // From phase 4, a close-range move on a far target blinks in first.
        if (tg != null && phase() >= 4 && m.minRange <= 6
                && distanceTo(tg) > Math.max(9.0, m.maxRange * 0.6)
                && !held && sceneId <= 0)
            blink(flashPoint(tg, Math.max(3.0, m.minRange + 1.5 + getBbWidth())));
        Body.cancel(this);
        run = new Move.Run(m, tg);
        run.a = tg != null ? tg.position() : position();
        entityData.set(MOVE, m.id);
        entityData.set(MOVE_AT, (int) level().getGameTime());
        cds[m.id] = m.cooldown;
        lastMove = m.id;
        choice.used(m.id);
    }

    public void endMove() {
        boolean was = run != null;
        run = null;
        entityData.set(MOVE, -1);
        if (was) Body.afterMove(this);
        chainsIn();
        // The gap before the next move shrinks with the phase.
        gap = Math.max(10, 34 - phase() * 2) + random.nextInt(14);
    }

    // ---------------------------------------------------------------------
    //  Scenes — run on the server.
    // ---------------------------------------------------------------------

    /** Starts a scene: ends any move, stages it, shields him and tells clients. */
    public void startScene(int id) {
        if (!(level() instanceof ServerLevel sl)) return;
        endMove();
        Body.cancel(this);
        sceneId = id;
        sceneT = 0;
        // stage may move him, so the anchor is read after staging.
        SceneScript.stage(this, sl, id);
        anchor = position();
        anchorYaw = getYRot();
        // Per-scene state never carries into the next scene.
        sceneData.clear();
        entityData.set(INV, true);
        entityData.set(SCENE_AT, (int) sl.getGameTime());
        entityData.set(SCENE, id);
        clearSummons(sl);
        Arena.sceneStart(this, sl, id);
        KzNet.near(sl, position(), 0, new KzNet.SceneMsg(id, getId(), anchor.x, anchor.y, anchor.z, anchorYaw, sl.getGameTime()));
    }

    /** Continues a scene already t ticks in. */
    public void resumeScene(int id, int t, Vec3 anchor, float yaw) {
        if (!(level() instanceof ServerLevel sl)) return;
        sceneId = id;
        sceneT = t;
        this.anchor = anchor;
        anchorYaw = yaw;
        entityData.set(INV, true);
        // Backdating SCENE_AT by t makes the client's sceneTime continue at t.
        entityData.set(SCENE_AT, (int) (sl.getGameTime() - t));
        entityData.set(SCENE, id);
        Arena.sceneStart(this, sl, id);
        KzNet.near(sl, position(), 0, new KzNet.SceneMsg(id, getId(), anchor.x, anchor.y, anchor.z, yaw, sl.getGameTime() - t));
    }

    private void tickScene(ServerLevel sl) {
        // A pinned scene clock stands still.
        if (Acts.SCENE_PIN >= 0) return;
        // t is the tick before the increment. A scene of length L gets server calls for t = 0..L.
        int id = sceneId, t = sceneT++;
        SceneScript.server(this, sl, id, t);
        // SceneScript.server may itself end, replace or remove the scene. It is only ended here if
        // the same scene is still running.
        if (sceneId == id && !isRemoved() && t >= Scenes.length(id)) endScene(sl);
    }

    public void endScene(ServerLevel sl) {
        int id = sceneId;
        sceneId = -1;
        entityData.set(SCENE, -1);
        entityData.set(INV, false);
        Arena.sceneEnd(this, sl, id);
        KzNet.near(sl, position(), 0, new KzNet.SceneMsg(-1, getId(), 0, 0, 0, 0, 0));
        // Scene 12 is the victory.
        if (id == 12) { Arena.victory(this); return; }
        // A phase break in phase p starts scene p+1, and that title scene sets the next phase
        // here. Ids outside 1..11 leave the phase as it is.
        int ph = Scenes.titlePhase(id); // title scenes set their phase
        if (ph >= 1 && ph <= 11) setPhase(ph);
        gap = 20;
    }

    public int sceneTick() { return sceneT; }
    public Vec3 anchor() { return anchor; }
    public float anchorYaw() { return anchorYaw; }
    /** Removes every missile, hazard and boulder within 300 blocks. */
    public void clearSummons(ServerLevel sl) {
        AABB box = getBoundingBox().inflate(300);
        for (var e : sl.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, box,
                ex -> ex instanceof KzMissile || ex instanceof KzHazard || ex instanceof KzBoulder))
            e.discard();
    }
    /** Sets the sky effect strengths and marks the sky for sending. */
    public void sky(float v, float red, float moon, float eclipse,
            float earth, float galaxy, float split) {
        this.crack = v;
        this.red = red;
        this.moon = moon;
        this.eclipse = eclipse;
        this.earth = earth;
        this.galaxies = galaxy;
        this.split = split;
        skyDirty = true;
    }

    /** Marks the sky for sending (call after writing the sky fields). */
    public void skyChanged() { skyDirty = true; }

    /** Sends the sky to nearby clients when it changed, and every 40 ticks. */
    private void skySync() {
        // The sky is sent again every 40 AI ticks even when unchanged.
        if (++skyT % 40 == 0) skyDirty = true;
        if (!skyDirty || !(level() instanceof ServerLevel sl)) return;
        skyDirty = false;
        KzNet.near(sl, position(), 0, new KzNet.SkyMsg(crack, red, moon, eclipse, earth, galaxies, split, worlds, phase(),
                getX(), getY(), getZ(), wheel, shatter));
    }

    // ---------------------------------------------------------------------
    //  Placement.
    // ---------------------------------------------------------------------

    /** Ground Y at a column: in the Ruin the first solid block within 60
     *  below him, elsewhere the heightmap. */
    public double groundY(double x, double z) {
        var l = level();
        if (l.dimension() == KzReg.RUIN) {
            // Ruin: the scan starts 2 above him and goes 60 blocks down, landing on top of the
            // first non-air block. If it finds nothing, it uses his own Y.
            BlockPos p = BlockPos.containing(x, getY() + 2, z);
            for (int i = 0; i < 60; i++, p = p.below())
                if (!l.getBlockState(p).isAir())
                    return p.getY() + 1; // stand on that top
            return getY();
        }
        // Elsewhere the heightmap gives the first free Y above motion-blocking blocks, leaves
        // ignored.
        return l.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(z));
    }

    /** Ground Y at a column, lifted to the highest of eight samples 7 blocks
     *  out when that is more than 4 blocks higher. */
    public double strideY(double x, double z) {
        double c = groundY(x, z);
        double m = c;
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            m = Math.max(m, groundY(x + Math.cos(a) * 7, z + Math.sin(a) * 7));
        }
        // Samples are 45° apart. For example, with a centre at 64, a sample at 70 lifts him to 70
        // and one at 67 does not.
        return m - c > 4.0 ? m : c;
    }

    /** {@code at} snapped onto the ground below its x/z. */
    public Vec3 ground(Vec3 at) { return new Vec3(at.x, groundY(at.x, at.z), at.z); }

    /** Moves straight toward the goal by at most {@code speed}. */
    public void glide(Vec3 goal, double speed) {
        Vec3 d = goal.subtract(position());
        double l = d.length();
        Vec3 step = l > speed ? d.scale(speed / l) : d;
        setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
        setDeltaMovement(step);
    }

    /** Pursuit movement: a smoothed horizontal step of at most {@code speed}
     *  toward the goal, with an eased, clamped vertical step. */
    public void drift(Vec3 goal, double speed) {
        Vec3 pos = position();
        double dx = goal.x - pos.x, dz = goal.z - pos.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        double sc = h > speed ? speed / h : 1.0;
        Vec3 want = new Vec3(dx * sc, 0, dz * sc);
        // Each tick closes 30% of the gap to the wanted step. After 5 steady ticks about 17% of
        // the old step remains.
        drift = drift.lerp(want, 0.3);
        // Vertical: 16% of the height gap per tick, capped at 1.2 × speed.
        double ny = pos.y + Mth.clamp((goal.y - pos.y) * 0.16, -speed * 1.2, speed * 1.2);
        setPos(pos.x + drift.x, ny, pos.z + drift.z);
        setDeltaMovement(new Vec3(drift.x, ny - pos.y, drift.z));
    }

    /** The body always follows the yaw. */
    protected void tickHeadTurn(float yBodyRotT) {
        yBodyRot = getYRot();
    }

    /** Moves instantly onto a point; the delta is set to the jump. */
    public void place(Vec3 p) {
        Vec3 d = p.subtract(position());
        setPos(p.x, p.y, p.z);
        setDeltaMovement(d);
    }

    /** Turns toward a point (18° per call), body and head together. */
    public void face(Vec3 p) {
        double dx = p.x - getX(), dz = p.z - getZ(), dy = p.y - getEyeY();
        // 0.25 is 0.5 squared. Closer than that horizontally the yaw is unstable, so he does not
        // turn.
        if (dx * dx + dz * dz < 0.25) return;
        // The -90 turns the atan2 angle into Minecraft yaw, where yaw 0 faces +Z.
        float yaw = Mth.approachDegrees(getYRot(), (float) (Mth.atan2(dz, dx) * 180 / Mth.PI) - 90, 18);
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Mth.PI);
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        // The previous body yaw is matched so the body does not lag behind the snap on clients.
        yBodyRotO = yBodyRot;
        setXRot(Mth.clamp(pitch, -60, 60));
    }

    // ---------------------------------------------------------------------
    //  Orientation + anatomy.
    // ---------------------------------------------------------------------

    /** Horizontal unit facing. */
    public Vec3 fwd() { return Vec3.directionFromRotation(0, getYRot()); }
    /** Horizontal unit to his right. */
    public Vec3 right() { Vec3 f = fwd(); return new Vec3(-f.z, 0, f.x); }
    /** The phase's body scale. */
    public float scale() { return Phase.SCALE[Phase.idx(phase())]; }
    /** A hand's world position. */
    public Vec3 hand(boolean right) {
        float s = scale();
        // The hand sits 1.2 up, 0.38 to the side and 0.24 forward, all times the scale.
        return position().add(0, 1.2 * s, 0)
                .add(right().scale((right ? 0.38 : -0.38) * s))
                .add(fwd().scale(0.24 * s));
    }
    /** A point just in front of his chest. */
    public Vec3 chest() {
        return position().add(0, getBbHeight() * 0.68, 0).add(fwd().scale(0.4));
    }

    /* ---------------- chain endpoints + state ---------------- */

    public void chain(boolean r, Vec3 end) {
        entityData.set(r ? CH_R : CH_L, new org.joml.Vector3f((float) end.x, (float) end.y, (float) end.z));
        // Flag bits: 1 right chain out, 2 left chain out, 4 right fist, 8 left fist, 16 bright.
        flags(r ? 1 : 2, true);
    }

    /**
     * 5 = 1|4 and 10 = 2|8: the chain and its fist go in together.
     */
    public void chainIn(boolean r) { flags(r ? 5 : 10, false); }

    public void chainsIn() {
        // Clears every bit, bright included.
        if (entityData.get(CH_FLAGS) != 0) entityData.set(CH_FLAGS, (byte) 0);
    }

    public void fistOn(boolean r, boolean on) { flags(r ? 4 : 8, on); }

    public void bright(boolean on) { flags(16, on); }

    private void flags(int bit, boolean on) {
        byte b = entityData.get(CH_FLAGS);
        byte n = (byte) (on ? b | bit : b & ~bit);
        if (n != b) entityData.set(CH_FLAGS, n);
    }

    // ---------------------------------------------------------------------
    //  Combat + FX helpers.
    // ---------------------------------------------------------------------

    public boolean victim(LivingEntity e) {
        if (e == this || e instanceof KazanovEntity || !e.isAlive()) return false;
        // Creative and spectator players are never hit.
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // Frozen entities are never hit.
        return !Arena.frozen(e);
    }

    /** Hits a victim for the phase's damage times {@code mul}. */
    public boolean strike(LivingEntity e, float mul) {
        if (!victim(e)) return false;
        float dmg = Phase.DMG[Phase.idx(phase())] * mul;
        return e.hurtOrSimulate(damageSources().mobAttack(this), dmg);
    }

    /** Adds knockback, reduced by the victim's knockback resistance. */
    public void push(LivingEntity e, Vec3 v) {
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        double res = e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Full knockback resistance (1.0) still leaves 40% of the push.
        e.setDeltaMovement(e.getDeltaMovement().add(v.scale(1.0 - 0.6 * res)));
        // These flags make the server send the new velocity to the client.
        e.needsSync = true;
        e.syncVelocity = true;
        // A strong upward push resets fall distance.
        if (v.y > 0.2) e.resetFallDistance();
    }

    public List<LivingEntity> around(Vec3 c, double r) {
        return level().getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(r), this::victim);
    }

    /** Damage in radius r around c, falling off to 45% over the outer 40%,
     *  with outward knockback and lift.
     *
     * @return how many were hit. */
    public int blast(Vec3 c, double r, float mul, double knock, double lift) {
        int n = 0;
        for (LivingEntity e : around(c, r + 1.0)) {
            Vec3 ep = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double d = ep.distanceTo(c);
            // Half the victim's width counts, so a victim slightly past r is still hit.
            if (d > r + e.getBbWidth() * 0.5) continue;
            // Full damage inside 60% of r, then linear to 0.45 at r. For example, r 10 and d 8
            // gives 0.725. Past r the lerp keeps going below 0.45.
            float fall = d < r * 0.6 ? 1F : (float) Mth.lerp((d - r * 0.6) / (r * 0.4), 1.0, 0.45);
            if (strike(e, mul * fall)) {
                n++;
                Vec3 out = ep.subtract(c).multiply(1, 0, 1);
                out = out.lengthSqr() < 1e-4 ? Vec3.ZERO : out.normalize();
                push(e, out.scale(knock).add(0, lift, 0));
            }
        }
        return n;
    }

    /** Damage along the segment a-b within width w, knocking victims sideways.
     *
     * @param once victims already hit by this line — skipped, and hit ones added.
     * @return how many were hit. */
    public int line(Vec3 a, Vec3 b, double w, float mul, double knock, @Nullable java.util.Set<java.util.UUID> once) {
        int n = 0;
        AABB box = new AABB(a, b).inflate(w + 1);
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box, this::victim)) {
            if (once != null && once.contains(e.getUUID())) continue;
            Vec3 ep = e.position().add(0, e.getBbHeight() * 0.5, 0);
            // The victim's centre is projected onto the segment and clamped to its ends. A
            // zero-length segment uses a.
            double t = len2 < 1e-6 ? 0 : Mth.clamp(ep.subtract(a).dot(ab) / len2, 0, 1);
            Vec3 q = a.add(ab.scale(t));
            // Tolerance is w plus half the width plus a quarter of the height.
            if (q.distanceTo(ep) > w + e.getBbWidth() * 0.5 + e.getBbHeight() * 0.25) continue;
            if (strike(e, mul)) {
                n++;
                if (once != null) once.add(e.getUUID());
                Vec3 side = ep.subtract(q);
                // A victim right on the line is pushed along a→b.
                side = side.lengthSqr() < 1e-4 ? ab.normalize() : side.normalize();
                push(e, side.scale(knock).add(0, 0.25 * knock, 0));
            }
        }
        return n;
    }

    public void sound(String path, Vec3 at, float vol, float pitch) {
        level().playSound(null, at.x, at.y, at.z, KzReg.snd(path), SoundSource.HOSTILE, vol, pitch);
    }

    public void sound(SoundEvent s, Vec3 at, float vol, float pitch) {
        level().playSound(null, at.x, at.y, at.z, s, SoundSource.HOSTILE, vol, pitch);
    }

    /** Phase accent colour (packed RGB). */
    public int phaseColor() { return Phase.COLOR[Phase.idx(phase())]; }
    public int phaseColor2() { return Phase.COLOR2[Phase.idx(phase())]; }

    /** Sends a line to the players in the fight. */
    public void say(String key) {
        if (!(level() instanceof ServerLevel sl)) return;
        var msg = Component.translatable("aoso_kazanov.line." + key)
                .withStyle(s -> s.withColor(phaseColor() == 0xFFFFFF ? 0xE8F6FF : phaseColor()));
        var line = Component.translatable("aoso_kazanov.speaker").append(": ").append(msg);
        for (var p : fightersNear()) p.sendSystemMessage(line);
    }

    // ---------------------------------------------------------------------
    //  Persistence + misc
    // ---------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(ValueOutput t) {
        super.addAdditionalSaveData(t);
        t.putInt("KzPhase", phase());
        t.putFloat("KzMul2", dmgMul);
        t.putInt("KzArena", arena);
        t.store("KzEcho", BlockPos.CODEC, echoCenter);
        t.store("KzRuin", BlockPos.CODEC, ruinCenter);
        t.putInt("KzPlayers", startPlayers);
        t.putInt("KzStart", startPhase);
        t.putBoolean("KzBegun", begun);
        List<String> ft = new ArrayList<>();
        for (UUID u : fighters) ft.add(u.toString());
        t.store("KzFighters", Codec.STRING.listOf(), ft);
        t.putFloat("SkyCrack", crack);
        t.putFloat("SkyRed", red);
        t.putFloat("SkyMoon", moon);
        t.putFloat("SkyShatter", shatter);
        t.putFloat("SkyEclipse", eclipse);
        t.putFloat("SkyEarth", earth);
        t.putFloat("SkyGal", galaxies);
        t.putFloat("SkySplit", split);
        t.putInt("SkyWorlds", worlds);
        t.putInt("KzScene", sceneId);
        t.putInt("KzSceneT", sceneT);
        t.putDouble("KzAx", anchor.x);
        t.putDouble("KzAy", anchor.y);
        t.putDouble("KzAz", anchor.z);
        t.putFloat("KzAyaw", anchorYaw);
    }

    @Override
    public void readAdditionalSaveData(ValueInput t) {
        super.readAdditionalSaveData(t);
        // A missing or out-of-range phase is clamped to 1..11.
        entityData.set(PHASE, Mth.clamp(t.getIntOr("KzPhase", 0), 1, 11));
        setMaxLife(phase());
        // Saves without KzMul2 stored health in shown HP.
        boolean old = Float.isNaN(t.getFloatOr("KzMul2", Float.NaN));
        // Saves without KzMul2 stored health in shown HP. Dividing by shownPerLife turns it back
        // into real life. For example, 25000 shown at 50 shown per point gives 500. This runs
        // after setMaxLife so that setHealth's clamp to max health uses LIFE.
        t.read("Health", Codec.FLOAT).ifPresent(h -> setHealth(old ? h / shownPerLife(phase()) : h));
        // Without KzMul2 the multiplier comes from the phase's REAL_HP alone, with no player
        // count.
        dmgMul = t.getFloatOr("KzMul2", LIFE / Phase.REAL_HP[Phase.idx(phase())]);
        entityData.set(HPF, dmgMul * shownPerLife(phase()));
        entityData.set(CH_K, Phase.CHAIN[Phase.idx(phase())]);
        arena = t.getIntOr("KzArena", 0);
        echoCenter = t.read("KzEcho", BlockPos.CODEC).orElse(BlockPos.ZERO);
        ruinCenter = t.read("KzRuin", BlockPos.CODEC).orElse(BlockPos.ZERO);
        startPlayers = Math.max(1, t.getIntOr("KzPlayers", 0));
        startPhase = Math.max(1, t.getIntOr("KzStart", 0));
        begun = t.getBooleanOr("KzBegun", false);
        fighters.clear();
        for (String x : t.read("KzFighters", Codec.STRING.listOf()).orElse(List.of())) {
            try { fighters.add(UUID.fromString(x)); } catch (IllegalArgumentException ignored) {}
        }
        crack = t.getFloatOr("SkyCrack", 0F);
        red = t.getFloatOr("SkyRed", 0F);
        moon = t.getFloatOr("SkyMoon", 0F);
        eclipse = t.getFloatOr("SkyEclipse", 0F);
        earth = t.getFloatOr("SkyEarth", 0F);
        galaxies = t.getFloatOr("SkyGal", 0F);
        split = t.getFloatOr("SkySplit", 0F);
        shatter = t.getFloatOr("SkyShatter", 0F);
        worlds = t.getIntOr("SkyWorlds", 0xFFF);
        skyDirty = true;
        // A saved scene is resumed later from tick(), once players are ready.
        int sc = t.getIntOr("KzScene", -1);
        if (sc > 0) {
            pendingScene = sc;
            pendingSceneT = t.getIntOr("KzSceneT", 0);
            anchor = new Vec3(t.getDoubleOr("KzAx", 0), t.getDoubleOr("KzAy", 0), t.getDoubleOr("KzAz", 0));
            anchorYaw = t.getFloatOr("KzAyaw", 0F);
        }
        refreshDimensions();
    }

    /** True when every player within 400 blocks is ready (KzNet.ready). */
    public boolean allReady() {
        if (!(level() instanceof ServerLevel sl)) return true;
        // Only players within 400 blocks are asked.
        for (var p : sl.players()) if (p.distanceTo(this) < 400 && !KzNet.ready(p)) return false;
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Chains extend quickly and retract faster; ends keep a previous value.
            for (int i = 0; i < 2; i++) {
                boolean r = i == 0;
                extO[i] = ext[i];
                // Chains extend in 4 ticks and retract in 3.
                ext[i] = chainOut(r) ? Math.min(1, ext[i] + 0.30F) : Math.max(0, ext[i] - 0.45F);
                Vec3 e = chainEnd(r);
                // On the first update, endN is still ZERO, so the previous end is taken as the
                // current one instead of the origin.
                endO[i] = endN[i].equals(Vec3.ZERO) ? e : endN[i];
                endN[i] = e;
            }
            axO = axN;
            axN = pulsarAxis();
            CLIENT_TICK.accept(this);
        }
        // The damage budget regrows a tenth of the blow cap per tick, up to 1.5 caps.
        if (!level().isClientSide()) {
            float cap = blowCap();
            // The budget regrows a tenth of the cap per tick, up to 1.5 caps. From empty it is
            // full again after 15 ticks.
            budget = budget < 0 ? cap * 1.5F : Math.min(cap * 1.5F, budget + cap / 10F);
        }
        // Resume a restored scene once everyone is ready, or after 300 ticks.
        if (!level().isClientSide() && pendingScene > 0) {
            pendingWait++;
            if (pendingWait > 300 || allReady()) {
                int sc = pendingScene;
                pendingScene = -1;
                pendingWait = 0;
                resumeScene(sc, pendingSceneT, anchor, anchorYaw);
            }
        }
    }

    @Override
    public boolean canTeleport(Level from, Level to) {
        return true;
    }

    /** The move in flight, or null. */
    public @Nullable Move.Run run() { return run; }

    /** Arrives for a scene: waits hidden until the landing and the held
     *  players' spots are loaded, then starts the scene. */
    public void arrive(int id, Map<UUID, Vec3> holds) {
        startSceneSoon(id, 50);
        // startSceneSoon has just raised him 90 blocks, so this is his spot before the lift.
        waitPos = position().subtract(0, 90, 0);
        arriving = true;
        arriveT = 0;
        this.holds = holds;
    }

    private Map<UUID, Vec3> holds = new HashMap<>();
    private boolean arriving;
    private int arriveT;
    public boolean posing;

    /** True while a scene is still waiting to start. */
    public boolean waiting() { return waitScene > 0 || pendingScene > 0; }

    private int waitScene = -1, waitTicks;
    private Vec3 waitPos = Vec3.ZERO;

    /** Starts a scene after {@code ticks}: he is shielded and moved 90 blocks
     *  up until then, and is placed back at the current position. */
    public void startSceneSoon(int id, int ticks) {
        waitScene = id;
        waitTicks = ticks;
        waitPos = position();
        entityData.set(INV, true);
        // He is hidden 90 blocks up while waiting. place(waitPos) in aiStep2 brings him back down.
        setPos(getX(), getY() + 90, getZ());
    }

    /** Sets the scene state after a dimension change, from tick 0. */
    public void sceneAfterTravel(int id, Vec3 anchor, float yaw) {
        sceneId = id;
        sceneT = 0;
        this.anchor = anchor;
        anchorYaw = yaw;
    }

    public void setAnchor(Vec3 a, float yaw) { anchor = a; anchorYaw = yaw; }
}
