/*
 * Tests the mod's start-up registrations and the Kazanov fight arena against one running game
 * shared through the Played base class. Each method drives the game with the same typed lines
 * Start.line accepts, then checks world blocks, dimensions, player state, the text lines returned
 * by shown(), and the KzNet ready map. Because the game persists between methods, the order is
 * fixed with @Order, and most fights are ended or left before a method returns. The helper until()
 * advances the game one tick at a time until a condition holds or a tick bound is hit.
 */
package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.client.Cine;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Arena;
import com.torrolor.kazanov.fight.Wreck;
import com.torrolor.kazanov.net.KzNet;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Mod start, the arena (travel, arrival, victory, abandon, adopt, safety), Wreck, save and load. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArenaTest extends Played {

    @Test
    @Order(1)
    void modStartRegistersEverything() {
        for (String e : List.of("kazanov", "missile", "boulder", "hazard"))
            assertNotNull(DeferredRegister.lookup(Registries.ENTITY_TYPE, AosoKazanov.id(e)), e);
        for (String i : List.of("kazanov_sigil", "kazanov_chains"))
            assertNotNull(DeferredRegister.lookup(Registries.ITEM, AosoKazanov.id(i)), i);
        assertNotNull(DeferredRegister.lookup(Registries.CREATIVE_MODE_TAB, AosoKazanov.id("kazanov")));
        // Filtering by namespace counts only this mod's sound events, so the total of 26 changes
        // whenever one is added or removed.
        assertEquals(26, DeferredRegister.entries(Registries.SOUND_EVENT).keySet().stream()
                .filter(id -> id.getNamespace().equals(AosoKazanov.MODID)).count());
        assertNotNull(DeferredRegister.lookup(Registries.TICKET_TYPE, AosoKazanov.id("build")));
        assertNotNull(DeferredRegister.lookup(Registries.TICKET_TYPE, AosoKazanov.id("arrival")));
        assertNotNull(DefaultAttributes.getSupplier(KzReg.KAZANOV.get()));
    }

    @Test
    @Order(2)
    void startEightBuildsTheRuinFightsThereAndEndsInVictory() {
        // The extra tick lets the start command's overlay line be shown before it is checked.
        play("mode survival", "/kazanov start 8", "tick 1");
        assertTrue(shown().contains("[overlay] Kazanov is coming..."));
        // The ruin is built over many ticks, within Wreck's budget; the group waits for it.
        assertTrue(Wreck.busy(level(KzReg.RUIN)));
        assertEquals(Level.OVERWORLD, player().level().dimension());
        // Waiting up to 600 ticks covers both building the ruin and the group's travel into it.
        KazanovEntity k = until(() -> kazanov() != null && kazanov().sceneId() == 13, 600);
        assertEquals(KzReg.RUIN, player().level().dimension());
        // Two blocks below the player's block position is expected to be solid ruin, not air.
        assertFalse(player().level().getBlockState(player().blockPosition().below().below()).isAir(), "stands on the ruin");
        assertEquals(7, k.phase());
        assertTrue(Arena.frozen(player()));
        assertTrue(player().getAbilities().mayfly);
        // Payloads both ways: the client plays the scene and told the server it is ready.
        assertTrue(Cine.active());
        // The ready map holds the dimension id that the client reported for this player.
        assertEquals("aoso_kazanov:ruin", KzNet.READY.get(player().getUUID()));

        play("/kazanov end");
        until(() -> player().level().dimension() == Level.OVERWORLD, 400);
        List<String> s = shown();
        // Passing s::toString makes a failure message list every line that was shown.
        assertTrue(s.contains("[title] Kazanov Defeated"), s::toString);
        assertTrue(s.contains("[subtitle] His chains are yours"));
        assertTrue(s.contains("[chat] Kazanov has fallen. His chains are yours now."));
        assertTrue(has(KzReg.CHAINS.get()));
        assertTrue(k.isRemoved());
        assertFalse(player().getAbilities().mayfly);
        assertFalse(Arena.frozen(player()));
    }

    @Test
    @Order(3)
    void playersAreKeptSafeInTheRuin() {
        play("mode survival", "/kazanov start 8");
        KazanovEntity k = until(() -> kazanov() != null && kazanov().sceneId() == 13, 600);
        // Frozen during the scene: no damage, no horizontal motion.
        assertFalse(player().hurtServer(player().level(), player().damageSources().fellOutOfWorld(), 5));
        player().setDeltaMovement(new Vec3(1, 0, 1));
        play("tick 1");
        assertEquals(0, player().getDeltaMovement().horizontalDistance());
        // Falling out of the ruin puts the player back above its centre.
        BlockPos rc = k.ruinCenter;
        // At y -40 the player is far below the ruin. One tick later they must be at the centre's y
        // + 6 (within 1 block) and at x centre + 0.5 (within 0.01).
        player().teleportTo(player().getX(), -40, player().getZ());
        play("tick 1");
        assertEquals(rc.getY() + 6, player().getY(), 1.0);
        assertEquals(rc.getX() + 0.5, player().getX(), 0.01);
        // Death in the fight keeps the items for the respawn.
        until(() -> !Arena.frozen(player()), 400);
        play("hold aoso_kazanov:kazanov_sigil");
        player().hurtServer(player().level(), player().damageSources().fellOutOfWorld(), 1000);
        assertTrue(player().isDeadOrDying());
        // Nothing may be dropped within 8 blocks, because the items are kept for the respawn
        // instead.
        assertTrue(player().level().getEntitiesOfClass(ItemEntity.class,
                player().getBoundingBox().inflate(8)).isEmpty(), "nothing dropped");
        shown();
        play("respawn");
        assertTrue(shown().contains("[chat] Your items were kept."));
        assertTrue(has(KzReg.SIGIL.get()));
        assertFalse(player().getAbilities().mayfly);
    }

    @Test
    @Order(4)
    void leavingSendsHomeAndALonelyKazanovAbandons() {
        play("mode creative", "/kazanov start 1");
        KazanovEntity k = until(() -> kazanov() != null, 400);
        until(() -> KzNet.READY.get(player().getUUID()) != null, 40);
        assertEquals("aoso_kazanov:echo", KzNet.READY.get(player().getUUID()));
        play("/kazanov leave");
        assertEquals(Level.OVERWORLD, player().level().dimension());
        // No tick runs between leave and these checks, so the return home and the clearing of
        // ready happen during the command itself.
        assertNull(KzNet.READY.get(player().getUUID()), "dimension change clears ready");
        assertFalse(Arena.frozen(player()));
        until(k::isRemoved, 1200);
    }

    @Test
    @Order(5)
    void aStrayKazanovIsAdoptedAndWreckStaysOutOfTheOverworld() {
        // The Kazanov is summoned directly instead of through start. One tick is enough for it to
        // take in the nearby player, begin, and open scene 1.
        play("mode creative", "/summon aoso_kazanov:kazanov", "tick 1");
        ServerLevel ow = START.server.overworld();
        KazanovEntity k = kazanov();
        assertTrue(k.begun);
        assertEquals(1, k.sceneId());
        assertTrue(k.fighters.contains(player().getUUID()));
        until(() -> k.sceneId() < 0 && !k.waiting(), 400);
        // Earth Splitter digs toward the target; outside the mod's dimensions Wreck ignores it.
        play("/kazanov hold", "/kazanov move 6", "tick 60");
        // Each of the 81 columns along x at y 64 must still be grass, proving Wreck changed
        // nothing in the overworld.
        for (int x = -40; x <= 40; x++)
            assertTrue(ow.getBlockState(new BlockPos((int) k.getX() + x, 64, (int) k.getZ())).is(Blocks.GRASS_BLOCK));
        play("/kazanov end");
        until(k::isRemoved, 400);
    }

    @Test
    @Order(6)
    void wreckDigsATrenchAndScorchesItsBanksInEcho() {
        play("mode creative", "/kazanov start 1");
        KazanovEntity k = until(() -> kazanov() != null && kazanov().sceneId() == 1, 400);
        until(() -> k.sceneId() < 0 && !k.waiting(), 400);
        ServerLevel l = level(KzReg.ECHO);
        // f is the flat unit direction from the Kazanov to the player. side turns it 90 degrees in
        // the x-z plane, and b starts 2 blocks ahead of the Kazanov.
        Vec3 f = player().position().subtract(k.position()).multiply(1, 0, 1).normalize();
        Vec3 side = new Vec3(-f.z, 0, f.x), b = k.position().add(f.scale(2));
        play("/kazanov hold", "/kazanov move 6");
        until(() -> !Wreck.busy(l) && k.run() == null, 200);
        // Past the staged arena (ground untouched before): the groove is dug, the banks scorched.
        for (int s = 30; s <= 38; s += 4) {
            Vec3 c = b.add(f.scale(s));
            assertTrue(top(l, c) < 62, "groove at " + s);
            for (int o : new int[] {-3, 3}) {
                Vec3 q = c.add(side.scale(o));
                assertEquals(64, top(l, q));
                Block bank = l.getBlockState(BlockPos.containing(q.x, 64, q.z)).getBlock();
                assertTrue(List.of(Blocks.COBBLESTONE, Blocks.GRAVEL, Blocks.COARSE_DIRT, Blocks.TUFF, Blocks.STONE)
                        .contains(bank), "bank " + s + "," + o + ": " + bank);
            }
        }
        play("/kazanov leave");
    }

    @Test
    @Order(7)
    void saveAndReloadKeepsPhaseSkySceneAndTheFightCount() {
        play("mode creative", "/kazanov start 5");
        // Waiting past scene tick 40 makes the resume check below tell a resumed scene from a
        // restarted one.
        KazanovEntity k = until(() -> kazanov() != null && kazanov().sceneId() == 5 && kazanov().sceneTick() > 40, 400);
        int phase = k.phase(), t = k.sceneTick(), arena = k.arena;
        float crack = k.crack;
        play("save");
        KazanovEntity r = kazanov();
        // After the "save" line reloads the world, the Kazanov is a new object with the same UUID
        // and saved fields.
        assertNotSame(k, r);
        assertEquals(k.getUUID(), r.getUUID());
        assertEquals(phase, r.phase());
        assertEquals(crack, r.crack);
        assertEquals(arena, r.arena);
        play("tick 2");
        assertEquals(5, r.sceneId());
        assertTrue(r.sceneTick() >= t, "resumed, not restarted");
        assertTrue(Arena.frozen(player()));
        // The fight counter was saved with the world: the next fight gets the next number.
        play("/kazanov leave", "/kazanov start 1");
        // The next fight's arena number is exactly one more, so the counter outlived the reload.
        assertEquals(arena + 1, until(() -> kazanov() != null, 400).arena);
        play("/kazanov leave");
    }

    private static ServerLevel level(ResourceKey<Level> key) {
        return START.server.getLevel(key);
    }

    /** Ticks until the condition holds, failing after max ticks; returns the Kazanov near. */
    private static KazanovEntity until(BooleanSupplier c, int max) {
        // The condition is tested before every tick, so nothing ticks if it already holds. With
        // max 40, at most 40 ticks run before the failure.
        for (int i = 0; !c.getAsBoolean(); i++) {
            if (i >= max) throw new AssertionError("not reached in " + max + " ticks");
            play("tick 1");
        }
        return kazanov();
    }

    private static boolean has(Item item) {
        // Only slots 0 to 35 are scanned, the main inventory and hotbar.
        for (int i = 0; i < 36; i++) if (player().getInventory().getItem(i).getItem() == item) return true;
        return false;
    }

    private static int top(ServerLevel l, Vec3 at) {
        // The MOTION_BLOCKING height is the first free y above the column, so subtracting 1 gives
        // the top block. Flooring maps x -0.5 to -1, where a plain cast would give 0.
        return l.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(at.x), (int) Math.floor(at.z)) - 1;
    }
}
