package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.util.Prof;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Destruction engine for arena fights.
 *
 * Every effect — a crater, a trench, a whole arena — is a {@link Job}
 * that is queued here and advanced a few blocks per server tick, all under one
 * shared per-level budget, so heavy effects are spread over several ticks.
 */
public final class Wreck {
	private Wreck() {}

	/**
	 * One queue per dimension, created on first add and kept; clear only empties it.
	 */
	private static final Map<ResourceKey<Level>, ArrayDeque<Job>> JOBS = new HashMap<>();

	/** Flags: skip neighbour shape updates and block drops. */
	static final int FLAGS = 50;

	/** Block operations allowed per tick, per level. */
	static final int MAX_BLOCKS = 1000;

	/** Cheaper budget used while a player is frozen. */
	static final int MAX_BLOCKS_SCENE = 600;

	/** Time budget per tick, in milliseconds. Jobs advance until it runs out. */
	static double timeBudget(ServerLevel l) {
		return frozen(l) ? 4.0 : 9.0;
	}

	/** True while any player in the level is frozen. */
	static boolean frozen(ServerLevel l) {
		for (ServerPlayer p : l.players()) if (Arena.frozen(p)) return true;
		return false;
	}

	public static void register(IEventBus bus) {
		bus.addListener(Wreck::onTick);
	}

	/** Advance pending jobs by up to {@link #MAX_BLOCKS} block operations in total. */
	private static void onTick(LevelTickEvent.Post e) {
		if (!(e.getLevel() instanceof ServerLevel l)) return;
		ArrayDeque<Job> q = JOBS.get(l.dimension());
		if (q == null || q.isEmpty()) return;
		long t0 = System.nanoTime();
		// A budget of 9 ms becomes 9,000,000 ns.
		final long limit = (long) (timeBudget(l) * 1_000_000);
		int spent = 0;
		final int max = frozen(l) ? MAX_BLOCKS_SCENE : MAX_BLOCKS;
		// Passes repeat while time and block budget remain, so one job can be stepped several
		// times in one server tick. Jobs that count "ticks" are really counting step calls.
		while (!q.isEmpty() && System.nanoTime() - t0 < limit && spent < max) {
			// n is fixed before the pass, so a job re-queued during it waits for the next pass.
			int n = q.size();
			int before = spent;
			int doneN = 0;
			for (int i = 0; i < n && System.nanoTime() - t0 < limit && spent < max; i++) {
				Job j = q.pollFirst();
				if (j == null) break;
				// per-job slice of the budget
				int[] b = {160};
				long js = Prof.t();
				boolean done;
				try {
					done = j.step(l, b);
				} catch (RuntimeException ex) {
					// A job that throws is treated as finished and dropped, and its partial
					// changes stay in place. The other jobs keep running.
					done = true;
				}
				Prof.server("job" + j.getClass().getName().replaceAll(".*\\$", ""), js);
				// Charged from what is left of the slice, so a job that drives its slice below
				// zero is charged the whole overshoot. Total spending can end well past max.
				spent += 160 - b[0];
				if (!done) q.addLast(j);
				else doneN++;
			}
			// a pass that moved nothing must not spin this tick
			if (spent == before && doneN == 0) break;
		}
		Prof.server("wreck", t0);
		Prof.serverCount("#blocks", spent);
	}

	/** Queue a job on a fight level. Ignored outside the fight dimensions. */
	public static void add(ServerLevel l, Job j) {
		if (!KzReg.isKzLevel(l.dimension())) return;
		JOBS.computeIfAbsent(l.dimension(), k -> new ArrayDeque<>()).addLast(j);
	}

	/** Queue at the front, so the job runs before anything else queued. */
	public static void addFirst(ServerLevel l, Job j) {
		if (!KzReg.isKzLevel(l.dimension())) return;
		JOBS.computeIfAbsent(l.dimension(), k -> new ArrayDeque<>()).addFirst(j);
	}

	/** Drop every job queued for a level. */
	public static void clear(ServerLevel l) {
		ArrayDeque<Job> q = JOBS.get(l.dimension());
		if (q != null) q.clear();
	}

	/**
	 * Also true while a build job is waiting for its chunks.
	 */
	public static boolean busy(ServerLevel l) {
		ArrayDeque<Job> q = JOBS.get(l.dimension());
		return q != null && !q.isEmpty();
	}

