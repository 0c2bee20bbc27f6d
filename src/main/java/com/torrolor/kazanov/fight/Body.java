package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The fight's body language: a self-contained library of movement "moves" —
 * leap, dodge-roll, taunt and the strike chain poses.
 *
 * <p>Ask {@link #maybeLeap}/{@link #dodge}, react to {@link #afterMove}, and let
 * {@link #busy} drive the in-flight sequence each tick. All per-fight movement
 * state (cooldowns, in-flight timers) lives in one {@link Body.State} block on the entity.
 */
public final class Body {

	private Body() {}

	/** Movement-sequence state. Each timer is {@code -1} while idle. */
	public static final class State {
		/**
		 * Cooldowns count down once per busy() call. A fresh fight therefore waits 80 such ticks
		 * before its first leap and 200 before a taunt can queue.
		 */
		int leapT = -1, leapAir, leapCd = 80;
		Vec3 leapFrom = Vec3.ZERO, leapTo = Vec3.ZERO;
		double leapH;
		int dodgeT = -1, dodgeLen, dodgeKind;
		Vec3 dodgeFrom = Vec3.ZERO, dodgeTo = Vec3.ZERO;
		double dodgeH;
		int tauntT = -1, tauntCd = 200;
		boolean tauntDue;
		/** Strike cycle position (0-3). */
		int strikeIdx;
		/**
		 * Game-time stamps for each timeline, so a stalled tick can't leave a
		 * sequence wedged. {@code expire} clears any timeline whose game time
		 * has run past its designed duration.
		 */
		long leapAt, dodgeAt;
	}

	/** Force-clears a move once game time has run well past its designed duration. */
	private static void expire(KazanovEntity boss, State s) {
		long now = boss.level().getGameTime();
		// A roll (dodgeLen 9) is cleared once more than 19 ticks have passed since it started. A
		// backflip (15) is cleared after more than 25.
		if (s.dodgeT >= 0 && now - s.dodgeAt > s.dodgeLen + 10) {
			s.dodgeT = -1; if (boss.actId() != 0) boss.act(0, 0); }
		// A full leap is 5 wind-up frames, leapAir flight frames and 9 landing frames, plus 10
		// ticks of slack. With leapAir 20 that is 44 ticks. A stuck leap is finished at its
		// landing point rather than left mid-air.
		if (s.leapT >= 0 && now - s.leapAt > 5 + s.leapAir + 9 + 10) {
			s.leapT = -1; boss.place(s.leapTo); if (boss.actId() != 0) boss.act(0, 0); }
	}

	/** True unless he is hovering. */
	public static boolean grounded(KazanovEntity boss) { return !boss.hovering(); }

	/**
	 * Advance any in-flight move. Returns {@code true} while one of them owns
	 * the body (and clears it on the move's final frame), so the brain leaves the
	 * pose alone. The taunt keeps him facing the target.
	 */
	public static boolean busy(KazanovEntity boss, LivingEntity target) {
		State s = boss.bodyState; expire(boss, s);
		if (s.leapCd > 0) s.leapCd--;
		if (s.tauntCd > 0) s.tauntCd--;
		// Dodge is checked before leap and taunt, so only one move advances per tick.
		if (s.dodgeT >= 0) { dodgeTick(boss, target, s); return true; }
		if (s.leapT >= 0) { leapTick(boss, target, s); return true; }
		if (s.tauntT >= 0) {
			// The taunt ends when its timer runs out or when the target comes within 4 blocks plus
			// his width.
			if (--s.tauntT < 0 || boss.distanceTo(target) < 4f + boss.getBbWidth()) {
				s.tauntT = -1; boss.act(0, 0); return false; }
			boss.face(target.getEyePosition()); boss.setDeltaMovement(Vec3.ZERO); return true;
		}
		// A pending taunt waits out an in-flight attack swing (so it never clips one),
		// then fires only when the target still stands well clear.
		if (s.tauntDue && (boss.actId() != 6 || boss.actTime(0) >= 10)) {
			s.tauntDue = false;
			if (boss.distanceTo(target) > 6f + boss.getBbWidth()) {
				// A taunt holds for 44 ticks, and the next one can't queue for 260 to 459 ticks.
				s.tauntT = 44; s.tauntCd = 260 + boss.getRandom().nextInt(200);
				boss.act(7, boss.getRandom().nextInt(6));
				boss.face(target.getEyePosition()); return true;
			}
		}
		return false;
	}

	/** Abort whatever move is in flight and return the body to idle. */
	public static void cancel(KazanovEntity boss) {
		State s = boss.bodyState;
		boolean was = s.leapT >= 0 || s.dodgeT >= 0 || s.tauntT >= 0;
		s.tauntT = -1; s.dodgeT = -1; s.leapT = -1; s.tauntDue = false;
		// The idle pose is re-sent only when a move was running or the pose isn't already idle.
		if (was || boss.actId() != 0) boss.act(0, 0);
	}

	/** Called once a move finishes: maybe queue a taunt. */
	public static void afterMove(KazanovEntity boss) {
		State s = boss.bodyState;
		if (s.tauntCd > 0) return;
		// The chance grows by one point per phase, for example 23% in phase 5.
		if (boss.getRandom().nextFloat() < 0.18f + 0.01f * boss.phase()) s.tauntDue = true;
	}

	// ────────────────────────── Tactical leap ──────────────────────────

	/**
	 * Occasionally leap across a long gap or up toward a higher target.
	 * Returns {@code true} if started.
	 */
	public static boolean maybeLeap(KazanovEntity boss, LivingEntity target, double dist) {
		State s = boss.bodyState;
		// Leap checks run only on every fifth tick, so the 30% and 60% rolls below apply per five
		// ticks, not per tick.
		if (!grounded(boss) || s.leapCd > 0 || boss.tickCount % 5 != 0) return false;
		double heightUp = target.getY() - boss.getY();
		boolean gap = dist > 15 + boss.getBbWidth() && boss.getRandom().nextFloat() < 0.30f;
		boolean ledge = heightUp > 3.5 && boss.getRandom().nextFloat() < 0.60f;
		if (!gap && !ledge) return false;
		Vec3 d = target.position().subtract(boss.position()).multiply(1, 0, 1);
		// A target straight above or below gives no horizontal direction, so bail out rather than
		// divide by zero.
		double l = d.length(); if (l < 0.001) return false;
		double stand = 2.5 + boss.getBbWidth();                       // land just shy of melee
		// Travel is cut short by stand. For example, l 20 and width 2 give stand 4.5 and a
		// 15.5-block leap. If the target is already within stand, he leaps in place.
		Vec3 to = boss.position().add(d.scale(Math.max(0, l - stand) / l));
		to = new Vec3(to.x, boss.groundY(to.x, to.z), to.z);
		// Flight frames scale with distance and are clamped to 12..26. l 20 rounds to 11 and is
		// raised to 12, while l 40 gives 22.
		int air = Math.max(12, Math.min(26, (int) Math.round(l * 0.55)));
		// The arc height is 2.5 or 18% of the distance, whichever is larger, plus any climb to the
		// landing spot.
		double hop = Math.max(2.5, l * 0.18) + Math.max(0, to.y - boss.getY());
		leap(boss, to, air, hop);
		return true;
	}

	public static void leap(KazanovEntity boss, Vec3 to, int air, double h) {
		State s = boss.bodyState;
		s.leapT = 0; s.leapAir = air; s.leapFrom = boss.position(); s.leapTo = to; s.leapH = h;
		// The cooldown is 70 to 139 ticks, four ticks shorter per phase.
		s.leapCd = 70 + boss.getRandom().nextInt(70) - boss.phase() * 4;
		s.leapAt = boss.level().getGameTime();
		boss.act(1, air); boss.setDeltaMovement(Vec3.ZERO);
	}

	private static void leapTick(KazanovEntity boss, LivingEntity target, State s) {
		// t is this frame's index; the counter already points at the next one.
		int t = s.leapT++;
		ServerLevel sl = (ServerLevel) boss.level(); int glint = boss.phaseColor();
		final int WIND = 5, LAND = 9;
		if (t < WIND) { boss.face(target.getEyePosition()); boss.setDeltaMovement(Vec3.ZERO);
			if (t == WIND - 1) { boss.sound(SoundEvents.RAVAGER_STEP, boss.position(), 2f, 0.6f); dust(boss, sl, boss.position(), 18); }
			return; }
		int ft = t - WIND;
		if (ft < s.leapAir) {
			// Using ft + 1 makes the last flight frame land exactly on leapTo (u = 1).
			double u = (ft + 1.0) / s.leapAir;
			// 4h·u(1-u) is 0 at both ends and peaks at h when u is 0.5.
			Vec3 p = s.leapFrom.lerp(s.leapTo, u).add(0, 4 * s.leapH * u * (1 - u), 0);
			boss.place(p); boss.face(target.getEyePosition());
			if (ft % 2 == 0) Fx.sparks(sl, p.add(0, boss.getBbHeight() * 0.4, 0), 4, 0.15f, glint, 8);
			if (ft == s.leapAir - 1) {
				Vec3 g = s.leapTo;
				Fx.ring(sl, g.add(0, 0.15, 0), 3.0f + boss.scale() * 1.2f, 0.6f, glint, 10);
				Fx.shake(sl, g, 0.45f + 0.04f * boss.phase(), 34.0f, 8);
				Fx.burst(sl, g.add(0, 0.4, 0), 0.5f, 12f, glint, 8);
				dust(boss, sl, g, 60);
				boss.sound("impact", g, 2.2f, 0.6f + boss.getRandom().nextFloat() * 0.15f);
				boss.sound(SoundEvents.GENERIC_EXPLODE.value(), g, 0.9f, 0.7f);
				boss.blast(g.add(0, 0.5, 0), 2.0 + boss.scale(), 0.35f, 0.9, 0.35);
			}
			return;
		}
		boss.setDeltaMovement(Vec3.ZERO); boss.face(target.getEyePosition());
		// The last frame is ft = leapAir + 8, which gives LAND frames of standing still after
		// touchdown.
		if (ft >= s.leapAir + LAND - 1) { s.leapT = -1; boss.act(0, 0); }
	}

	/**
	 * A burst of the block under a point plus a little smoke, so the impact
	 * reads on the ground itself. Nothing is shown over air.
	 */
	static void dust(KazanovEntity boss, ServerLevel sl, Vec3 at, int count) {
		// Looking half a block down picks the block he stands on rather than the air at his feet.
		BlockPos bp = BlockPos.containing(at.x, at.y - 0.5, at.z);
		BlockState st = sl.getBlockState(bp);
		if (st.isAir()) return;
		double spread = 1.0 + boss.scale() * 0.6;
		sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, st),
			at.x, at.y + 0.2, at.z, count, spread, 0.2, spread, 0.25);
		// There is one smoke puff per six block particles, so counts under 6 give none.
		sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, at.x, at.y + 0.3, at.z, count / 6, spread, 0.1, spread, 0.02);
	}

	// ────────────────────────── Dodge-roll ──────────────────────────

	/**
	 * Dodge away from {@code who}: usually a quick roll to the flank, sometimes a
	 * backflip. Returns whether a dodge fired (also true if already rolling), and
	 * false while a leap is in flight.
	 */
	public static boolean dodge(KazanovEntity boss, LivingEntity who) {
		State s = boss.bodyState;
		// A dodge never interrupts a leap. A dodge already under way counts as success.
		if (s.leapT >= 0 || s.dodgeT >= 0) return s.dodgeT >= 0;
		Vec3 toPlayer = boss.position().subtract(who.position()).multiply(1, 0, 1);
		// When the two overlap exactly, he backs away from his own facing instead.
		Vec3 away = toPlayer.lengthSqr() < 1e-4 ? boss.fwd().scale(-1) : toPlayer.normalize();
		Vec3 side = new Vec3(-away.z, 0, away.x);            // horizontal perpendicular
		boolean flip = boss.getRandom().nextFloat() < 0.40f; // backflip, otherwise a side roll
		int kind; Vec3 dest;
		if (flip) {
			kind = 4; dest = boss.position().add(away.scale(4.0 + boss.scale() * 1.2));
			s.dodgeLen = 15; s.dodgeH = grounded(boss) ? 1.6 + boss.scale() * 0.9 : 1.0;   // airborne: a shorter hop
		} else {
			boolean left = boss.getRandom().nextBoolean();
			kind = left ? 2 : 3;
			dest = boss.position().add((left ? side : side.scale(-1)).scale(3.5 + boss.scale() * 0.9))
				.add(away.scale(0.8));                        // sidestep with a slight step back
			s.dodgeLen = 9; s.dodgeH = 0;
		}
		// Off the ground he keeps his current height rather than dropping to the floor.
		double yT = grounded(boss) ? boss.groundY(dest.x, dest.z) : boss.getY();
		dest = new Vec3(dest.x, yT, dest.z);
		s.dodgeT = 0; s.dodgeAt = boss.level().getGameTime(); s.dodgeKind = kind; s.dodgeFrom = boss.position(); s.dodgeTo = dest;
		boss.act(kind, 0); boss.face(who.getEyePosition());
		ServerLevel sl = (ServerLevel) boss.level();
		boss.sound("whoosh", boss.position(), 1.4f, 1.1f + boss.getRandom().nextFloat() * 0.3f);
		Fx.ghost(sl, boss.position(), boss.getYRot(), boss.scale(), boss.phaseColor(), 10, boss.getId());
		return true;
	}

	/** Whether he is mid-roll. */
	public static boolean dodging(KazanovEntity boss) {
		State s = boss.bodyState;
		// This allows two ticks of grace past the designed length. After that, a wedged timer no
		// longer counts as rolling.
		return s.dodgeT >= 0 && boss.level().getGameTime() - s.dodgeAt <= s.dodgeLen + 2;
	}

	private static void dodgeTick(KazanovEntity boss, LivingEntity target, State s) {
		int t = s.dodgeT++; boss.face(target.getEyePosition());
		// Movement runs from tick DT to LT after a short stall (longer for the flip);
		// until then he holds still.
		float DT = 1, LT = 7;
		if (s.dodgeKind == 4) { DT = 3; LT = 12; }
		float DUR = LT - DT;
		// For a roll, p climbs from 0 at t 0 to 1 at t 6 and holds until t 8. For a flip, he holds
		// still for t 0 and 1, then p runs from 0 at t 2 to 1 at t 11 and holds until t 14.
		float p = Mth.clamp((t + 1 - DT) / DUR, 0f, 1f);
		// The ease-out has already covered 75% of the distance at p 0.5.
		double u = s.dodgeKind == 4 ? p : 1 - (1 - p) * (1 - p);   // roll eases out, flip is linear
		// The hop uses p, not u, so the arc stays symmetric while the roll eases.
		Vec3 at = s.dodgeFrom.lerp(s.dodgeTo, u).add(0, 4 * s.dodgeH * p * (1 - p), 0);
		if (t + 1 >= DT) boss.place(at);
		else boss.setDeltaMovement(Vec3.ZERO);
		if (s.dodgeKind != 4 && t == 1)
			dust(boss, (ServerLevel) boss.level(), boss.position(), 14);                     // kick dust off the dash
		// t 12 is the first frame after the flip has reached its destination.
		if (s.dodgeKind == 4 && t == 12)
			dust(boss, (ServerLevel) boss.level(), boss.position(), 20);                     // dust on the backflip landing
		if (t + 1 >= s.dodgeLen) { s.dodgeT = -1; boss.act(0, 0); }
	}

	// ────────────────────────── Strike chain ──────────────────────────

	/** Start the wind-up pose for a strike chain, lasting {@code windTicks}. */
	public static void wind(KazanovEntity boss, int windTicks) {
		boss.bodyState.strikeIdx = 0;   // each chain starts from the first strike pose
		boss.act(5, windTicks);
	}

	/**
	 * @param last  true on the final strike of a chain
	 * @param span  ticks for this strike (at least 3; the last strike uses 12)
	 */
	public static void strike(KazanovEntity boss, boolean last, int span) {
		State s = boss.bodyState;
		// On the last strike of a chain, occasionally queue a taunt.
		if (last && s.tauntCd <= 0 && boss.getRandom().nextFloat() < 0.22f) s.tauntDue = true;
		int idx = s.strikeIdx++ % 4;   // cycles through four strike poses
		// The value is packed with the pose index (0-3) in the low bits, the last flag at bit 4
		// and the span from bit 8, never below 3. For example, pose 2, not last, span 6 gives 2 |
		// 6 << 8 = 1538.
		boss.act(6, idx | (last ? 1 << 4 : 0) | Math.max(3, last ? 12 : span) << 8);
	}
}
