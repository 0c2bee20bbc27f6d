package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.item.SigilItem;

import java.util.List;

import net.minecraft.client.FrameCounts;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 2-7: the Sigil and the Chains, used as the player uses them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsTest extends Played {

    private static ItemStack held() {
        return player().getMainHandItem();
    }

    /** Waits for the pending fight to bring the player to Kazanov. */
    private static void arrive() {
        for (int i = 0; i < 600 && kazanov() == null; i++) play("tick 1");
        assertNotNull(kazanov(), "the fight started");
    }

    /** An iron golem standing at the player's feet level, offset by dx, dz. */
    private static IronGolem golem(double dx, double dz) {
        IronGolem g = new IronGolem(EntityTypes.IRON_GOLEM, player().level());
        g.snapTo(player().getX() + dx, player().getY(), player().getZ() + dz, 0, 0);
        player().level().addFreshEntity(g);
        return g;
    }

    @Test
    @Order(1)
    void sigilShiftUseCyclesThroughReachedPhases() {
        play("hold aoso_kazanov:kazanov_sigil", "sneak use");
        assertEquals(List.of("[overlay] Only the first phase is open to you. Defeat Kazanov to reach further."), shown());
        assertEquals(1, SigilItem.phase(held()));
        play("mode creative", "sneak use", "sneak use");
        assertEquals(List.of("[overlay] Phase II: Mountain Breaker", "[sound] minecraft:block.chain.place",
                "[overlay] Phase III: City Burner", "[sound] minecraft:block.chain.place"), shown());
        for (int i = 3; i <= 11; i++) play("sneak use");
        assertEquals(1, SigilItem.phase(held()), "wraps after XI in creative");
        play("mode survival");
        shown();
    }

    @Test
    @Order(2)
    void sigilUseStartsTheFightCappedByReach() {
        // Stored phase III, but this survival player has reached only phase I.
        play("hold aoso_kazanov:kazanov_sigil", "mode creative", "sneak use", "sneak use", "mode survival");
        shown();
        play("use");
        assertEquals(List.of("[sound] minecraft:entity.wither.spawn", "[overlay] Kazanov is coming...",
                "[sound] aoso_kazanov:heartbeat"), shown());
        assertTrue(player().getCooldowns().isOnCooldown(held()));
        play("use");
        assertTrue(shown().isEmpty(), "cooling down");
        arrive();
        assertEquals(KzReg.ECHO, player().level().dimension());
        assertEquals(1, kazanov().phase());
        // In Kazanov's world the sigil sends the player home.
        play("tick 60", "use");
        assertTrue(shown().contains("[overlay] You leave Kazanov's world."));
        assertEquals(Level.OVERWORLD, player().level().dimension());
    }

    @Test
    @Order(3)
    void sigilProgressTooltipAndGlint() {
        play("/kazanov start 1");
        arrive();
        play("/kazanov phase 2");
        assertTrue(shown().contains("[chat] Phase II unlocked: Mountain Breaker"));
        play("/kazanov phase 2", "mode creative", "/kazanov phase 3", "mode survival");
        assertFalse(shown().stream().anyMatch(s -> s.contains("unlocked")), "progress only rises, silent in creative");
        // Reached III now: survival cycles a fresh sigil I -> II, once the last use's cooldown is over.
        play("tick 60");
        play("hold aoso_kazanov:kazanov_sigil", "sneak use");
        assertTrue(shown().contains("[overlay] Phase II: Mountain Breaker"));
        assertEquals(List.of("[inventory] tab Kazanov (icon Kazanov's Sigil): Kazanov's Sigil, Kazanov's Chains",
                "[inventory] held: Kazanov's Sigil | Calls Kazanov to battle | Right-click: begin the fight"
                        + " | Phase II: Mountain Breaker | Shift + right-click: choose a phase you have reached"
                        + " | Use it in his world to return home (glint)"), printed("inventory"));
        play("/kazanov leave");
        shown();
    }

    @Test
    @Order(4)
    void chainsAttributesAndBurningHit() {
        play("hold aoso_kazanov:kazanov_chains", "tick 20");
        assertEquals(16.0, player().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(1.8, player().getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        assertEquals(6.5, player().getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);
        IronGolem g = golem(2, 0);
        play("tick 1");
        assertEquals(0, FrameCounts.vertices("pass"));
        play("attack", "tick 1");
        assertEquals(84, g.getHealth(), 1e-3);
        assertTrue(FrameCounts.vertices("pass") > 0, "the chain effect is drawn");
        play("tick 25");
        assertEquals(83, g.getHealth(), 1e-3, "the target burns");
        g.discard();
    }

    @Test
    @Order(5)
    void chainsHookYanksAnEntityAndReelsToABlock() {
        play("hold aoso_kazanov:kazanov_chains", "tick 20");
        IronGolem g = golem(0, 8);
        play("use");
        assertEquals(88, g.getHealth(), 1e-3);
        assertTrue(shown().contains("[sound] aoso_kazanov:chain_clank"));
        play("tick 5");
        assertTrue(g.getZ() - player().getZ() < 3, "yanked close");
        g.discard();
        BlockPos at = player().blockPosition();
        for (int y = 0; y < 4; y++)
            for (int x = -2; x <= 2; x++)
                player().level().setBlock(at.offset(x, y, 20), Blocks.STONE.defaultBlockState(), 3);
        // The launch alone lands the player about 15 blocks out; the reel carries on to the wall.
        play("tick 20", "use", "tick 30");
        assertTrue(player().getZ() - at.getZ() > 18, "reeled to the wall");
    }

    @Test
    @Order(6)
    void chainsWhirlwindHitsOnlyNearbyMobs() {
        play("hold aoso_kazanov:kazanov_chains", "tick 60");
        IronGolem near = golem(3, 0), far = golem(8, 0);
        play("sneak use");
        assertEquals(89, near.getHealth(), 1e-3);
        assertTrue(near.getDeltaMovement().x > 0.5, "thrown outward");
        assertEquals(100, far.getHealth(), 1e-3);
        assertTrue(shown().contains("[sound] aoso_kazanov:chain_whip"));
        play("use");
        assertTrue(shown().isEmpty(), "hook shares the whirlwind cooldown");
        play("tick 25");
        assertEquals(88, near.getHealth(), 1e-3, "set on fire");
        near.discard();
        far.discard();
    }
}
