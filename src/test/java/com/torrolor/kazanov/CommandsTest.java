/*
 * Drives the /kazanov commands from chat and checks their effects on the server entity and on the
 * client, in declared order. Every test from the second on summons Kazanov with arrive. The
 * second, third and fourth end with end, while the last leaves the fight instead. Each shown()
 * call returns only the messages printed since the previous call, so tests drain it before making
 * their own checks. The static block lets the profiler switch itself on from a marker file, and
 * the fourth test relies on that.
 */
package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.client.Cine;
import com.torrolor.kazanov.client.SkyFx;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Acts;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.FrameCounts;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 15-17: the /kazanov commands, the four payloads, the profiler and the dbg bits. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest extends Played {

    static {
        // Prof reads /tmp/kzprof once, when it loads: load it while the file exists, then remove it.
        File f = new File("/tmp/kzprof");
        try {
            // createNewFile returns false when the file already exists, and only a file made here
            // is deleted afterwards.
            boolean made = f.createNewFile();
            // Class.forName initializes Prof now, while the marker file is present.
            Class.forName(Prof.class.getName());
            if (made) f.delete();
        } catch (Exception e) {
            // Turns the checked I/O and class-loading exceptions into a failure while the class
            // loads.
            throw new IllegalStateException(e);
        }
    }

    /** `/kazanov start 1`, then ticks until Kazanov is near (the intro scene is running then). */
    private static KazanovEntity arrive() {
        play("/kazanov start 1");
        for (int i = 0; i < 600 && kazanov() == null; i++) play("tick 1");
        assertNotNull(kazanov(), "Kazanov arrived");
        // Drops the chat lines printed on arrival, so later checks compare only what their own
        // commands printed.
        shown();
        return kazanov();
    }

    /** `/kazanov end`: the defeat scene, then victory removes him and sends the player home. */
    private static void end(KazanovEntity k) {
        play("/kazanov end");
        // Scene 12 is the defeat scene; removal can follow only after it has played, which the
        // loop below allows up to 400 ticks.
        assertEquals(12, k.sceneId());
        for (int i = 0; i < 400 && !k.isRemoved(); i++) play("tick 1");
        assertTrue(k.isRemoved());
    }

    @Test
    @Order(1)
    void withNoKazanovNearCommandsSayNoneAndTheParserRefusesOutOfRange() {
        for (String c : List.of("move 0", "phase 1", "scene 1", "demo 1", "stage", "act 1 0", "act 1 0 0.5",
                "scenepin 1 0", "dodge", "leap", "pose", "hold", "end")) {
            play("/kazanov " + c);
            assertEquals(List.of("[chat] No Kazanov near."), shown(), c);
        }
        // The argument parser rejects all three out-of-range numbers, so none of the commands
        // runs: the player stays in the overworld and DBG stays 0.
        play("/kazanov move 55", "/kazanov start 12", "/kazanov dbg -1", "tick 5");
        assertEquals(List.of("[chat] Integer must not be more than 54, found 55",
                "[chat] Integer must not be more than 11, found 12",
                "[chat] Integer must not be less than 0, found -1"), shown());
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertEquals(0, Prof.DBG);
    }

    @Test
    @Order(2)
    void moveSceneActAndEndDriveTheNearKazanov() {
        KazanovEntity k = arrive();
        play("/kazanov move 3");
        assertEquals(3, k.moveId());
        assertEquals(List.of("[chat] Kazanov: chain_cyclone (phase 1)"), shown());
        play("/kazanov phase 4");
        assertEquals(4, k.phase());
        assertEquals(-1, k.moveId());

        play("/kazanov scene 2", "/kazanov scenepin 2 1.5", "tick 5");
        assertEquals(2, k.sceneId());
        // A pinned scene clock does not advance during the five ticks.
        assertEquals(0, k.sceneTick(), "a pinned scene clock stands still");
        play("/kazanov scenepin 2 -1", "tick 5");
        assertEquals(-1f, Acts.SCENE_PIN);
        // Unpinning with -1 lets the clock run again, so five ticks give a sceneTick of 5.
        assertEquals(5, k.sceneTick());

        play("/kazanov act 7 3");
        assertEquals(-1f, Acts.PIN);
        // Checks id and parameter in one assertion: 7 | 3 << 8 = 7 + 768 = 775.
        assertEquals(7 | 3 << 8, k.actId() | k.actParam() << 8);
        int at = k.actAt();
        play("tick 2", "/kazanov act 7 3 0.5");
        assertEquals(0.5f, Acts.PIN);
        // Pinning the act that is already running only fixes its progress and keeps its start
        // tick.
        assertEquals(at, k.actAt(), "the same act is pinned, not restarted");
        play("/kazanov act 0 0");

        end(k);
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertTrue(shown().contains("[chat] Kazanov has fallen. His chains are yours now."));
    }

    @Test
    @Order(3)
    void stagePoseHoldDodgeLeapAndTrace() {
        KazanovEntity k = arrive();
        play("/kazanov stage");
        BlockPos c = k.blockPosition();
        var sl = player().level();
        assertTrue(k.held);
        assertEquals(Blocks.SMOOTH_STONE, sl.getBlockState(c.offset(20, -1, -20)).getBlock());
        assertTrue(sl.getBlockState(c.offset(-20, 5, 20)).isAir());
        List<IronGolem> golems = sl.getEntitiesOfClass(IronGolem.class, k.getBoundingBox().inflate(30), g -> g.isNoAi());
        assertEquals(1, golems.size());
        assertTrue(golems.get(0).position().distanceTo(Vec3.atBottomCenterOf(c.offset(10, 0, 0))) < 0.01);
        assertTrue(player().position().distanceTo(new Vec3(c.getX() + 4.5, c.getY() + 2.2, c.getZ() + 8.5)) < 0.01);

        play("/kazanov pose", "tick 1");
        assertTrue(k.posing);
        assertEquals(-1, k.sceneId(), "posing drops the intro scene");
        // pose toggles, so a second call turns posing off, and hold toggles held off.
        play("/kazanov pose", "/kazanov hold");
        assertFalse(k.posing);
        assertFalse(k.held);
        assertEquals(List.of("[chat] Kazanov held: false"), shown());

        Vec3 from = k.position();
        play("/kazanov dodge");
        assertTrue(List.of(2, 3, 4).contains(k.actId()), "dodge act " + k.actId());
        play("tick 16");
        assertTrue(k.position().distanceTo(from) > 2.5, "he dodged away");

        play("/kazanov leap");
        assertEquals(1, k.actId());
        // The landing comes actParam ticks after a five-tick lead-in.
        play("tick " + (5 + k.actParam()));
        double d = k.position().multiply(1, 0, 1).distanceTo(player().position().multiply(1, 0, 1));
        // The distance is measured on the horizontal plane only; a landing 2.5 blocks plus his
        // width from the player passes within one block.
        assertTrue(Math.abs(d - 2.5 - k.getBbWidth()) < 1.0, "landed in front of the player, at " + d);

        play("/kazanov trace", "/kazanov trace");
        assertEquals(List.of("[chat] Kazanov trace true", "[chat] Kazanov trace false"),
                shown().stream().filter(s -> s.contains("trace")).toList());
        end(k);
    }

    @Test
    @Order(4)
    void profilerLogsAndDbgBitsSwitchPartsOff() {
        // True only because the marker file existed when Prof loaded.
        assertTrue(Prof.ON);
        KazanovEntity k = arrive();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stderr, where the profiler writes, and restores it in the finally block even if
        // a tick throws.
        System.setErr(new PrintStream(log, true));
        try {
            play("tick 60");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("KZPROF server tps="), log.toString());
        assertTrue(log.toString().contains("KZPROF client fps="), log.toString());

        assertTrue(FrameCounts.draws("entity") > 0);
        play("/kazanov dbg 8", "tick 1");
        // dbg sets a bit mask; after 8, Prof.off(8) is true and Kazanov is no longer drawn.
        assertTrue(Prof.off(8));
        assertEquals(0, FrameCounts.draws("entity"), "bit 8 hides Kazanov");
        play("/kazanov dbg 0", "tick 1");
        assertTrue(FrameCounts.draws("entity") > 0);
        end(k);
    }

    @Test
    @Order(5)
    void payloadsReachTheClientDecodedAndLeaveSendsHome() {
        KazanovEntity k = arrive();
        assertEquals("aoso_kazanov:echo", KzNet.READY.get(player().getUUID()));
        assertTrue(KzNet.ready(player()));
        play("/kazanov phase 5", "tick 1");
        assertEquals(5, SkyFx.phase());

        List<KzNet.FxMsg> fx = new ArrayList<>();
        List<KzNet.SceneMsg> scenes = new ArrayList<>();
        Consumer<KzNet.FxMsg> onFx = KzNet.onFx;
        Consumer<KzNet.SceneMsg> onScene = KzNet.onScene;
        // Wraps the decoded-payload hooks so that each message is both recorded and passed on to
        // the original handler.
        KzNet.onFx = m -> { fx.add(m); onFx.accept(m); };
        KzNet.onScene = m -> { scenes.add(m); onScene.accept(m); };
        try {
            play("/kazanov demo 3");
            assertEquals(3, k.demo);
            KzNet.SceneMsg m = scenes.get(scenes.size() - 1);
            // Demo mode sends scene 99 with the entity id, his position and yaw, and the game time
            // as its start tick.
            assertEquals(List.of(99, k.getId(), k.position(), k.getYRot(), player().level().getGameTime()),
                    List.of(m.scene(), m.entity(), new Vec3(m.x(), m.y(), m.z()), m.yaw(), m.start()));
            assertTrue(Cine.active());
            assertInstanceOf(Marker.class, Minecraft.getInstance().getCameraEntity());
            play("tick 40");
            assertFalse(fx.isEmpty(), "the demo's moves sent effects");
            assertTrue(fx.stream().anyMatch(f -> f.p().distanceTo(k.position()) < 40), "decoded positions");
            play("/kazanov demo 0");
            // Stopping the demo sends scene -1, which ends the cutscene and returns the camera to
            // the player.
            assertEquals(-1, scenes.get(scenes.size() - 1).scene());
            assertFalse(Cine.active());
            assertEquals(player().getUUID(), Minecraft.getInstance().getCameraEntity().getUUID());
        } finally {
            // Restores the original hooks so that later code does not keep recording into these
            // lists.
            KzNet.onFx = onFx;
            KzNet.onScene = onScene;
        }

        play("/kazanov leave", "tick 2");
        assertEquals(Level.OVERWORLD, player().level().dimension());
        assertFalse(SkyFx.active(), "the sky was cleared");
        // After leaving, the ready entry names the overworld, the level the client is now in.
        assertEquals("minecraft:overworld", KzNet.READY.get(player().getUUID()));
    }
}
