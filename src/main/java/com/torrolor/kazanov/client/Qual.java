package com.torrolor.kazanov.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Ступень качества эффектов (0 — полная, 1 — сниженная, 2 — низкая) по сглаженному времени кадра, плюс
 * постепенный прогрев текстур и запекание неба по одному шагу за кадр.
 */
public final class Qual {

    private Qual() {
    }

    private static int level = 0;
    /**
     * −2 means not read yet; −1 means automatic.
     */
    private static int forced = -2;
    private static float ema = 16.7f;
    private static long last;
    private static int hold = 60;

    // --- прогрев ---
    private static ArrayDeque<Identifier> warm;
    private static boolean baked;
    /** Момент последнего вызова {@link #seen()}, в нс. */
    private static long seenAt;

    /** -1/0/1/2 из -Daoso.kazanov.quality или config/aoso_kazanov_quality.txt; -1 — автоматически. */
    static int forced() {
        // Read once and cached. A missing or unreadable file leaves it on automatic.
        if (forced != -2) return forced;
        forced = -1;
        String s = System.getProperty("aoso.kazanov.quality");
        if (s == null) {
            try {
                Path p = Minecraft.getInstance().gameDirectory.toPath().resolve("config/aoso_kazanov_quality.txt");
                if (Files.exists(p)) s = Files.readString(p).trim();
            } catch (Exception ignored) {
            }
        }
        if (s != null) {
            s = s.toLowerCase(Locale.ROOT);
            // Only the first letter matters (h, m, l). Any other text stays automatic.
            if (s.startsWith("h")) forced = 0;
            else if (s.startsWith("m")) forced = 1;
            else if (s.startsWith("l")) forced = 2;
        }
        return forced;
    }

    /** Сколько после {@link #seen()} ступень ещё подстраивается, в нс. */
    private static final long SEEN_MUL = 2_000_000_000L;

    public static void frame() {
        warmStep();
        long now = System.nanoTime();
        // The first frame has no previous timestamp and assumes 16.7 ms.
        float ms = last == 0 ? 16.7f : (now - last) / 1_000_000f;
        last = now;
        // A forced level skips adaptation, but warm-up still advances one step.
        if (forced() >= 0) {
            level = forced;
            return;
        }
        // Паузы и подвисания дольше 0.4 с в среднее не берём.
        if (ms > 400f) return;
        // Exponential average with weight 0.06: each frame, the gap to the current frame time
        // shrinks by 6%.
        ema = ema * 0.94f + ms * 0.06f;
        // Ступень меняем только пока тяжёлые эффекты на экране.
        if (!busy()) return;
        // hold counts frames. After raising the level wait 100 frames, after lowering wait 400,
        // otherwise recheck every 10.
        if (--hold > 0) return;
        // Hysteresis: degrade above 34 ms (about 29 fps) and recover only below 17.5 ms (about 57
        // fps).
        if (ema > 34f && level < 2) {
            level++;
            hold = 100;
        } else if (ema < 17.5f && level > 0) {
            level--;
            hold = 400;
        } else hold = 10;
    }

    /** Идут ли сейчас тяжёлые небесные эффекты. */
    static boolean busy() {
        // Effects count as busy for 2 s after the last seen().
        return SkyFx.active() || SkyFx.inRuin() || (System.nanoTime() - seenAt) < SEEN_MUL;
    }

    /** Отмечает, что эффекты сейчас видны. */
    static void seen() {
        seenAt = System.nanoTime();
    }

    // Одна текстура за кадр; когда очередь пуста — один раз запекаем меши и небо.
    private static void warmStep() {
        // Nothing happens until warmUp() has run.
        if (warm == null) return;
        if (warm.isEmpty()) {
            if (!baked) {
                // Set before baking, so a failing bake is never retried.
                baked = true;
                try {
                    Pieces.tex();
                    Heavens.build();
                    SkyFx.bakeEarth();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        Identifier r = warm.poll();
        try {
            // Forces one texture to load per frame, spreading the load cost instead of stalling on
            // first use.
            Minecraft.getInstance().getTextureManager().getTexture(r);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ставит в очередь прогрева текстуры мода из textures/sky, textures/space и textures/fx.
     */
    public static void warmUp() {
        // Runs only once. If listing fails the queue stays empty and the bake still happens on the
        // next frame.
        if (warm != null) return;
        warm = new ArrayDeque<>();
        try {
            var rm = Minecraft.getInstance().getResourceManager();
            // Sorted so textures warm in the same order on every run.
            rm.listResources("textures", rl -> rl.getPath().endsWith(".png")).keySet().stream()
                    .filter(rl -> rl.getNamespace().equals("aoso_kazanov"))
                    .filter(rl -> rl.getPath().startsWith("textures/sky/")
                            || rl.getPath().startsWith("textures/space/")
                            || rl.getPath().startsWith("textures/fx/"))
                    .sorted().forEach(warm::add);
        } catch (Exception ignored) {
        }
    }

    public static int level() {
        return level;
    }

    /**
     * Кол-во рёбер/долек большого меша.
     */
    public static int n(int full) {
        // Rounds up: at 48, level 1 gives 32 and level 2 gives 16. Never below 1.
        return level == 0 ? full : level == 1 ? Math.max(1, (full * 2 + 2) / 3) : Math.max(1, (full + 2) / 3);
    }

    /**
     * Сегменты кривой, не меньше 8.
     */
    public static int seg(int full) {
        // At 40: 40/30/20. At 10: 10/8/8, because of the floor of 8.
        return level == 0 ? full : level == 1 ? Math.max(8, full * 3 / 4) : Math.max(8, full / 2);
    }

    public static boolean reduced() {
        return level >= 1;
    }

    public static boolean low() {
        return level >= 2;
    }

    /**
     * Множитель яркости 0..1 для крупного объекта у камеры: 1 от 1.2 размера и дальше, 0 ближе 0.35 размера.
     */
    public static float nearFade(double dist, double ringMaj) {
        double t = dist / Math.max(0.001, ringMaj);
        if (t >= 1.2) return 1f;
        // Squared ramp between 0.35 and 1.2 sizes. At 0.775 sizes s = 0.5, so the result is 0.25.
        float s = (float) Mth.clamp((t - 0.35) / 0.85, 0.0, 1.0);
        return s * s;
    }
}
