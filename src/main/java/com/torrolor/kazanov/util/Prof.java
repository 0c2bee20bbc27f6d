/*
 * Collects optional timing and counter statistics for client frames and server ticks and writes
 * them to the log in batches. Profiling is switched on once, at class load, by the presence of a
 * marker file. When it is off, every recording method returns at once and t() returns 0. Callers
 * take a start stamp with t() and pass it to client or server to add elapsed nanoseconds under a
 * name, or add raw amounts with count or serverCount. frame() and tick() must be called once per
 * frame or tick; every 60 frames or 40 ticks they log averages and clear the maps.
 */
package com.torrolor.kazanov.util;

import com.torrolor.kazanov.client.Kd;
import com.torrolor.kazanov.client.Qual;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/** /tmp/kzprof существует → тайминги в лог каждые 60 кадров (клиент) / 40 тиков (сервер). */
public final class Prof {
    /** Битовая маска отключения эффектов, проверяется через off(bit). */
    public static volatile int DBG;
    /**
     * Tests one flag: with DBG = 5, off(4) and off(1) are true and off(2) is false. Because the
     * field is volatile, a write from one thread becomes visible to readers on other threads.
     */
    public static boolean off(int bit) { return (DBG & bit) != 0; }
    private Prof() {}

    /**
     * The file is checked only once, so creating or removing it has no effect until the game
     * restarts.
     */
    public static final boolean ON = new File("/tmp/kzprof").exists();

    /**
     * For each name, element 0 holds the accumulated nanoseconds or amount and element 1 holds the
     * number of records. Insertion order fixes the key order in the log line, and the recording
     * methods lock each map on itself.
     */
    private static final Map<String, long[]> C = new LinkedHashMap<>();
    private static final Map<String, long[]> S = new LinkedHashMap<>();
    private static long frames, frameT0, ticks, tickT0, lastFrame, maxFrame, lastTick, maxTick;

    public static long t() { return ON ? System.nanoTime() : 0; }

    public static void client(String name, long t0) {
        if (!ON) return;
        synchronized (C) { long[] a = C.computeIfAbsent(name, k -> new long[2]); a[0] += System.nanoTime() - t0; a[1]++; }
    }

    public static void count(String name, long n) {
        if (!ON) return;
        // The "#" prefix keeps counts in the same map as timings, but frame() prints them as plain
        // per-frame averages instead of milliseconds.
        synchronized (C) { long[] a = C.computeIfAbsent("#" + name, k -> new long[2]); a[0] += n; a[1]++; }
    }

    public static void server(String name, long t0) {
        if (!ON) return;
        synchronized (S) { long[] a = S.computeIfAbsent(name, k -> new long[2]); a[0] += System.nanoTime() - t0; a[1]++; }
    }

    public static void serverCount(String name, long n) {
        if (!ON) return;
        synchronized (S) { long[] a = S.computeIfAbsent(name, k -> new long[2]); a[0] += n; a[1]++; }
    }

    public static void frame() {
        if (!ON) return;
        long now = System.nanoTime();
        if (frameT0 == 0) frameT0 = now;
        // maxFrame tracks the longest gap between consecutive calls. The first call has no
        // predecessor, so it only sets the stamps.
        if (lastFrame != 0) maxFrame = Math.max(maxFrame, now - lastFrame);
        lastFrame = now;
        if (++frames >= 60) {
            var mc = Minecraft.getInstance();
            StringBuilder b = new StringBuilder();
            // fps is frames divided by the elapsed window: 60 frames over 1.2e9 ns gives 60 * 1e9
            // / 1.2e9 = 50.0. Heap is the used bytes shifted right by 20, which gives whole MiB.
            b.append("KZPROF client fps=").append(String.format("%.1f", frames * 1e9 / (now - frameT0)))
                .append(" maxf=").append(String.format("%.0fms", maxFrame / 1e6))
                .append(" ents=").append(mc.level != null ? mc.level.getEntityCount() : -1)
                .append(" parts=").append(mc.particleEngine.countParticles())
                .append(" heap=").append((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20).append("M")
                .append(" kdv=").append(Kd.VTX / frames).append(" q=").append(Qual.level());
            Kd.VTX = 0; maxFrame = 0;
            synchronized (C) {
                // Each total is divided by the frame count, not by its own record count, so
                // 30,000,000 ns over 60 frames prints 0.50ms.
                for (var en : C.entrySet())
                    if (en.getKey().startsWith("#"))
                        b.append(' ').append(en.getKey()).append('=').append(en.getValue()[0] / frames);
                    else
                        b.append(' ').append(en.getKey()).append('=').append(String.format("%.2fms", en.getValue()[0] / 1e6 / frames));
                C.clear();
            }
            LogUtils.getLogger().info(b.toString());
            // The window restarts at now rather than at zero, so the next fps figure picks up
            // exactly where this one ended.
            frames = 0; frameT0 = now;
        }
    }

    public static void tick(MinecraftServer s) {
        if (!ON) return;
        long now = System.nanoTime();
        if (tickT0 == 0) tickT0 = now;
        if (lastTick != 0) maxTick = Math.max(maxTick, now - lastTick);
        lastTick = now;
        if (++ticks >= 40) {
            int ents = 0;
            // Entities are counted by walking every level, so the reporting tick costs time in
            // proportion to the total number of entities.
            for (var l : s.getAllLevels()) for (var e : l.getAllEntities()) ents++;
            StringBuilder b = new StringBuilder();
            // If 40 ticks span 2e9 ns, tps = 40 * 1e9 / 2e9 = 20.0. mspt comes instead from the
            // server's own average tick time.
            b.append("KZPROF server tps=").append(String.format("%.1f", ticks * 1e9 / (now - tickT0)))
                .append(" mspt=").append(String.format("%.1f", s.getAverageTickTimeNanos() / 1e6))
                .append(" maxt=").append(String.format("%.0fms", maxTick / 1e6))
                .append(" sents=").append(ents);
            maxTick = 0;
            synchronized (S) {
                for (var en : S.entrySet())
                    if (en.getKey().startsWith("#"))
                        b.append(' ').append(en.getKey()).append('=').append(en.getValue()[0] / ticks);
                    else
                        b.append(' ').append(en.getKey()).append('=').append(String.format("%.2fms", en.getValue()[0] / 1e6 / ticks));
                // Clearing the map after each report means every log line covers only its own
                // 40-tick window.
                S.clear();
            }
            LogUtils.getLogger().info(b.toString());
            ticks = 0; tickT0 = now;
        }
    }
}