	// ---- blocks ----------------------------------------------------------------

	/** Blocks no spell is ever allowed to touch. */
	static boolean hard(BlockState s) {
		return s.is(Blocks.BEDROCK) || s.is(Blocks.END_PORTAL_FRAME) || s.is(Blocks.BARRIER)
				|| s.is(Blocks.COMMAND_BLOCK) || s.is(Blocks.END_PORTAL)
				|| s.is(Blocks.STRUCTURE_BLOCK);
	}

	/** Set a block with flags that avoid avalanches and drops. Returns whether anything changed. */
	public static boolean set(ServerLevel l, BlockPos p, BlockState s) {
		// Unloaded or out-of-height positions are reported as unchanged.
		if (!l.isLoaded(p) || l.isOutsideBuildHeight(p)) return false;
		BlockState old = l.getBlockState(p);
		// Block states are shared instances, so identity detects an unchanged state. Hard blocks
		// are never replaced.
		if (old == s || hard(old)) return false;
		// empty containers first so their items do not spill
		if (old.hasBlockEntity() && l.getBlockEntity(p) instanceof Container c) c.clearContent();
		return l.setBlock(p, s, FLAGS);
	}

	/** What scorched ground turns into for a given style. */
	public static BlockState burnt(Style st, RandomSource r) {
		float f = r.nextFloat();
		// Thresholds are cumulative; for FIRE that is 35% blackstone, 20% basalt, 20% magma, 15%
		// netherrack and 10% coal. Being a switch expression, it needs a case for every Style.
		return switch (st) {
			case FIRE -> f < 0.35f ? Blocks.BLACKSTONE.defaultBlockState()
					: f < 0.55f ? Blocks.BASALT.defaultBlockState()
					: f < 0.75f ? Blocks.MAGMA_BLOCK.defaultBlockState()
					: f < 0.90f ? Blocks.NETHERRACK.defaultBlockState() : Blocks.COAL_BLOCK.defaultBlockState();
			case PLAIN -> f < 0.30f ? Blocks.COBBLESTONE.defaultBlockState()
					: f < 0.55f ? Blocks.GRAVEL.defaultBlockState()
					: f < 0.75f ? Blocks.COARSE_DIRT.defaultBlockState()
					: f < 0.90f ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
			case BLACK -> f < 0.40f ? Blocks.BLACKSTONE.defaultBlockState()
					: f < 0.60f ? Blocks.SOUL_SOIL.defaultBlockState()
					: f < 0.78f ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
					: f < 0.90f ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
			case ROYAL -> f < 0.35f ? Blocks.SMOOTH_BASALT.defaultBlockState()
					: f < 0.60f ? Blocks.CALCITE.defaultBlockState()
					: f < 0.80f ? Blocks.DEEPSLATE.defaultBlockState()
					: f < 0.93f ? Blocks.TUFF.defaultBlockState() : Blocks.AMETHYST_BLOCK.defaultBlockState();
			case MOON -> f < 0.30f ? Blocks.ANDESITE.defaultBlockState()
					: f < 0.55f ? Blocks.TUFF.defaultBlockState()
					: f < 0.75f ? Blocks.GRAVEL.defaultBlockState()
					: f < 0.90f ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : Blocks.CALCITE.defaultBlockState();
			case MOLTEN -> f < 0.35f ? Blocks.MAGMA_BLOCK.defaultBlockState()
					: f < 0.60f ? Blocks.BLACKSTONE.defaultBlockState()
					: f < 0.80f ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.BASALT.defaultBlockState();
			case VOID -> f < 0.45f ? Blocks.OBSIDIAN.defaultBlockState()
					: f < 0.70f ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
			case STORM -> f < 0.35f ? Blocks.TUFF.defaultBlockState()
					: f < 0.60f ? Blocks.SMOOTH_BASALT.defaultBlockState()
					: f < 0.85f ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.GLASS.defaultBlockState();
		};
	}

	/** Whether fire may be placed on top of this block. */
	static boolean burns(ServerLevel l, BlockPos below) {
		BlockState b = l.getBlockState(below);
		// Takes the support block's position. Magma, netherrack and soul blocks are excluded, and
		// the top face must be sturdy.
		return !b.is(Blocks.NETHERRACK) && !b.is(Blocks.MAGMA_BLOCK) && !b.is(Blocks.SOUL_SOIL)
				&& !b.is(Blocks.SOUL_SAND) && b.isFaceSturdy(l, below, Direction.UP);
	}

