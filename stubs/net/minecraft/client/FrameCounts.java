// Stand-in host's per-frame draw counts (no renderer here): every draw of a frame adds its vertices.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the last frame drew. Draw paths (RenderPass.drawIndexed, the counting vertex sinks of
 * entity submits and GUI elements) call {@link #add}; {@link Minecraft#frame} resets it at the
 * start of each frame, so after a frame it holds that frame's totals, by source.
 */
public final class FrameCounts {
    private static final Map<String, int[]> BY_SOURCE = new LinkedHashMap<>();
    private static int draws;
    private static long vertices;

    private FrameCounts() {
    }

    /** One draw of {@code vertexCount} vertices, from {@code source} (e.g. "pass", "entity", "gui"). */
    public static void add(String source, int vertexCount) {
        draws++;
        vertices += vertexCount;
        int[] c = BY_SOURCE.computeIfAbsent(source, k -> new int[2]);
        c[0]++;
        c[1] += vertexCount;
    }

    public static int draws(String source) {
        int[] c = BY_SOURCE.get(source);
        return c == null ? 0 : c[0];
    }

    public static int vertices(String source) {
        int[] c = BY_SOURCE.get(source);
        return c == null ? 0 : c[1];
    }

    public static void reset() {
        draws = 0;
        vertices = 0;
        BY_SOURCE.clear();
    }

    /** e.g. "draws=12 vertices=3400 [pass 10/3000, gui 2/400]". */
    public static String summary() {
        StringBuilder b = new StringBuilder("draws=").append(draws).append(" vertices=").append(vertices).append(" [");
        boolean first = true;
        for (Map.Entry<String, int[]> e : BY_SOURCE.entrySet()) {
            if (!first) b.append(", ");
            first = false;
            b.append(e.getKey()).append(' ').append(e.getValue()[0]).append('/').append(e.getValue()[1]);
        }
        return b.append(']').toString();
    }
}
