/*
 * Builds, flies and breaks boss-thrown boulders on the server. tear captures terrain through
 * Wreck.capture and falls back to a synthesized earth blob when nothing is captured, while make
 * always synthesizes one; both go through of, which packs each block into the parallel
 * dx/dy/dz/states arrays and adds the entity to the level. While MODE is HELD the owner keeps it
 * in place with hold, and throwAt or throwStraight switch it to FLYING, after which tick moves it
 * and checks for mob or ground contact before calling land. A missing owner or an age over 400
 * calls shatter instead, and the block arrays reach clients only through the spawn payload.
 */
package com.torrolor.kazanov.entity;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.fight.Fx;
import com.torrolor.kazanov.fight.Wreck;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A chunk of blocks the Boss can hold, throw and slam. It carries either
 * captured terrain or a synthesized rocky blob.
 *
 * Lifecycle (server): HELD → (throw) FLYING → (impact) damage + crater +
 * debris → discard. Without an owner, or after 400 ticks, it shatters.
 */
public class KzBoulder extends Entity implements IEntityWithComplexSpawn {
    /**
     * Kind values for made; any value other than MOON takes the earth branch.
     */
    public static final int MOON = 0;
    public static final int EARTH = 1;
    /**
     * Synced so clients can read HELD or FLYING through flying().
     */
    public static final EntityDataAccessor<Byte> MODE =
            SynchedEntityData.defineId(KzBoulder.class, EntityDataSerializers.BYTE);
    public static final byte HELD = 0;
    public static final byte FLYING = 1;

    /**
     * Index i across dx, dy, dz and states describes one block: its offset from the centre and its
     * id from Block.getId; of casts offsets to byte, so only -128..127 survive intact.
     */
    public byte[] dx = new byte[0];
    public byte[] dy = new byte[0];
    public byte[] dz = new byte[0];
    public int[] states = new int[0];
    /**
     * Drives the mob-hit distance, the ground probes, the crater depth offset and the debris
     * speed.
     */
    private float radius = 3;
    /**
     * An id that resolves to no KazanovEntity makes the next server tick shatter the boulder.
     */
    private int ownerId = -1;

    /**
     * Ticks since the last hold call while HELD; past 30 the boulder drops.
     */
    private int sinceHeld;
    private int age;
    private Vec3 vel = Vec3.ZERO;
    private double gravity;
    /**
     * Impact defaults used by land unless impact() replaces them.
     */
    private float impactR = 5;
    private float impactMul = 1.5f;
    private int crater = 4;
    private Wreck.Style style = Wreck.Style.PLAIN;

    // cached shell built from dx/dy/dz/states
    public int[] shell;

    public KzBoulder(EntityType<? extends KzBoulder> type, Level level) {
        super(type, level);
        // Vanilla physics and gravity are off because tick moves the boulder by hand using vel and
        // gravity.
        this.noPhysics = true;
        setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(MODE, HELD);
    }

    public float radius() { return radius; }

    /**
     * Each long[] is {x, y, z, stateId}; radius is stored as given and not derived from the
     * blocks.
     */
    private static KzBoulder of(KazanovEntity k, Vec3 at, List<long[]> blocks, float r) {
        KzBoulder b = new KzBoulder(KzReg.BOULDER.get(), k.level());
        b.ownerId = k.getId();
        // Keeps at most the first 26000 blocks.
        int n = Math.min(26000, blocks.size());
        b.dx = new byte[n]; b.dy = new byte[n]; b.dz = new byte[n]; b.states = new int[n];
        for (int i = 0; i < n; i++) {
            long[] q = blocks.get(i);
            b.dx[i] = (byte) q[0]; b.dy[i] = (byte) q[1]; b.dz[i] = (byte) q[2];
            b.states[i] = (int) q[3];
        }
        b.radius = r;
        b.setPos(at.x, at.y, at.z);
        k.level().addFreshEntity(b);
        return b;
    }

    /** Tear a boulder out of the terrain at {@code c}. */
    public static KzBoulder tear(KazanovEntity k, BlockPos c, int r) {
        // The cast means tear must run on the server.
        List<long[]> bl = Wreck.capture((ServerLevel) k.level(), c, r);
        // An empty capture still yields a boulder, built as an EARTH blob of the same radius.
        if (bl.isEmpty()) bl = made(r, EARTH, k.getRandom());
        return of(k, Vec3.atCenterOf(c), bl, r);
    }

    /** Build a synthetic boulder of the given kind and radius at a point. */
    public static KzBoulder make(KazanovEntity k, Vec3 at, int r, int kind) {
        return of(k, at, made(r, kind, k.getRandom()), r);
    }

