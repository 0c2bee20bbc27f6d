package com.torrolor.kazanov;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.example.Start;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Test helper: the mod started once per test class through the example, and typed lines played on it. */
public abstract class Played {

    protected static final Start START = new Start();

    /** Plays typed lines as the example does. */
    protected static void play(String... lines) {
        for (String l : lines) START.line(l);
    }

    /** Plays typed lines and returns the lines the host printed meanwhile. */
    protected static List<String> printed(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true, StandardCharsets.UTF_8));
        try {
            play(lines);
        } finally {
            System.setOut(out);
        }
        out.print(b.toString(StandardCharsets.UTF_8));
        return b.toString(StandardCharsets.UTF_8).lines().toList();
    }

    protected static ServerPlayer player() {
        return START.server.getPlayerList().getPlayer(START.player.getUUID());
    }

    /** What the player was shown, translated, and forgets it. */
    protected static List<String> shown() {
        List<String> s = List.copyOf(player().shown);
        player().shown.clear();
        return s;
    }

    /** The Kazanov nearest the player within 64 blocks, or null. */
    protected static KazanovEntity kazanov() {
        ServerPlayer p = player();
        return p.level().getEntitiesOfClass(KazanovEntity.class, p.getBoundingBox().inflate(64), e -> true)
                .stream().findFirst().orElse(null);
    }
}
