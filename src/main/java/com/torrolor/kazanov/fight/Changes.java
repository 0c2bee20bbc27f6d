package com.torrolor.kazanov.fight;

import com.torrolor.kazanov.entity.KazanovEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Phase-change event scenes — each boss phase's signature effects, played out
 * over a lead-in and peaking at the moment the phase begins. Everything is
 * particles, shakes and sounds.
 */
public final class Changes {
	private Changes() {}

	/**
	 * Render phase {@code p}'s beat on the server at cue time {@code t}
	 * ({@code t < 0} is the lead-in, {@code 0} the moment of the change).
	 */
	public static void server(KazanovEntity k, ServerLevel sl, int p, int t) {
		RandomSource rng = k.getRandom();
		int col = Phase.COLOR[Phase.idx(p)];
		float sc = Phase.SCALE[Phase.idx(p)];
		Vec3 feet = k.position();
		Vec3 cen = feet.add(0, k.getBbHeight() * 0.60, 0);
		// t -60 gives 0, -30 gives 0.5, and 0 or later gives 1. A lead-in starting before -60
		// stays at 0 until -60.
		float u = Mth.clamp((t + 60) / 60f, 0f, 1f);   // 0 = lead-in opens …1 = the change
		switch (p) {
			case 2 -> {   // cracks run toward him through the ground
				// Java's remainder of a negative multiple is 0, so these checks fire every fifth
				// lead-in tick. Each crack starts 10 to 18 blocks out at a random angle.
				if (t < 0 && t % 5 == 0) {
					double ang = rng.nextDouble() * Math.PI * 2, rad = 10 + rng.nextDouble() * 8;
					Vec3 a = feet.add(Math.cos(ang) * rad, 0.1, Math.sin(ang) * rad);
					Fx.crack(sl, a, feet.add(0, 0.1, 0), 0.5f + u * 0.6f, 0xFF7A20, 60);
					Changes.rubble(k, sl, a, 0.5f, 30);
				}
				if (t < 0 && t % 8 == 0) k.sound("quake", feet, 3f, 0.6f + u * 0.3f);
				if (t == 0) {
					Fx.ring(sl, feet.add(0, 0.3, 0), 30f, 4f, 0x8A7A6A, 30);
					Fx.shake(sl, feet, 3.0f, 200f, 30);
					Changes.rubble(k, sl, feet.add(0, 0.5, 0), 1.6f, 60);
					k.sound("impact", feet, 6f, 0.6f);
				}
			}
			case 3 -> {   // fiery swirl and sparks, then a pillar
				// Multiples of 12 take the brighter colour, and the other multiples of 6 take the
				// deeper one.
				if (t < 0 && t % 6 == 0) Fx.swirl(sl, feet.add(0, 0.2, 0), 3f + u * 4f, 1f + u * 2f, t % 12 == 0 ? 0xFFB040 : 0xFF4010, 24);
				if (t < 0 && t % 4 == 0) Fx.sparks(sl, cen, 10, 0.5f + u * 0.5f, 0xFF8020, 30);
				if (t < 0 && t % 10 == 0) k.sound("forge", cen, 3f, 0.6f + u * 0.4f);
				if (t == 0) {
					Fx.pillar(sl, feet, 4f * sc, 120f, 0xFF5010, 50);
					Fx.smoke(sl, feet, 10f, 30f, 0x201008, 80);
					k.sound("boom_big", cen, 6f, 0.7f);
				}
			}
			case 4 -> {   // lightning strikes in from the sky
				// Strikes quicken: every 8 ticks before -30, every 5 until -12, and every 3 in the
				// final twelve.
				int every = t < -30 ? 8 : t < -12 ? 5 : 3;
				if (t < 0 && t % every == 0) {
					Vec3 from = feet.add((rng.nextDouble() - 0.5) * 30, 60 + rng.nextDouble() * 20, (rng.nextDouble() - 0.5) * 30);
					Fx.bolt(sl, from, cen.add((rng.nextDouble() - 0.5) * 2, (rng.nextDouble() - 0.5) * 3, (rng.nextDouble() - 0.5) * 2), 0.6f,
						t % 2 == 0 ? 0xBFF4FF : col, 8);
					k.sound("thunder", cen, 3f, 0.9f + rng.nextFloat() * 0.3f);
				}
				if (t == 0) {
					Fx.bolt(sl, feet.add(0, 160, 0), feet, 3.0f, 0xFFFFFF, 14);
					Fx.skyFlash(sl, feet, 300f, 14);
					Fx.flash(sl, cen, 0.6f, 240f, 0xDFF8FF, 10);
					k.sound("sky_crack", cen, 7f, 0.8f);
				}
				// This fires at t 4, 8, 12 and 16, giving four bolts that each end 14 blocks out.
				if (t > 0 && t < 20 && t % 4 == 0) {   // bolts lashing out just after the change
					double ang = rng.nextDouble() * Math.PI * 2;
					Fx.bolt(sl, cen, cen.add(Math.cos(ang) * 14, -2 + rng.nextDouble() * 6, Math.sin(ang) * 14), 0.5f, 0xBFF4FF, 8);
				}
			}
			case 5 -> {   // closing dark smoke
				// The radius closes from 10 plus 2.5·sc down to 2.5·sc as u reaches 1.
				if (t < 0 && t % 4 == 0) Fx.smoke(sl, feet, 10f * (1 - u) + 2.5f * sc, k.getBbHeight() * 1.3f, 0x000000, 20);
				if (t < 0 && t % 9 == 0) Fx.swirl(sl, feet.add(0, 0.2, 0), 8f - u * 5f, -2f, 0x300000, 20);
				if (t < 0 && t % 12 == 0) k.sound("drone", cen, 3f, 0.5f);
				if (t == 0) {
					Fx.sphere(sl, cen, 9f * sc, 0xFF2010, 20);
					Fx.ring(sl, feet.add(0, 0.3, 0), 40f, 5f, 0x000000, 34);
					Fx.sparks(sl, cen, 80, 1.2f, 0xFF3010, 40);
					k.sound("roar_big", cen, 7f, 0.55f);
				}
			}
			case 6 -> {   // a beam of light from above
				// The beam runs only for the last 34 lead-in ticks and opens with the sound below.
				if (t >= -34 && t < 0 && t % 3 == 0) {
					Fx.beam(sl, feet.add(0, 90, 0), cen, 0.8f + u * 2f, 0xFFD070, 6);
					Fx.sparks(sl, cen.add(0, 2, 0), 4, 0.3f, 0xFFE8A0, 30);
				}
				if (t == -34) k.sound("beam", cen, 5f, 0.8f);
				if (t == 0) {
					Fx.ring(sl, feet.add(0, 0.3, 0), 45f, 3f, 0xFFD070, 30);
					Fx.sigil(sl, feet.add(0, 0.15, 0), 12f, 6, 0xFFD070, 120, false);
					Fx.flash(sl, cen, 0.4f, 240f, 0xFFE8A0, 12);
				}
			}
			case 7 -> {   // a beam from the moon's direction
				if (t < 0 && t % 3 == 0) Fx.beam(sl, cen.add(Scenes.MOON_DIR.scale(140)), cen, 0.6f + u * 2.2f, 0xD8E4FF, 6);
				if (t < 0 && t % 10 == 0) k.sound("energy", cen, 3f, 1.2f);
				if (t == 0) {
					Fx.ring(sl, feet.add(0, 0.3, 0), 50f, 3f, 0xE8F0FF, 40);
					Fx.sphere(sl, cen, 6f * sc, 0xE8F0FF, 16);
				}
			}
			case 8 -> {   // a rising swirl, then a pillar
				if (t < 0 && t % 5 == 0) Fx.swirl(sl, feet.add(0, 0.3 + u * 6, 0), 6f - u * 2f, 2.5f, 0xFFC040, 22);
				if (t < 0 && t % 10 == 0) k.sound("forge", cen, 4f, 0.5f);
				if (t == 0) {
					Fx.ring(sl, feet.add(0, 0.3, 0), 60f, 6f, 0xFF9020, 40);
					Fx.pillar(sl, feet, 5f * sc, 200f, 0xFFC040, 40);
					k.sound("boom_big", cen, 7f, 0.5f);
				}
			}
			case 9 -> {   // a dark vortex closing in, then a tear
				// The radius contracts from 14 to 4 over the lead-in.
				if (t < 0 && t % 4 == 0) Fx.swirl(sl, cen, 14f - u * 10f, -3f, t % 8 == 0 ? 0x6A20C0 : 0x000000, 20);
				if (t < 0 && t % 15 == 0) k.sound("black_hole", cen, 4f, 0.6f);
				if (t == 0) {
					Fx.sphere(sl, cen, 7f * sc, 0x000000, 24);
					Fx.tear(sl, cen.add(0, 4, 0), new Vec3(1, 0.3, 0.2), 80);
					Fx.ring(sl, feet.add(0, 0.3, 0), 40f, 4f, 0x8A40FF, 30);
				}
			}
			case 10 -> {   // a shrinking sphere, then a white burst
				// The radius shrinks from 19.5 at the lead-in's opening to 1.5 at the change.
				if (t < 0 && t % 4 == 0) Fx.sphere(sl, cen, Math.max(1.0f, (1 - u) * 18f + 1.5f), 0xCFE8FF, 5);
				if (t < 0 && t % 6 == 0) k.sound("pulse", cen, 3f, 0.6f + u);
				if (t == 0) {
					Fx.burst(sl, cen, 1.4f, 320f, 0xFFFFFF, 30);
					Fx.flash(sl, cen, 0.85f, 300f, 0xFFFFFF, 14);
					Fx.ring(sl, feet.add(0, 0.3, 0), 70f, 4f, 0xBFE0FF, 40);
				}
			}
			case 11 -> {   // streaks converging from all around
				if (t < 0 && t % 2 == 0) {
					// Elevation spans about -0.24 to 0.96 radians, so most streaks start above him
					// on a 40-block sphere.
					double ang = rng.nextDouble() * Math.PI * 2, el = (rng.nextDouble() - 0.2) * 1.2, rad = 40;
					Fx.streak(sl, cen.add(Math.cos(ang) * Math.cos(el) * rad, Math.sin(el) * rad, Math.sin(ang) * Math.cos(el) * rad), cen, 0.4f, t % 4 == 0 ? 0xFFFFFF : 0xA0C0FF, 10);
				}
				if (t == 0) {
					Fx.swirl(sl, cen, 30f, 1.5f, 0xC0D0FF, 80);
					Fx.ring(sl, feet.add(0, 0.3, 0), 80f, 5f, 0xFFFFFF, 40);
				}
			}
			// Phases outside 2..11 have no scene.
			default -> {}
		}
	}

	/** Scatter debris of the solid blocks around {@code at} — flying rubble for the quakes. */
	static void rubble(KazanovEntity k, ServerLevel sl, Vec3 at, float speed, int life) {
		List<BlockState> bs = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			// Eight samples are taken within 3 blocks each way, and the block under each ground
			// point supplies the debris.
			BlockPos bp = BlockPos.containing(k.ground(at.add((k.getRandom().nextDouble() - 0.5) * 6, 0, (k.getRandom().nextDouble() - 0.5) * 6))).below();
			BlockState st = sl.getBlockState(bp);
			// Air and fluid-filled blocks are skipped.
			if (!st.isAir() && st.getFluidState().isEmpty()) bs.add(st);
		}
		// If every sample was air or fluid, nothing is thrown.
		if (!bs.isEmpty()) Fx.debris(sl, at.add(0, 0.5, 0), speed, 1.2f, bs, life);
	}
}