	/** The open flame left by a blast. */
	static BlockState fire(Style st) {
		return Blocks.FIRE.defaultBlockState();
	}

	/**
	 * Natural ground. Water, lava and bedrock count too, so column scans stop at them.
	 */
	static boolean ground(BlockState s) {
		return s.is(BlockTags.DIRT) || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.SAND)
				|| s.is(Blocks.GRAVEL) || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.CLAY)
				|| s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW) || s.is(BlockTags.ICE)
				|| s.is(Blocks.CALCITE) || s.is(Blocks.SANDSTONE) || s.is(Blocks.RED_SANDSTONE)
				|| s.is(Blocks.WATER) || s.is(Blocks.LAVA) || s.is(Blocks.BEDROCK)
				|| s.is(Blocks.MUD) || s.is(Blocks.DRIPSTONE_BLOCK) || s.is(Blocks.MAGMA_BLOCK)
				|| s.is(Blocks.BLACKSTONE) || s.is(Blocks.BASALT) || s.is(Blocks.NETHERRACK)
				|| s.is(Blocks.SOUL_SOIL) || s.is(Blocks.OBSIDIAN);
	}

	private static final Map<Integer, int[]> SPHERES = new HashMap<>();
	private static final Map<Integer, int[]> DISCS = new HashMap<>();

	/** Sphere offsets sorted near-to-far as [dx,dy,dz,d*100] quads, flattened. */
	static synchronized int[] ball(int r) {
		// Cached per radius and shared between callers, so the returned arrays must not be
		// modified.
		return SPHERES.computeIfAbsent(r, rr -> {
			List<int[]> l = new ArrayList<>();
			// The scan cube reaches r + 2, which caps the upward reach even where the scaled test
			// would allow more.
			int rs = rr + 2;
			for (int x = -rs; x <= rs; x++) for (int y = -rs; y <= rs; y++) for (int z = -rs; z <= rs; z++) {
				// A crater is shallower than it is wide: flatten vertically.
				double yy = y < 0 ? y / 0.5 : y * 0.85;
				// Below the centre y counts double, so the bowl is half as deep as it is wide: for
				// r 10 carving stops near y -5. Above the centre y counts 0.85.
				double d = Math.sqrt(x * x + yy * yy + z * z);
				// Keeps a 1.6-block shell past r, which callers treat as rim. Distance is
				// truncated: 2.236 is stored as 223.
				if (d <= rr + 1.6) l.add(new int[]{x, y, z, (int) (d * 100)});
			}
			// Near-to-far order makes jobs carve outward from the centre and lets callers stop at
			// the first offset past a distance.
			l.sort((a, b) -> Integer.compare(a[3], b[3]));
			int[] out = new int[l.size() * 4];
			for (int i = 0; i < l.size(); i++) System.arraycopy(l.get(i), 0, out, i * 4, 4);
			return out;
		});
	}

	/** A meteor crater: a flattened sphere carved out, the rim scorched. */
	public static void crater(ServerLevel l, BlockPos c, int r, Style st) {
		// Radii of zero or less are ignored. Larger ones are capped at 40, which also bounds the
		// cached sphere sizes.
		if (!KzReg.isKzLevel(l.dimension()) || r <= 0) return;
		r = Math.min(r, 40);
		final int[] off = ball(r);
		final int rr = r;
		// Sample the nearby ground for the debris effect.
		{
			List<BlockState> bits = new ArrayList<>();
			RandomSource rnd = l.getRandom();
			for (int i = 0; i < 12; i++) {
				BlockPos q = c.offset(rnd.nextInt(2 * r + 1) - r, rnd.nextInt(r + 1) - r / 2, rnd.nextInt(2 * r + 1) - r);
				if (!l.hasChunk(q.getX() >> 4, q.getZ() >> 4)) continue;
				BlockState s = l.getBlockState(q);
				if (!s.isAir() && !hard(s) && s.getFluidState().isEmpty()) bits.add(s);
			}
			if (!bits.isEmpty()) Fx.debris(l, Vec3.atCenterOf(c).add(0, 1.0, 0), 0.45f + r * 0.04f, 0.5f + r * 0.05f, bits, 70);
		}
		add(l, new Job() {
			int i = 0;
			final RandomSource rnd = l.getRandom();
			final List<BlockPos> lip = new ArrayList<>();

			public boolean step(ServerLevel lv, int[] b) {
				while (i < off.length && b[0] > 0) {
					int x = off[i], y = off[i + 1], z = off[i + 2];
					double d = off[i + 3] / 100.0;
					i += 4;
					BlockPos p = c.offset(x, y, z);
					if (!lv.hasChunk(p.getX() >> 4, p.getZ() >> 4)) continue;
					BlockState s = lv.getBlockState(p);
					// Air and protected blocks are skipped without spending budget, so an empty
					// sphere costs only time.
					if (s.isAir() || hard(s)) continue;
					b[0]--;
					// Inside r the block is carved, and MOLTEN leaves lava in one carved block in
					// five below 0.55 r. In the shell beyond r only blocks at y 1 or lower are
					// scorched.
					if (d <= rr) {
						set(lv, p, y < -rr * 0.55 && st == Style.MOLTEN && rnd.nextInt(5) == 0
								? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState());
					} else if (y <= 1) {
						set(lv, p, burnt(st, rnd));
						if (rnd.nextInt(14) == 0) lip.add(p.above());
					}
				}
				if (i >= off.length) {
					// Ignite the rim only once the carving is done.
					for (BlockPos p : lip) {
						// The spot must still be air and its support still burnable at this point,
						// since carving may have changed both.
						if (lv.hasChunk(p.getX() >> 4, p.getZ() >> 4)
								&& lv.getBlockState(p).isAir() && burns(lv, p.below())) set(lv, p, fire(st));
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * A trench along a segment: a groove deep at the axis, rising to ground level at
	 * {@code w}. The banks beyond it are scorched with styled blocks.
	 */
	public static void trench(ServerLevel l, Vec3 a, Vec3 b, float w, int depth, Style st, double speed) {
		if (!KzReg.isKzLevel(l.dimension())) return;
		Vec3 d = new Vec3(b.x - a.x, 0, b.z - a.z);
		final double len = d.length();
		if (len < 1) return;
		Vec3 f = d.scale(1 / len);
		Vec3 side = new Vec3(-f.z, 0, f.x);
		RandomSource rnd = l.getRandom();
		add(l, new Job() {
			double s = 0;
			int ticks = 0;

			public boolean step(ServerLevel lv, int[] bud) {
				// Counts step calls, not server ticks. Because onTick may step a job several times
				// per tick, a groove with a speed can advance more than speed blocks per server
				// tick.
				ticks++;
				// With a speed the groove advances over time; without one it is carved at once.
				double reach = speed <= 0 ? len : ticks * speed;
				// The budget is checked only between slices, so a slice always finishes and may
				// overshoot.
				while (s <= Math.min(len, reach) && bud[0] > 0) {
					Vec3 c = a.add(f.scale(s));
					// Columns run out to w + 1 on each side: those with |o| up to w are dug, the
					// rest are bank.
					for (double o = -w - 1; o <= w + 1; o += 1.0) {
						Vec3 q = c.add(side.scale(o));
						int qx = Mth.floor(q.x), qz = Mth.floor(q.z);
						if (!lv.hasChunk(qx >> 4, qz >> 4)) continue;
						int top = lv.getHeight(Heightmap.Types.MOTION_BLOCKING, qx, qz) - 1;
						double k = Math.abs(o) / w;
						// Depth falls off as a parabola across the groove, plus one. With depth 12
						// that gives 13 at the axis, 10 at k 0.5 and 1 at the edge.
						int dd = k <= 1 ? (int) Math.round(depth * (1 - k * k)) + 1 : 0;
						// Also clear what stands above the surface.
						int clear = 4 + (int) (depth * 0.6);
						// In bank columns (dd 0) only the block at top is scorched. Blocks above
						// it are charged but left standing.
						for (int y = top + clear; y >= top - dd; y--) {
							BlockPos p = new BlockPos(qx, y, qz);
							BlockState bs = lv.getBlockState(p);
							if (bs.isAir()) continue;
							bud[0]--;
							if (k <= 1) set(lv, p, Blocks.AIR.defaultBlockState());
							else if (y <= top) set(lv, p, burnt(st, rnd));
						}
						if (k <= 1) {
							// The block under a dug column is hardened: always magma for MOLTEN,
							// magma one time in six for FIRE, otherwise the style palette.
							BlockPos bot = new BlockPos(qx, top - dd - 1, qz);
							if (!lv.getBlockState(bot).isAir()) {
								set(lv, bot, st == Style.MOLTEN || (st == Style.FIRE && rnd.nextInt(6) == 0)
										? Blocks.MAGMA_BLOCK.defaultBlockState() : burnt(st, rnd));
								// Fire goes in one column in four, without the burns() check.
								if (rnd.nextInt(4) == 0) set(lv, bot.above(), fire(st));
							}
						}
					}
					s += 1.0;
				}
				// Slices run from s 0 in one-block steps, so the last one lies floor(len) blocks
				// along.
				return s > len;
			}
		});
	}

	/**
	 * Scorch a wedge around a facing direction. {@code R} is the wedge radius in
	 * blocks, {@code span} its angular half-width in radians, and it widens by
	 * {@code speed} blocks per tick so the flame sweeps out instead of appearing whole.
	 */
	public static void scorch(ServerLevel l, BlockPos c, int R, Vec3 dir, double span, Style st, double speed) {
		if (!KzReg.isKzLevel(l.dimension())) return;
		RandomSource rnd = l.getRandom();
		double fx = dir.x, fz = dir.z;
		double fl = Math.sqrt(fx * fx + fz * fz);
		// A zero horizontal direction stays (0,0). Every cosine is then 0, an angle of pi/2, so a
		// span below pi/2 lets only the centre column through.
		if (fl > 1e-6) { fx /= fl; fz /= fl; }
		final double dfx = fx, dfz = fz;
		int[] off = disc(Math.min(R, 160));
		add(l, new Job() {
			int i = 0;
			int ticks = 0;

			public boolean step(ServerLevel lv, int[] b) {
				// Counts step calls. With speed 0.5 the reach is 3 blocks after 6 calls, however
				// many server ticks that took.
				ticks++;
				double reach = Math.min(R, ticks * speed);
				while (i < off.length && b[0] > 0) {
					int dx = off[i], dz = off[i + 1];
					double d = off[i + 2] / 100.0;
					// Offsets are sorted near to far, so the first one beyond reach means all
					// later ones are beyond it too. i stays put until reach grows.
					if (d > reach) break;
					i += 3;
					// A span of nearly pi or more counts as a full circle. The centre column (d 0)
					// always passes, which also avoids dividing by zero.
					if (span < Math.PI - 0.01 && d > 0.5) {
						double cs = (dx * dfx + dz * dfz) / d;
						if (Math.acos(Mth.clamp(cs, -1, 1)) > span) continue;
					}
					int x = c.getX() + dx, z = c.getZ() + dz;
					if (!lv.isLoaded(new BlockPos(x, c.getY(), z))) continue;
					b[0] -= burnColumn(lv, x, z, st, rnd);
				}
				return i >= off.length;
			}
		});
	}

	/** A flat disc of offsets, sorted near-to-far, flattened [dx,dz,d*100]. */
	static synchronized int[] disc(int r) {
		return DISCS.computeIfAbsent(r, rr -> {
			List<int[]> l = new ArrayList<>();
			for (int x = -rr; x <= rr; x++) for (int z = -rr; z <= rr; z++) {
				double d = Math.sqrt(x * x + z * z);
				if (d <= rr) l.add(new int[]{x, z, (int) (d * 100)});
			}
			l.sort((a, b) -> Integer.compare(a[2], b[2]));
			int[] out = new int[l.size() * 3];
			for (int i = 0; i < l.size(); i++) System.arraycopy(l.get(i), 0, out, i * 3, 3);
			return out;
		});
	}

	/** Scorch one column to the ground, planting a styled block and maybe lit fire. */
	public static void burnAt(ServerLevel l, int x, int z, Style st) {
		if (!KzReg.isKzLevel(l.dimension()) || !l.isLoaded(new BlockPos(x, 64, z))) return;
		burnColumn(l, x, z, st, l.getRandom());
	}

	/**
	 * Returns its cost: 2 plus one per cleared block, or 1 plus cleared blocks over water.
	 */
	static int burnColumn(ServerLevel l, int x, int z, Style st, RandomSource rnd) {
		int top = l.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
		int n = 1;
		int y = top;
		// Stops after 40 blocks or at the level minimum. y is then the first ground block, or
		// wherever the scan stopped.
		for (int k = 0; k < 40 && y > l.getMinY(); k++, y--) {
			BlockPos p = new BlockPos(x, y, z);
			BlockState s = l.getBlockState(p);
			if (s.isAir()) continue;
			if (ground(s)) break;
			set(l, p, Blocks.AIR.defaultBlockState());
			n++;
		}
		BlockPos g = new BlockPos(x, y, z);
		BlockState gs = l.getBlockState(g);
		// Water surfaces are left alone.
		if (gs.is(Blocks.WATER)) return n;
		// Sand becomes glass one time in three. Dirt, snow blocks and the remaining sand are
		// always charred, other ground one time in three.
		if (gs.is(BlockTags.SAND) && rnd.nextInt(3) == 0) {
			set(l, g, Blocks.GLASS.defaultBlockState());
		} else if (gs.is(BlockTags.DIRT) || gs.is(Blocks.SNOW_BLOCK) || gs.is(BlockTags.SAND) || rnd.nextInt(3) == 0) {
			// ~33% take the style's palette; the rest char to one flat look.
			set(l, g, rnd.nextInt(3) == 0 ? burnt(st, rnd)
					: st == Style.BLACK ? Blocks.SOUL_SOIL.defaultBlockState()
					: rnd.nextBoolean() ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState());
		}
		// One column in 60 gets fire, and only where burns() allows it.
		if (rnd.nextInt(60) == 0 && burns(l, g)) set(l, g.above(), fire(st));
		return n + 1;
	}

	// ---- whole-arena staging -----------------------------------------------------

	/**
	 * Level the Echo ground within {@code R} of {@code c} to the arena floor, blending
	 * into the natural terrain at the edge, then clear trees, snow and vines from the
	 * ring out to R + 14. Queued at the front as one job.
	 */
	public static void stage(ServerLevel l, BlockPos c, int R, Style st) {
		if (l.dimension() != KzReg.ECHO) return;
		RandomSource rnd = l.getRandom();
		int y0 = c.getY();
		int[] off = disc(R);
		int[] ring = disc(R + 14);

		Job j = new Job() {
			int i = 0;
			int k = 0;
			boolean placed;

			public boolean step(ServerLevel lv, int[] b) {
				while (i < off.length && b[0] > 0) {
					int x = c.getX() + off[i], z = c.getZ() + off[i + 1];
					double d = off[i + 2] / 100.0;
					i += 3;
					if (!lv.isLoaded(new BlockPos(x, y0, z))) continue;
					// The shelf rises from the natural ground at the edge and settles on the
					// arena floor towards the centre.
					double edge = Mth.clamp((R - d) / 5.0, 0, 1);
					int surf = lv.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
					int top = naturalTop(lv, x, z);
					int want = (int) Math.round(Mth.lerp(edge, top, y0 - 1));
					b[0]--;
					// clear down to the planned height, at most 48 blocks
					for (int y = surf; y > want && surf - y < 48; y--) {
						// set returns false for unchanged or protected blocks, so only real
						// changes are charged.
						if (set(lv, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState())) b[0]--;
					}
					// Fills upward, starting at most 40 blocks below want: the top layer is
					// styled, two layers of coarse dirt, stone below them.
					if (top < want) for (int y = Math.max(top + 1, want - 40); y <= want; y++) {
						set(lv, new BlockPos(x, y, z),
								y == want ? burnt(st, rnd)
										: y > want - 3 ? Blocks.COARSE_DIRT.defaultBlockState()
										: Blocks.STONE.defaultBlockState());
						b[0]--;
					}
				}
				if (i < off.length) return false;
				// Once the ground is in place, lift players stuck inside blocks onto the surface.
				if (!placed) {
					// Keeps the lift to a single run while later calls go on with the ring.
					placed = true;
					for (ServerPlayer p : lv.players()) {
						// Only players within R + 3 of the centre who overlap blocks are moved,
						// straight up to the heightmap surface.
						if (p.distanceToSqr(Vec3.atCenterOf(c)) > (R + 3) * (R + 3)) continue;
						if (lv.noCollision(p)) continue;
						int g = lv.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getBlockX(), p.getBlockZ());
						p.teleportTo(p.getX(), g + 0.05, p.getZ());
					}
				}
				// Clear trees, snow and vines from the outer ring.
				while (k < ring.length && b[0] > 0) {
					double d = ring[k + 2] / 100.0;
					int x = c.getX() + ring[k], z = c.getZ() + ring[k + 1];
					k += 3;
					// The ring starts 5 blocks inside R, overlapping the blended edge, and runs
					// out to R + 14.
					if (d <= R - 5 || !lv.isLoaded(new BlockPos(x, y0, z))) continue;
					b[0]--;
					int surf = lv.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
					int top = naturalTop(lv, x, z);
					for (int y = surf; y > top; y--) {
						BlockPos q = new BlockPos(x, y, z);
						BlockState bs = lv.getBlockState(q);
						if (bs.is(BlockTags.LEAVES) || bs.is(BlockTags.LOGS) || bs.is(Blocks.SNOW) || bs.is(Blocks.VINE)) {
							set(lv, q, Blocks.AIR.defaultBlockState());
							b[0]--;
						}
					}
				}
				return k >= ring.length;
			}
		};
		// Staging goes to the front of the queue.
		JOBS.computeIfAbsent(l.dimension(), kk -> new ArrayDeque<>()).addFirst(j);
	}

	/** Cut every tree out of a disc on Echo. */
	public static void clearTrees(ServerLevel l, BlockPos c, int R) {
		if (l.dimension() != KzReg.ECHO) return;
		int[] ring = disc(R);
		addFirst(l, new Job() {
			int k = 0;

			public boolean step(ServerLevel lv, int[] b) {
				while (k < ring.length && b[0] > 0) {
					int x = c.getX() + ring[k], z = c.getZ() + ring[k + 1];
					k += 3;
					// Columns in absent chunks are skipped at no cost and not retried.
					if (!lv.hasChunk(x >> 4, z >> 4)) continue;
					b[0]--;
					int surf = lv.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
					int top = naturalTop(lv, x, z);
					for (int y = surf; y > top; y--) {
						BlockPos q = new BlockPos(x, y, z);
						BlockState bs = lv.getBlockState(q);
						if (bs.is(BlockTags.LEAVES) || bs.is(BlockTags.LOGS) || bs.is(Blocks.SNOW) || bs.is(Blocks.VINE)) {
							set(lv, q, Blocks.AIR.defaultBlockState());
							b[0]--;
						}
					}
				}
				return k >= ring.length;
			}
		});
	}

	/**
	 * The real surface at a column, reading through trees and other non-ground
	 * blocks: scans down at most 48 blocks to the first ground block, falling back
	 * to the heightmap surface.
	 */
	public static int naturalTop(ServerLevel l, int x, int z) {
		int surf = l.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
		// Returns the ground block itself. After 48 blocks or at the level minimum it falls back
		// to the highest non-air block.
		for (int y = surf; y > surf - 48 && y > l.getMinY(); y--) {
			if (ground(l.getBlockState(new BlockPos(x, y, z)))) return y;
		}
		return surf;
	}

	/**
	 * How the ground reads around a point: the median height just above the natural
	 * surface, sampled at 24 points on two rings (radius r and 0.55 r).
	 */
	public static int usualGround(ServerLevel l, int x, int z, int r) {
		int[] h = new int[24];
		for (int i = 0; i < h.length; i++) {
			double a = i * Math.PI * 2 / h.length;
			// Even indices sample at radius r and odd ones at 0.55 r, 15 degrees apart.
			double rr = (i % 2 == 0) ? r : r * 0.55;
			h[i] = naturalTop(l, x + (int) Math.round(Math.cos(a) * rr), z + (int) Math.round(Math.sin(a) * rr)) + 1;
		}
		Arrays.sort(h);
		// Mean of the two middle values, truncated: 64 and 65 give 64.
		return (h[h.length / 2 - 1] + h[h.length / 2]) / 2;
	}

	/**
	 * A jagged fissure: a chain of narrow 6-block trenches, each turning a little
	 * at random from the last.
	 */
	public static void fissure(ServerLevel l, Vec3 start, Vec3 dir, int len, Style st) {
		RandomSource rnd = l.getRandom();
		Vec3 f = new Vec3(dir.x, 0, dir.z).normalize();
		Vec3 p = start;
		double ang = Math.atan2(f.z, f.x);
		// Segments are 6 blocks long, rounded up: len 20 gives 4 segments covering 24 blocks.
		for (int seg = 0; seg < len; seg += 6) {
			// Each segment turns by up to 0.35 radians either way from the last.
			ang += (rnd.nextDouble() - 0.5) * 0.7;
			Vec3 q = p.add(Math.cos(ang) * 6, 0, Math.sin(ang) * 6);
			// Speed 0 carves each segment whole. Each segment is queued as its own job at the
			// back.
			trench(l, p, q, 1.3f, 12 + rnd.nextInt(6), st, 0);
			p = q;
		}
	}

	// ---- capture / replay --------------------------------------------------------

	/**
	 * Snapshot the solid blocks around a point into relative entries ([dx,dy,dz,stateId])
	 * and queue their removal.
	 */
	public static List<long[]> capture(ServerLevel l, BlockPos c, int r) {
		List<long[]> out = new ArrayList<>();
		if (!KzReg.isKzLevel(l.dimension())) return out;
		int[] off = ball(r);
		for (int i = 0; i < off.length; i += 4) {
			// Keeps only d up to r, leaving out the rim shell that ball() adds.
			if (off[i + 3] / 100.0 > r) continue;
			BlockPos p = c.offset(off[i], off[i + 1], off[i + 2]);
			if (!l.hasChunk(p.getX() >> 4, p.getZ() >> 4)) continue;
			BlockState s = l.getBlockState(p);
			// Air, protected blocks, anything holding a fluid (waterlogged blocks included) and
			// fire are not captured.
			if (s.isAir() || hard(s) || !s.getFluidState().isEmpty()) continue;
			if (s.is(BlockTags.FIRE)) continue;
			out.add(new long[]{off[i], off[i + 1], off[i + 2], Block.getId(s)});
		}
		List<BlockPos> gone = new ArrayList<>(out.size());
		for (long[] q : out) gone.add(c.offset((int) q[0], (int) q[1], (int) q[2]));
		// The snapshot is taken now. Removal goes to the front of the queue and runs over later
		// ticks.
		addFirst(l, new Job() {
			int i = 0;

			public boolean step(ServerLevel lv, int[] bud) {
				while (i < gone.size() && bud[0] > 0) {
					BlockPos p = gone.get(i++);
					if (lv.hasChunk(p.getX() >> 4, p.getZ() >> 4)) set(lv, p, Blocks.AIR.defaultBlockState());
					// Budget is charged even for positions whose chunk is gone.
					bud[0]--;
				}
				return i >= gone.size();
			}
		});
		return out;
	}

	/** Place queued [pos, state] pairs around a centre, keeping its chunks loaded. */
	public static void build(ServerLevel l, BlockPos c, int chunkRadius, Iterator<Object[]> it) {
		// Hold a ticket around the centre so the chunks load while the blocks are placed.
		ChunkPos cp = ChunkPos.containing(c);
		l.getChunkSource().addTicketWithRadius(KzReg.BUILD_TICKET.get(), cp, chunkRadius);
		add(l, new Job() {
			// Held across calls, so an element that is waiting for its chunk is not lost.
			Object[] next;

			public boolean step(ServerLevel lv, int[] b) {
				while (b[0] > 0) {
					if (next == null) {
						if (!it.hasNext()) return true;
						next = it.next();
					}
					// Waiting for a chunk spends nothing, which lets onTick's no-progress check
					// end the tick.
					BlockPos p = (BlockPos) next[0];
					// Never place into a chunk that is not loaded: wait a tick instead,
					// the ticket above brings it in.
					if (lv.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) == null) return false;
					// Placed with setBlock directly, so the loaded, height, hard-block and
					// container checks of set do not apply here.
					lv.setBlock(p, (BlockState) next[1], FLAGS);
					next = null;
					b[0]--;
				}
				return false;
			}
		});
	}

	// ---- types -------------------------------------------------------------------

	/** Block palette used for scorched ground. */
	public enum Style { FIRE, PLAIN, BLACK, ROYAL, MOON, MOLTEN, VOID, STORM }

	/**
	 * A unit of destruction work. {@code step} consumes part of the given budget and
	 * returns true once finished. Keeping the work item-by-item is what makes the
	 * engine preemptible: the loop can stop the instant the budget runs out.
	 */
	public interface Job {
		/**
		 * The budget is a one-element array so step can count down in place. It may go below zero,
		 * and anything left over is not carried to the next job.
		 */
		boolean step(ServerLevel l, int[] budget);
	}
}
