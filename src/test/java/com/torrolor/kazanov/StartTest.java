/*
 * Checks that typing the start command with argument 1 leaves the player in the ECHO dimension,
 * within 64 blocks of a Kazanov, and shown the coming overlay.
 */
package com.torrolor.kazanov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolor.kazanov.entity.KazanovEntity;

import org.junit.jupiter.api.Test;

class StartTest extends Played {

    @Test
    void startOneBringsThePlayerToKazanovInEcho() {
        play("/kazanov start 1");
        // Plays at most 600 single ticks and stops early once kazanov() finds one in the 64-block
        // box around the player.
        for (int i = 0; i < 600 && kazanov() == null; i++) play("tick 1");
        KazanovEntity k = kazanov();
        assertNotNull(k, "a Kazanov near the player");
        assertEquals(KzReg.ECHO, player().level().dimension());
        assertTrue(k.distanceTo(player()) < 64);
        assertTrue(shown().contains("[overlay] Kazanov is coming..."));
    }
}