    /**
     * Synthesize a rocky blob. MOON = grey stone with craters; EARTH =
     * grass-topped, layered, with a molten core.
     */
    static List<long[]> made(int r, int kind, RandomSource rnd) {
        List<long[]> out = new ArrayList<>();
        // sx and sz fall in [0.8, 1.2) and divide x² and z²; for r=3 the point (3,0,0) has bump ≈
        // 0.03, so with sx=0.8 d ≈ 3.35 and it is cut, while with sx=1.2 d ≈ 2.74 and it is kept.
        double sx = 0.8 + rnd.nextDouble() * 0.4;   // slight lumpy flatten
        double sz = 0.8 + rnd.nextDouble() * 0.4;
        // The bump term reaches at most 0.9, so scanning out to r+1 covers every block the surface
        // can include.
        for (int x = -r - 1; x <= r + 1; x++) for (int y = -r - 1; y <= r + 1; y++)
            for (int z = -r - 1; z <= r + 1; z++) {
                double d = Math.sqrt(x * x / sx + y * y + z * z / sz);
                double bump = Math.sin(x * 1.3 + z * 0.7) * 0.5 + Math.sin(y * 1.7 + x * 0.4) * 0.4;
                if (d > r + bump) continue;
                BlockState s;
                if (kind == MOON) {
                    double c = Math.sin(x * 0.9) * Math.cos(z * 0.8) + Math.sin(y * 1.1 + z * 0.3);
                    // Only the outer 1.2-block shell is carved, so craters dent the surface
                    // without hollowing the inside.
                    if (d > r - 1.2 && c > 1.25) continue;            // crater bowl
                    float f = rnd.nextFloat();
                    // One random draw splits roughly 40% andesite, 25% tuff, 20% calcite and 15%
                    // smooth stone.
                    s = f < 0.4 ? Blocks.ANDESITE.defaultBlockState()
                            : f < 0.65 ? Blocks.TUFF.defaultBlockState()
                            : f < 0.85 ? Blocks.CALCITE.defaultBlockState()
                            : Blocks.SMOOTH_STONE.defaultBlockState();
                } else {
                    // The core test comes first, so blocks within 0.35·r stay core even near the
                    // top; one in three is magma, the rest shroomlight.
                    if (d < r * 0.35) {                                // molten/glowing core
                        s = rnd.nextInt(3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : Blocks.SHROOMLIGHT.defaultBlockState();
                    } else if (y >= r - 1.5 - bump) {
                        // Grass covers the top 1.5 blocks, shifted by bump so its edge undulates;
                        // checking it before dirt keeps grass above the dirt band.
                        s = Blocks.GRASS_BLOCK.defaultBlockState();
                    } else if (y >= r - 3.5) {
                        s = Blocks.DIRT.defaultBlockState();
                    } else if (y < -r * 0.3) {
                        // underside: deepslate with the occasional molten vein
                        s = rnd.nextInt(6) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : Blocks.DEEPSLATE.defaultBlockState();
                    } else {
                        // One in ten of the middle stone band becomes coal ore.
                        s = rnd.nextInt(10) == 0 ? Blocks.COAL_ORE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState();
                    }
                }
                // The id is turned back into a state with Block.stateById in land and debris.
                out.add(new long[]{x, y, z, Block.getId(s)});
            }
        return out;
    }

    // ---- behaviour ----------------------------------------------------------

    public void hold(Vec3 p) {
        // Also switches a FLYING boulder back to HELD, so a thrown one can be caught again.
        sinceHeld = 0;
        entityData.set(MODE, HELD);
        setPos(p.x, p.y, p.z);
    }

    public void throwAt(Vec3 to, int ticks, double g) {
        // Storing the same g lets tick subtract it each step, following the arc ballistic was
        // given.
        vel = KzMissile.ballistic(position(), to, ticks, g);
        gravity = g;
        entityData.set(MODE, FLYING);
    }

    public void throwStraight(Vec3 v) {
        vel = v;
        // Zero gravity keeps vel constant, so the boulder travels in a straight line.
        gravity = 0;
        entityData.set(MODE, FLYING);
    }

    /**
     * Sets what land uses, so it only affects a boulder that has not landed yet.
     */
    public void impact(float r, float mul, int crater, Wreck.Style st) {
        impactR = r; impactMul = mul; this.crater = crater; style = st;
    }

    public boolean flying() { return entityData.get(MODE) == FLYING; }

    @Override public void tick() {
        // Previous position is recorded before moving, for interpolation between ticks.
        xo = getX(); yo = getY(); zo = getZ();
        super.tick();
        age++;
        // Clients keep only the tick-age count; everything below runs on the server.
        if (level().isClientSide()) return;
        // At 20 ticks per second, the 400-tick limit is about 20 seconds.
        if (!(level().getEntity(ownerId) instanceof KazanovEntity k) || age > 400) {
            shatter();
            return;
        }
        // A held boulder never moves itself; its position comes only from hold.
        if (!flying()) {
            // held: if hold() isn't called for more than 30 ticks, it drops
            if (++sinceHeld > 30) throwStraight(new Vec3(0, -0.2, 0)); // dropped
            return;
        }
        // Gravity changes vel before the move, so a throwAt arc bends on its very first step.
        vel = vel.add(0, -gravity, 0);
        Vec3 next = position().add(vel);
        setPos(next.x, next.y, next.z);
        // Falling far below the world ends it with no impact or debris.
        if (getY() < level().getMinY() - 20) { discard(); return; }

        // direct mob hit …
        for (LivingEntity e : k.around(position(), radius + 1.5))
            if (e.position().add(0, e.getBbHeight() * 0.5, 0).distanceTo(position()) < radius + 1.0) {
                // A living entity whose mid-height point lies within radius+1 of the centre counts
                // as a hit; candidates come from k.around with radius+1.5.
                land(k);
                return;
            }
        // … or ground impact along (and a little under) the path
        Vec3 dir = vel.normalize();
        // Probes below the centre at 0.8·radius, ahead along the flight direction at 0.9·radius,
        // and at the centre catch the ground slightly before the centre reaches it.
        Vec3[] probes = {position().add(0, -radius * 0.8, 0),
                         position().add(dir.scale(radius * 0.9)),
                         position()};
        for (Vec3 p : probes) {
            BlockPos bp = BlockPos.containing(p);
            // A block stops the boulder only if it is non-air and holds no fluid, so water and
            // lava let it pass.
            if (!level().getBlockState(bp).isAir()
                    && level().getBlockState(bp).getFluidState().isEmpty()) {
                land(k);
                return;
            }
        }
    }

    private void land(KazanovEntity k) {
        ServerLevel l = (ServerLevel) level();
        Vec3 at = position();
        // The blast is centred on the boulder, and the crater half a radius lower, near its
        // underside.
        k.blast(at, impactR, impactMul, 1.2, 0.8);
        if (crater > 0)
            Wreck.crater(l, BlockPos.containing(at.add(0, -radius * 0.5, 0)), crater, style);
        debris(l, at);
        Fx.sphere(l, at, impactR, 0xFFB070, 12);
        Fx.ring(l, at.add(0, -radius * 0.5, 0), impactR * 2.5f, 2.0f, 0xC8A080, 18);
        Fx.shake(l, at, 1.8f, 80, 22);
        k.sound("boom_big", at, 4.0f, 0.6f);
        k.sound("quake", at, 3.0f, 0.8f);
        // Echo: scatter some of the boulder's own blocks into the air around the impact
        if (crater > 0 && level().dimension() == KzReg.ECHO) {
            RandomSource r = random;
            // Up to 60 tries, each picking a random stored block and a Gaussian offset scaled by
            // radius, fill only air positions.
            for (int i = 0; i < Math.min(60, states.length); i++) {
                int j = r.nextInt(states.length);
                BlockPos p = BlockPos.containing(at.add(r.nextGaussian() * radius,
                        -radius * 0.3 + r.nextGaussian(), r.nextGaussian() * radius));
                if (level().getBlockState(p).isAir())
                    Wreck.set(l, p, Block.stateById(states[j]));
            }
        }
        // Removal ends every landing, so land runs once per boulder.
        discard();
    }

    /** Pop apart without a big impact (owner gone, expired, etc.). */
    public void shatter() {
        // On a client this only discards; debris and the flash need the server.
        if (level() instanceof ServerLevel l) {
            debris(l, position());
            Fx.sphere(l, position(), radius * 1.2f, 0xFFB070, 10);
        }
        discard();
    }

    /**
     * Up to 48 picks with repetition; for radius 3 the two Fx.debris speeds are 0.75 and 1.1.
     */
    private void debris(ServerLevel l, Vec3 at) {
        List<BlockState> bits = new ArrayList<>();
        for (int i = 0; i < Math.min(48, states.length); i++)
            bits.add(Block.stateById(states[random.nextInt(states.length)]));
        if (!bits.isEmpty()) Fx.debris(l, at, 0.6f + radius * 0.05f, 0.8f + radius * 0.1f, bits, 80);
    }

    // ---- sync: complex spawn payload carries the shell to clients ----------

    @Override public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The write order must match readSpawnData exactly.
        buf.writeFloat(radius);
        buf.writeVarInt(states.length);
        buf.writeByteArray(dx); buf.writeByteArray(dy); buf.writeByteArray(dz);
        buf.writeVarIntArray(states);
    }

    @Override public void readSpawnData(RegistryFriendlyByteBuf buf) {
        radius = buf.readFloat();
        // The count is read and dropped because each array carries its own length.
        buf.readVarInt();
        dx = buf.readByteArray(); dy = buf.readByteArray(); dz = buf.readByteArray();
        states = buf.readVarIntArray();
    }

    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 300 * 300; }
    @Override protected void readAdditionalSaveData(ValueInput t) {}
    @Override protected void addAdditionalSaveData(ValueOutput t) {}
    /**
     * Boulders are never written to saves, which is why both save hooks are empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
    /**
     * Damage is ignored and the boulder cannot be picked, so only land or shatter remove it.
     */
    @Override public boolean hurtServer(ServerLevel l, DamageSource s, float a) { return false; }
    @Override public boolean isPickable() { return false; }
}
