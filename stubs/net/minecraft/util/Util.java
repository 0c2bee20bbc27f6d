// Stand-in for Minecraft's Util: the host is not available here.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private Util() {}

    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), r -> {
                Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
                t.setDaemon(true);
                return t;
            });

    /** Worker threads for jobs off the main thread (daemon: they never keep the process alive). */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
