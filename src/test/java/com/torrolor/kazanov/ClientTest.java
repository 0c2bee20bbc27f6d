/*
 * Runs one fight on the client through JUnit tests that must execute in their declared order,
 * since each starts from the state the previous one left. The first test starts the fight in the
 * echo level, the second holds Kazanov and fires effects, and the third plays a ground scene. The
 * fourth leaves scene 9 running so that the fifth can relog in the middle of it. The sixth waits
 * that scene out, tests both skies, and moves the fight to the ruin. All tests tick through START
 * and play from Played and read what was drawn from FrameCounts.
 */
package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.client.Cine;
import com.torrolor.kazanov.client.IrisLink;
import com.torrolor.kazanov.client.KzGl;
import com.torrolor.kazanov.client.Qual;
import com.torrolor.kazanov.client.SkyFx;
import com.torrolor.kazanov.client.SpaceView;
import com.torrolor.kazanov.net.KzNet;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.FrameCounts;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The client during one fight (echo, then ruin): renderers, effects, cutscenes, skies, HUD, quality. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest extends Played {
    static {
        // This is set in the static initializer so it is already in place before any frame reads
        // it; the last test expects Qual.level() to be 2 for "low".
        System.setProperty("aoso.kazanov.quality", "low"); // read on the first frame
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** The example's own tick, called directly so that a throwing renderer or listener fails the test. */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) START.tick();
    }

    /** Ticks past the opening scene of the fight just started. */
    private static void fight() {
        // Stops once Kazanov exists and no cutscene is active, with at most 3000 ticks; the extra
        // tick gives the caller a full tick of the running fight before it reads FrameCounts.
        for (int i = 0; i < 3000 && (kazanov() == null || Cine.active()); i++) START.tick();
        assertNotNull(kazanov());
        START.tick();
    }

    /** GUI vertices of a shadowed translated text (two quads a glyph); the key must be in the lang file. */
    private static int textVertices(String key) {
        String s = Component.translatable(key).getString();
        // An untranslated key comes back as the key itself, so this fails when the lang entry is
        // missing.
        assertNotEquals(key, s, "lang entry");
        // Spaces draw nothing, and each other glyph is two quads (text and shadow) of four
        // vertices: 10 visible letters give 80 vertices.
        return 8 * s.replace(" ", "").length();
    }

    @Test
    @Order(1)
    void fightFramesDrawKazanovSummonsAndHudWithMusicAuraAndReady() {
        play("mode creative", "/kazanov start 1");
        START.tick();
        assertEquals("Between", mc().gui.screen().getClass().getSimpleName(), "travel screen");
        // Counts the frame with the travel screen up; on the next tick the screen is gone.
        int withScreen = FrameCounts.vertices("gui");
        START.tick();
        // The drop in gui vertices must equal the black fill quad (4) plus the travel line, within
        // 4 vertices, which is one quad.
        assertEquals(4 + textVertices("aoso_kazanov.travel"), withScreen - FrameCounts.vertices("gui"), 4, "black fill and travel line");
        fight();
        assertTrue(FrameCounts.draws("entity") >= 2, "body and Glow layer: " + FrameCounts.summary());
        assertTrue(FrameCounts.draws("pass") > 0 && FrameCounts.draws("gui") > 0, "chains, aura, sky; boss bar");
        assertEquals("aoso_kazanov:echo", KzNet.READY.get(player().getUUID()));
        assertTrue(mc().getSoundManager().played.containsAll(List.of("[music] aoso_kazanov:music_war", "aoso_kazanov:drone")));
        assertTrue(mc().particleEngine.countParticles() > 0, "aura particles");
        Set<String> seen = new TreeSet<>();
        for (int move : new int[]{2, 5, 13}) { // missiles, a boulder, a hazard
            play("/kazanov move " + move);
            for (int i = 0; i < 30; i++) {
                START.tick();
                for (var e : mc().level.entitiesForRendering()) {
                    // Only entities that have a renderer count, so the set lists the kinds the
                    // client can actually draw.
                    if (mc().getEntityRenderDispatcher().getRenderer(e) != null) seen.add(e.getClass().getSimpleName());
                }
            }
        }
        assertTrue(seen.containsAll(Set.of("KazanovEntity", "KzMissile", "KzBoulder", "KzHazard")), seen.toString());
        for (int p = 6; p <= 10; p++) { // Avatar, then PulsarFx
            play("/kazanov phase " + p);
            ticks(30);
            assertTrue(FrameCounts.draws("entity") >= 3, "phase " + p + ": " + FrameCounts.summary());
        }
        assertTrue(mc().getSoundManager().played.containsAll(List.of("[music] aoso_kazanov:music_wrath", "[music] aoso_kazanov:music_cosmos")));
    }

    @Test
    @Order(2)
    void everyFxKindIsAddedDrawnAndTickedAway() {
        play("/kazanov hold"); // no moves of his own from here on
        ticks(100);
        Vec3 at = player().position().add(4, 1, 0);
        int gui0 = FrameCounts.vertices("gui"), pass0 = FrameCounts.draws("pass");
        // Sends every effect kind with the same arguments and target point, so that each kind's
        // add and draw paths run in one frame.
        for (int kind = 1; kind <= 26; kind++) {
            KzNet.near(player().level(), at, 0, new KzNet.FxMsg(kind, at.x, at.y, at.z, at.x + 6, at.y, at.z,
                    3f, 20f, 0.5f, 0xFF6020, 40, 4, new int[]{1, 1234}));
        }
        START.tick();
        assertTrue(FrameCounts.draws("pass") > pass0 + 5, FrameCounts.summary());
        assertTrue(FrameCounts.vertices("text") > 0, "damage number");
        assertTrue(FrameCounts.vertices("gui") > gui0 + 600, "flash and burst");
        assertTrue(mc().gameRenderer.lastFov > 71f, "burst FOV pulse");
        assertNotEquals(mc().player.getYRot(), mc().gameRenderer.mainCamera().yRot(), "camera shake");
        // Once the effects have expired, the damage text is gone, the FOV is back to its base of
        // 70, and the camera yaw matches the player again.
        ticks(45);
        assertEquals(0, FrameCounts.vertices("text"));
        assertEquals(70f, mc().gameRenderer.lastFov);
        assertEquals(mc().player.getYRot(), mc().gameRenderer.mainCamera().yRot());
    }

    @Test
    @Order(3)
    void sceneMessagePlaysACutsceneWithDialogueFromTheLangFile() {
        play("/kazanov scene 2");
        ticks(30);
        LocalPlayer me = mc().player;
        assertTrue(Cine.active());
        assertNotSame(me, mc().getCameraEntity(), "scene camera");
        assertFalse(mc().gameRenderer.lastHandDrawn);
        assertNotEquals(70f, mc().gameRenderer.lastFov);
        assertEquals(8, FrameCounts.vertices("gui"), "only the two bars: HUD hidden");
        // A nonzero move vector that the locked input must reset to zero during the next ticks.
        me.input.moveVector = new Vec2(1, 0);
        ticks(15); // the line of scene 2 shows from tick 40
        assertEquals(Vec2.ZERO, me.input.moveVector, "input locked");
        // Eight vertices for the two letterbox bars, plus the dialogue line and the speaker name.
        assertEquals(8 + textVertices("aoso_kazanov.scene.2") + textVertices("aoso_kazanov.speaker"), FrameCounts.vertices("gui"));
        // Brings the scene clock to about 230, past the start of the phase title.
        ticks(185); // the phase title shows from 222
        assertTrue(FrameCounts.vertices("gui") > 200, "title: " + FrameCounts.summary());
        // Enough further ticks for scene 2 to end and hand the camera and hand rendering back to
        // the player.
        ticks(145);
        assertFalse(Cine.active());
        assertSame(me, mc().getCameraEntity());
        assertTrue(mc().gameRenderer.lastHandDrawn);
    }

    @Test
    @Order(4)
    void spaceSceneDrawsThroughSpaceView() {
        play("/kazanov scene 1");
        ticks(3);
        assertTrue(SpaceView.on());
        assertEquals(12, FrameCounts.vertices("gui"), "two bars and the black fade-in");
        assertEquals(0, FrameCounts.draws("entity"), "Kazanov is not drawn from space");
        assertTrue(FrameCounts.vertices("pass") > 100_000, "the sky alone is ~50k: " + FrameCounts.summary());
        play("/kazanov scene 9"); // a ground scene: ends the space view; the logout test runs during it
        ticks(3);
        assertFalse(SpaceView.on());
    }

    @Test
    @Order(5)
    void relogClearsTheClientAndTheNextLevelIsReportedReady() {
        // Depends on scene 9, started by the previous test, still running.
        assertTrue(Cine.active() && SkyFx.active());
        play("relog");
        assertFalse(Cine.active() || SkyFx.active());
        assertNull(KzNet.READY.get(player().getUUID()), "the server forgot the ready client");
        // After the relog the client reports itself ready again, still in the echo level.
        ticks(3);
        assertEquals("aoso_kazanov:echo", KzNet.READY.get(player().getUUID()));
    }

    @Test
    @Order(6)
    void skyMessagesDriveTheEchoAndRuinSkies() {
        // Scene 9 must be over before the fog baseline is taken, or its own tint would be the
        // baseline.
        ticks(400); // scene 9 over
        float[] fog = KzGl.fogColor();
        play("/kazanov phase 4");
        ticks(20);
        assertEquals(4, SkyFx.phase());
        assertTrue(mc().gameRenderer.lastCustomSky);
        assertNotEquals(fog[0], KzGl.fogColor()[0], "phase 4 tints the fog");
        play("/kazanov leave");
        ticks(3);
        play("/kazanov start 8");
        fight();
        assertEquals(KzReg.RUIN, mc().level.dimension());
        assertTrue(mc().gameRenderer.lastCustomSky);
        assertArrayEquals(new float[]{0.02f, 0.015f, 0.04f, 1f}, KzGl.fogColor());
        // The ruin pushes fog out to 1.6 times the render distance in blocks: 12 chunks give 16 ×
        // 12 × 1.6 = 307.2.
        assertEquals(16 * mc().options.getEffectiveRenderDistance() * 1.6f, mc().gameRenderer.lastFogEnd, 0.01f);
        TextureManager tm = mc().getTextureManager();
        // The dynamic world pieces texture must be registered and must not resolve to the missing
        // texture.
        assertNotSame(tm.getTexture(TextureManager.MISSING), tm.getTexture(AosoKazanov.id("dynamic/world_pieces")));
        play("/kazanov hold", "/kazanov scenepin 12 0"); // the defeat scene starts with Colossus shown
        ticks(2);
        int shown = FrameCounts.vertices("pass");
        play("/kazanov scenepin 12 100"); // and has faded it out by 90
        ticks(2);
        // Pinning the defeat scene at 0 and then at 100 shows the drop in pass vertices once
        // Colossus has faded out.
        assertTrue(shown > FrameCounts.vertices("pass") + 1920, "Colossus, a model's worth: " + FrameCounts.summary());
        // Unpins the scene clock and leaves, so the next test starts outside the fight.
        play("/kazanov scenepin 12 -1", "/kazanov leave");
        ticks(3);
    }

    @Test
    @Order(7)
    void qualityIsReadFromTheSystemPropertyAndIrisIsANoOp() {
        assertEquals(2, Qual.level(), "l(ow)");
        assertFalse(IrisLink.packInUse() || IrisLink.shadowPass());
    }
}
