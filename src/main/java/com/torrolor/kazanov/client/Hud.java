/*
 * Draws a boss bar for the closest Kazanov entity each frame. render finds it through nearest and
 * returns early during Cine or when the hud is hidden. It then eases a displayed health fraction
 * toward the real one and lets a pale chip trail behind it. The static shown, chip and lastPhase
 * carry this animation from frame to frame and snap to the current health whenever the displayed
 * phase changes. The phase colour tints the sigil, the phase label, the gradient fill (darkened by
 * darker) and the pip of the current phase.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** The boss health bar. */
public final class Hud {

    // The sigil beside the name is drawn additively.
    static final RenderPipeline SIGIL_ADD = RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
            .withLocation(AosoKazanov.id("pipeline/gui_textured_add"))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING)).build();

    // The bar's displayed fraction and the lagging "chip" behind it.
    private static float shown = 1f, chip = 1f;
    /**
     * Starting at -1 means the first frame whose phase differs snaps shown and chip to the current
     * health instead of easing down from full.
     */
    private static int lastPhase = -1;

    private Hud() {}

    /** The nearest Kazanov within 260 blocks, or null. */
    static KazanovEntity nearest() {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return null;
        KazanovEntity best = null;
        // The best distance starts at 260 squared, so only entities strictly closer than 260
        // blocks qualify, and no square root is needed. On a tie the entity found first is kept.
        double bd = 260 * 260; // 260 blocks
        for (var e : mc.level.entitiesForRendering()) {
            if (e instanceof KazanovEntity k) {
                double d = k.distanceToSqr(mc.player);
                if (d < bd) { bd = d; best = k; }
            }
        }
        return best;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker d) {
        var mc = Minecraft.getInstance();
        if (Cine.active() || mc.gui.hud.isHidden()) return;
        var k = nearest();
        if (k == null) return;

        float pt = d.getGameTimeDeltaPartialTick(false);
        // The phase the player is seeing; while it lags behind the real one the bar shows full health.
        int p = KazanovRenderer.shownPhase(k, pt);
        boolean fresh = p != k.phase();

        float hp = fresh ? 1f : k.hpFrac();
        // A non-finite health fraction is drawn as a full bar.
        if (!Float.isFinite(hp)) hp = 1f;
        if (p != lastPhase || !Float.isFinite(shown) || !Float.isFinite(chip)) {
            lastPhase = p; chip = hp; shown = hp;
        }
        // Each frame closes 30% of the remaining gap. For example, with shown 1.0 and hp 0.5,
        // shown becomes 0.85 and then 0.745.
        shown = Mth.lerp(0.30f, shown, hp);
        // The chip falls 0.004 per frame but never below shown, and it jumps up at once if shown
        // rises past it. A 0.2 drop therefore takes 50 frames to catch up.
        chip = chip > shown ? Math.max(shown, chip - 0.004f) : shown;

        int W = g.guiWidth();
        // The width is capped at 260, otherwise the screen width minus 80. For example, a width of
        // 300 gives 220.
        int bw = Math.min(260, W - 80);
        // The bar is centred and then shifted 12 right to leave room for the sigil on its left.
        // For example, W 427 gives bw 260 and bx 95.
        int bx = (W - bw) / 2 + 12, by = 18;
        int c = Phase.COLOR[Phase.idx(p)];
        // Pure white becomes a pale blue for the text and fill, while the sigil keeps the raw
        // colour.
        int cc = c == 0xFFFFFF ? 0xE8F6FF : c;

        var font = mc.font;
        float age = k.tickCount + pt;
        int ss = 30;
        float pu = 0.85f + 0.15f * Mth.sin(age * 0.15f);
        // The pulse keeps alpha between 0.70 and 1.0, so the top byte ranges from 178 to 255.
        int a = (int) (pu * 255) << 24;
        // The phase sigil, pulsing and tinted with the phase colour.
        g.blit(SIGIL_ADD, FxClient.sigil(p), bx - ss - 6, by - 10, 0, 0, ss, ss, ss, ss, a | (c & 0xFFFFFF));

        var name = Component.translatable("entity.aoso_kazanov.kazanov").withStyle(s -> s.withBold(true));
        g.text(font, name, bx, by - 11, 0xFFF2EEE8, true);
        // Phase.KEY and Phase.SHOWN_HP are read at p - 1, so the phase number is 1-based.
        Component ph = Component.literal(Phase.roman(p) + "  ").append(Component.translatable("aoso_kazanov.phase." + Phase.KEY[p - 1]));
        g.text(font, ph, bx + bw - font.width(ph), by - 11, 0xFF000000 | cc, true);

        // Frame, track, chip and the health fill.
        g.fill(bx - 1, by - 1, bx + bw + 1, by + 7, 0xFF000000);
        g.fill(bx, by, bx + bw, by + 6, 0xFF1A1418);
        // Both widths are truncated to whole pixels, so very small fractions can draw nothing.
        int wc = (int) (bw * chip), ws = (int) (bw * shown);
        g.fill(bx, by, bx + wc, by + 6, 0xFFE8E0D0);
        int dark = darker(cc, 0.55f);
        g.fillGradient(bx, by, bx + ws, by + 6, 0xFF000000 | cc, 0xFF000000 | dark);
        // The glint moves 3 pixels per tick over a cycle of bw + 40, starting 20 left of the bar.
        // With bw 260 it repeats every 100 ticks, and it is clipped to the filled part.
        int gx = bx + (int) ((age * 3) % (bw + 40)) - 20; // a glint running along the fill
        if (gx > bx && gx < bx + ws) g.fill(Math.max(bx, gx - 6), by, Math.min(bx + ws, gx + 6), by + 2, 0x60FFFFFF);

        long max = Phase.SHOWN_HP[p - 1];
        // While the phase lags, the numbers show the phase maximum, matching the full bar.
        long now = fresh ? max : k.shownHealth();
        String nums = Phase.num(now) + " / " + Phase.num(max);
        g.text(font, nums, bx + bw / 2 - font.width(nums) / 2, by + 20, 0xFFF0E8E0, true);

        Component pw = Component.translatable("aoso_kazanov.hud.power", Phase.num(Phase.power(p)));
        g.text(font, pw, bx, by + 9, 0xFFFFD890, true);
        // The bond line appears only for the real phase and a positive blow worth, rounded to a
        // whole number.
        if (!fresh && k.blowWorth() > 0f) {
            Component bond = Component.translatable("aoso_kazanov.hud.bond", Phase.num(Math.round(k.blowWorth())));
            g.text(font, bond, bx + bw / 2 - font.width(bond) / 2, by + 31, 0xFF9FD8FF, true);
        }

        // One pip per phase: passed, current, still to come.
        for (int i = 1; i <= 11; i++) {
            // Pip 11 sits at bx + bw - 7 and pip 1 at bx + bw - 77. Each pip is 5 pixels wide with
            // a 2 pixel gap.
            int x = bx + bw - (11 - i + 1) * 7;
            int col = i < p ? 0xFF5A4A48 : i == p ? 0xFF000000 | cc : 0xFF2A2226;
            g.fill(x, by + 10, x + 5, by + 15, col);
        }
    }

    /** Scales each RGB channel by k; the result has no alpha. */
    static int darker(int c, float k) {
        // With k 0.55, a channel of 0xFF becomes 140. Callers must OR in an alpha byte themselves.
        int r = (int) (((c >> 16) & 0xFF) * k);
        int gg = (int) (((c >> 8) & 0xFF) * k);
        int b = (int) ((c & 0xFF) * k);
        return r << 16 | gg << 8 | b;
    }
}
