package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.entity.KzBoulder;
import com.torrolor.kazanov.entity.KzHazard;
import com.torrolor.kazanov.entity.KzMissile;
import com.torrolor.kazanov.fight.Move;
import com.torrolor.kazanov.fight.Moves;
import com.torrolor.kazanov.fight.Scenes;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Kazanov's AI, damage model, phase breaks, moves, scenes and summons, one fight played in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FightTest extends Played {

    @Test
    @Order(1)
    void startOneRunsSceneOneThenPhaseOneMovesWithEffects() {
        play("/kazanov start 1", "mode creative");
        assertTrue(until(() -> kazanov() != null && kazanov().sceneId() == 1, 600), "scene 1 runs");
        assertEquals(KzReg.ECHO, player().level().dimension());
        Set<Integer> moves = new HashSet<>();
        boolean[] shook = {false};
        assertTrue(until(() -> {
            KazanovEntity k = him();
            if (k.sceneId() < 0 && k.moveId() >= 0) moves.add(k.moveId());
            // FxMsg shakes reach the client and shake its camera.
            if (k.sceneId() < 0 && Math.abs(Minecraft.getInstance().gameRenderer.mainCamera().roll()) > 0.01f)
                shook[0] = true;
            return moves.size() >= 2 && shook[0];
        }, 900), "two moves chosen after scene 1 and the camera shaken: " + moves);
        assertEquals(1, him().phase());
        assertTrue(moves.stream().allMatch(m -> m >= 0 && m < 5), "phase 1 moves only: " + moves);
    }

    @Test
    @Order(2)
    void blowsAreCappedBudgetedAndEnvironmentIsIgnored() {
        KazanovEntity k = calm();
        ServerLevel sl = (ServerLevel) k.level();
        assertFalse(k.hurtServer(sl, k.damageSources().fall(), 500f), "fall damage ignored");
        assertEquals(KazanovEntity.LIFE, k.getHealth());
        float cap = k.blowCap();
        assertTrue(blow(k, 1e6f), "a huge blow lands");
        assertEquals(KazanovEntity.LIFE - cap, k.getHealth(), 0.01f, "capped per blow");
        assertTrue(blow(k, 1e6f), "a second blow takes what is left of the budget");
        assertEquals(KazanovEntity.LIFE - 1.5f * cap, k.getHealth(), 0.01f);
        assertFalse(blow(k, 1e6f), "budget spent");
        ticks(15);
        assertTrue(blow(k, 1e6f), "the budget regrows");
        assertEquals(KazanovEntity.LIFE - 2.5f * cap, k.getHealth(), 0.01f);
        k.heal(4f); // a healing potion heals points, not a fraction of his life
        assertEquals(KazanovEntity.LIFE - 2.5f * cap + 4f, k.getHealth(), 0.01f);
    }

    @Test
    @Order(3)
    void outOfLifeHeBreaksThenSceneTwoBringsPhaseTwo() {
        KazanovEntity k = calm();
        for (int i = 0; i < 40 && k.breakTime(0) < 0; i++) { blow(k, 1e6f); ticks(15); }
        assertTrue(k.shielded() && k.breakTime(0) >= 0, "the phase breaks");
        assertTrue(until(() -> k.sceneId() == 2, 60), "scene 2 after the break");
        assertTrue(until(() -> k.sceneId() < 0, Scenes.length(2) + 5), "scene 2 ends");
        assertEquals(2, k.phase());
        assertEquals(KazanovEntity.LIFE, k.getHealth());
        assertFalse(k.shielded());
    }

    @Test
    @Order(4)
    void aStreakOfBlowsMakesHimReelAndAnswer() {
        ticks(400); // he reels at most once per 400 ticks, and the blows above may have made him reel
        play("/kazanov hold", "/kazanov leap");
        ticks(40);
        shown();
        for (int i = 0; i < 6; i++) { ticks(6); play("attack"); }
        play("/kazanov hold");
        assertTrue(until(() -> shown().contains("[chat] Kazanov: You struck me. Now I answer."), 120));
    }

    @Test
    @Order(5)
    void everyMoveRunsAndPhaseTenHasThePulsar() {
        KazanovEntity k = him();
        float pulsar = 0f;
        for (int n = 0; n < Moves.COUNT; n++) {
            Move m = Moves.get(n);
            play("/kazanov move " + n);
            assertEquals(n, k.moveId());
            assertEquals(m.phase, k.phase());
            assertTrue(shown().contains("[chat] Kazanov: " + m.key + " (phase " + m.phase + ")"), m.key);
            ticks(m.length);
            if (m.phase == 10) pulsar = Math.max(pulsar, k.pulsarPower());
        }
        assertTrue(pulsar > 0f, "the pulsar beam burns in phase 10");
        assertEquals(0f, k.pulsarPower(), "no pulsar in phase 11");
    }

    @Test
    @Order(6)
    void summonsTickHitAndGo() {
        assertTrue(until(() -> count(KzMissile.class) + count(KzBoulder.class) + count(KzHazard.class) == 0, 400));
        play("/kazanov hold", "mode survival");
        boolean[] hit = {false};
        float[] hp = {player().getHealth()};
        assertTrue(comesAndGoes("/kazanov move 2", KzMissile.class, () -> {
            // A blade takes 5.5 at once (burning takes 1).
            if (!hit[0] && hp[0] - player().getHealth() >= 5f) { hit[0] = true; play("mode creative"); }
            hp[0] = player().getHealth();
        }), "forged blades");
        play("mode creative");
        assertTrue(hit[0], "a blade hit the player");
        assertTrue(comesAndGoes("/kazanov move 5", KzBoulder.class, () -> { }), "uprooted boulder");
        assertTrue(comesAndGoes("/kazanov move 13", KzHazard.class, () -> { }), "tornado");
        assertTrue(comesAndGoes("/kazanov move 40", KzHazard.class, () -> { }), "black hole");
        Vec3 from = him().position().add(0, 120, 0), to = from.add(12, 0, 0);
        KzMissile lobbed = KzMissile.spawn(him(), 1, from, KzMissile.ballistic(from, to, 20, 0.06));
        lobbed.gravity(0.06);
        ticks(20);
        assertEquals(0, lobbed.position().distanceTo(to), 1e-6, "a lobbed shot lands where it was aimed");
        play("/kazanov hold");
    }

    @Test
    @Order(7)
    void everySceneRunsAndSceneEightMovesToTheRuin() {
        for (int n : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 12}) {
            play("/kazanov scene " + n);
            assertEquals(n, him().sceneId());
            ticks(Scenes.length(n) + 2);
            if (n == 8) assertEquals(KzReg.RUIN, player().level().dimension(), "the moon fall moves to the ruin");
        }
        assertEquals(Level.OVERWORLD, player().level().dimension(), "sent home after the victory");
        assertTrue(shown().contains("[chat] Kazanov has fallen. His chains are yours now."));
    }

    // ---- helpers ----

    /** The Kazanov in the player's level within 400 blocks (moves and scenes carry him far). */
    private static KazanovEntity him() {
        return player().level().getEntitiesOfClass(KazanovEntity.class, player().getBoundingBox().inflate(400), e -> true)
                .stream().findFirst().orElse(null);
    }

    /** Kazanov between scenes and breaks, full of life. */
    private static KazanovEntity calm() {
        assertTrue(until(() -> him().sceneId() < 0 && !him().shielded(), 400));
        play("/kazanov phase " + him().phase());
        return him();
    }

    /** A player's blow on him, outside hurt immunity. */
    private static boolean blow(KazanovEntity k, float amount) {
        ServerLevel sl = (ServerLevel) k.level();
        DamageSource s = k.damageSources().playerAttack(player());
        k.invulnerableTime = 0;
        return k.hurtServer(sl, s, amount);
    }

    /** Plays a command, then ticks until a summon of that class appears and all of them are gone. */
    private static boolean comesAndGoes(String cmd, Class<? extends Entity> type, Runnable each) {
        play(cmd);
        boolean[] seen = {false};
        return until(() -> {
            each.run();
            int n = count(type);
            seen[0] |= n > 0;
            return seen[0] && n == 0;
        }, 400);
    }

    private static int count(Class<? extends Entity> type) {
        return him().level().getEntitiesOfClass(type, him().getBoundingBox().inflate(300), e -> true).size();
    }

    /** Ticks n times; all ran (an exception would have stopped the run). */
    private static void ticks(int n) {
        int t0 = START.server.getTickCount();
        play("tick " + n);
        assertEquals(t0 + n, START.server.getTickCount(), "ticks ran without an exception");
    }

    private static boolean until(BooleanSupplier ok, int max) {
        for (int i = 0; i < max; i++) {
            if (ok.getAsBoolean()) return true;
            ticks(1);
        }
        return ok.getAsBoolean();
    }
}
