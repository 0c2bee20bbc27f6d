package com.torrolor.kazanov.client;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Phase;
import com.torrolor.kazanov.fight.Scenes;
import com.torrolor.kazanov.net.KzNet;
import com.torrolor.kazanov.util.Prof;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Клиент: «пролёт» камеры по якорным точкам сцены; свой кадр-маркер, входной хук управления, титры и плашки. */
public final class Cine {
    private Cine() {}

    private static int scene = -1;
    private static int entity = -1;
    private static Vec3 anchor = Vec3.ZERO;
    private static float yaw;
    private static long start;
    private static Marker cam;
    private static CameraType oldType;
    private static float cy, cp, cr, fov = 70;
    /** Сцена 99: сглаженная точка над боссом, вокруг которой камера кружит орбитой. */
    private static Vec3 showBase;

    public static boolean active() {
        return scene > 0;
    }

    public static void play(KzNet.SceneMsg m) {
        var mc = Minecraft.getInstance();
        // Остановка сцены (отрицательный id) проходит всегда; показ — только если сцены не отключены профилем.
        if (m.scene() >= 0 && Prof.off(16384)) return;
        if (m.scene() < 0) stop();
        else if (mc.level != null) {
            scene = m.scene();
            entity = m.entity();
            anchor = new Vec3(m.x(), m.y(), m.z());
            showBase = null;
            // Мировой yaw сцены берём из пакета.
            yaw = m.yaw();
            start = m.start();
            if (cam == null) {
                cam = new Marker(EntityTypes.MARKER, mc.level);
                // The camera type is recorded only when a new marker is created. Back-to-back
                // scenes therefore keep the player's original type and never the forced
                // FIRST_PERSON.
                oldType = mc.options.getCameraType();
            }
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            // The marker gets its position before it becomes the camera entity, so the first frame
            // does not render from the origin.
            place(0f);
            mc.setCameraEntity(cam);
        }
    }

    public static void stop() {
        var mc = Minecraft.getInstance();
        scene = -1;
        SpaceView.off();
        if (cam != null) {
            if (mc.player != null) mc.setCameraEntity(mc.player);
            if (oldType != null) mc.options.setCameraType(oldType);
            // Clearing the marker makes the next play() record the camera type again.
            cam = null;
        }
    }

    /** Время сцены в тиках с учётом partial tick. */
    static float time(float partial) {
        var mc = Minecraft.getInstance();
        return mc.level == null ? 0f : (mc.level.getGameTime() - start) + partial;
    }

    private static KazanovEntity him() {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        if (mc.level.getEntity(entity) instanceof KazanovEntity k) return k;
        KazanovEntity best = null;
        double bd = Double.MAX_VALUE;
        for (var e : mc.level.entitiesForRendering()) {
            // Without a local player no candidate qualifies, and null is returned.
            if (e instanceof KazanovEntity k && mc.player != null && k.distanceToSqr(mc.player) < bd) {
                bd = k.distanceToSqr(mc.player);
                best = k;
            }
        }
        // The id is cached so later frames take the fast lookup by id.
        if (best != null) entity = best.getId(); // зафиксировали: больше не прыгаем на соседнего
        return best;
    }

    /** Смещение локальных осей сцены → мировые. + = перед/право/вверх (ось +Z до поворота). */
    private static Vec3 rot(double f, double u, double s) {
        Vec3 fw = Vec3.directionFromRotation(0, yaw);
        // This is the right-hand vector on the horizontal plane. At yaw 0, fw = (0,0,1) and rt =
        // (−1,0,0), which is the right side when facing +Z.
        Vec3 rt = new Vec3(-fw.z, 0, fw.x);
        return fw.scale(f).add(0, u, 0).add(rt.scale(s));
    }

    private static void place(float partial) {
        var mc = Minecraft.getInstance();
        if (cam == null || mc.level == null) return;
        float t = time(partial);
        float[] k = Scenes.at(scene, t);
        int mode = (int) k[9];
        var h = him();
        Vec3 base = anchor;
        float sc = 1f;
        if (h != null) {
            base = new Vec3(
                    Mth.lerp(partial, h.xo, h.getX()),
                    Mth.lerp(partial, h.yo, h.getY()),
                    Mth.lerp(partial, h.zo, h.getZ()));
            // масштаб камеры по показанной фазе босса
            var sc0 = KazanovRenderer.shownPhase(h, partial);
            // When the phase scale equals 1.45, sc is 1 and scene offsets are used unscaled.
            sc = Phase.SCALE[Phase.idx(sc0)] / 1.45f;
        }
        Vec3 pos, look;
        if (mode == 6) SpaceView.set(scene, t, partial, k); else SpaceView.off();
        if (scene == 99) {
            // Сцена 99: камера кружит орбитой вокруг сглаженной точки над боссом (не ниже якоря).
            Vec3 want = new Vec3(base.x, Math.max(base.y, anchor.y), base.z);
            // 3600 is 60 squared: a target more than 60 blocks away makes the orbit centre jump to
            // it. Closer targets are approached by 6% of the gap on each call.
            showBase = showBase == null || showBase.distanceToSqr(want) > 3600 ? want : showBase.lerp(want, 0.06);
            double a = t * 0.012, R = 8 * sc;
            pos = showBase.add(Math.cos(a) * R, 2.4 * sc, Math.sin(a) * R);
            look = showBase.add(0, 1.6 * sc, 0);
            // From here on, scene 99 is matched by scene number. A mode of −1 makes no mode branch
            // below apply.
            mode = -1; // дальше сцена 99 обрабатывается по номеру сцены, а не по режиму
        } else switch (mode) {
            // камера и взгляд — от позиции босса, с его масштабом
            case 1 -> {
                pos = base.add(rot(k[1], k[2], k[3]).scale(sc));
                look = base.add(rot(k[4], k[5], k[6]).scale(sc));
            }
            // камера от якоря, взгляд — на босса
            case 2 -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = base.add(rot(k[4], k[5], k[6]).scale(sc));
            }
            // взгляд на Луну; k5 — подъём взгляда
            case 3 -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = pos.add(Heavens.moonDir(partial).add(0, k[5], 0).normalize().scale(100));
            }
            // взгляд в направлении Земли; k5 — подъём взгляда
            case 4 -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = pos.add(Scenes.EARTH_DIR.add(0, k[5], 0).normalize().scale(100));
            }
            // взгляд в разрыв
            case 5 -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = pos.add(Rift.focus().scale(100));
            }
            // вид вертикально вверх над якорем
            case 6 -> {
                pos = anchor.add(0, 6, 0);
                // The tiny horizontal offset keeps the vector off the exact vertical. Pitch comes
                // out at about −89.99° instead of exactly −90°.
                look = pos.add(0.01, 100, 0);
            }
            // взгляд по заданному направлению (k4, k5, k6)
            case 7 -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = pos.add(new Vec3(k[4], k[5], k[6]).normalize().scale(100));
            }
            default -> {
                pos = anchor.add(rot(k[1], k[2], k[3]));
                look = anchor.add(rot(k[4], k[5], k[6]));
            }
        }
        // Лёгкое покачивание «ручной камеры»; амплитуда растёт с масштабом. Не для сцены 99 и вида в зенит.
        if (scene != 99 && mode != 6) {
            double amp = 0.05 * Math.max(1, sc);
            pos = pos.add(Math.sin(t * 0.071) * amp + Math.sin(t * 0.173) * amp * 0.4,
                    Math.sin(t * 0.093 + 1) * amp * 0.7,
                    Math.cos(t * 0.061) * amp);
            look = look.add(Math.sin(t * 0.05 + 2) * amp * 0.6, Math.cos(t * 0.067) * amp * 0.5, 0);
        }
        // Если между целью и камерой блок — ставим камеру у препятствия со стороны цели (сдвиг ≤ 0.6 блока).
        if (scene == 99 || mode == 1 || mode == 2) {
            // The ray runs from the look target back toward the camera, so the first block hit is
            // the one nearest the target.
            var bh = mc.level.clip(new ClipContext(look, pos, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
            // If the target itself sits inside a solid-rendering block, the ray hits at once. In
            // that case the camera is left where it is.
            if (bh.getType() != HitResult.Type.MISS
                    && !mc.level.getBlockState(BlockPos.containing(look)).isSolidRender()) {
                Vec3 back = look.subtract(pos);
                // Steps from the hit point toward the target by half the distance, capped at 0.6.
                // A distance of 10 gives a 0.6 step; a distance of 0.8 gives 0.4.
                pos = bh.getLocation().add(back.normalize().scale(Math.min(0.6, back.length() * 0.5)));
            }
        }
        // Эхо: держим камеру не ниже 1.3 блока над поверхностью
        if (mc.level.dimension() == KzReg.ECHO) {
            int top = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(pos.x), Mth.floor(pos.z));
            // This only applies when the column has blocks above the bottom two layers. With top =
            // 64, the camera is kept at y ≥ 65.3.
            if (top > mc.level.getMinY() + 1 && pos.y < top + 1.3) pos = new Vec3(pos.x, top + 1.3, pos.z);
        }
        // не тонуть: если внутри жидкости — выносим вверх
        for (int i = 0; i < 40 && !mc.level.getFluidState(BlockPos.containing(pos)).isEmpty(); i++) {
            pos = pos.add(0, 1, 0);
        }
        // углы камеры считаем вручную из вектора взгляда
        Vec3 d = look.subtract(pos);
        // Converts the look vector to Minecraft yaw, where 0 faces +Z. For d = (0,0,1), atan2
        // gives 90°, so yaw is 0. For d = (−1,0,0) it gives 180°, so yaw is 90.
        cy = (float) (Mth.atan2(d.z, d.x) * 180 / Mth.PI) - 90;
        // Pitch is negated because Minecraft pitch is negative when looking up. For d = (0,1,1)
        // the result is −45°.
        cp = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 180 / Mth.PI);
        cr = k[8];
        fov = k[7];
        cam.setPos(pos.x, pos.y, pos.z);
        // Setting the previous position and rotation equal to the current ones leaves no gap for
        // partial-tick interpolation. The marker then renders exactly where this frame placed it.
        cam.xo = pos.x;
        cam.yo = pos.y;
        cam.zo = pos.z;
        cam.setYRot(cy);
        cam.setXRot(cp);
        cam.yRotO = cy;
        cam.xRotO = cp;
    }

    // === хуки ===

    public static void frameEnd(RenderFrameEvent.Post e) {
        Prof.frame();
        Qual.frame();
    }

    public static void frame(RenderFrameEvent.Pre e) {
        if (scene <= 0) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            stop();
            return;
        }
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The scene ends 40 ticks after its length even if no stop message arrives.
        if (time(partial) > Scenes.length(scene) + 40) {
            stop();
            return;
        }
        // After a level change the old marker belongs to the previous level, so a new one is made.
        if (cam != null && cam.level() != mc.level) cam = new Marker(EntityTypes.MARKER, mc.level);
        // Takes the camera back if anything else switched it during the scene.
        if (cam != null && mc.getCameraEntity() != cam) mc.setCameraEntity(cam);
        place(partial);
    }

    public static void angles(ViewportEvent.ComputeCameraAngles e) {
        if (scene > 0 && cam != null) {
            e.setYaw(cy);
            e.setPitch(cp);
            e.setRoll(cr);
        }
    }

    public static void fov(ViewportEvent.ComputeFov e) {
        if (scene > 0 && cam != null) e.setFOV(fov);
    }

    public static void hand(RenderHandEvent e) {
        if (scene > 0) e.setCanceled(true);
    }

    /** Во время сцены ввод движения игрока обнуляется. */
    public static void input(MovementInputUpdateEvent e) {
        if (scene > 0) {
            e.getInput().keyPresses = Input.EMPTY;
            e.getInput().moveVector = Vec2.ZERO;
        }
    }

    /** Во время сцены прячем все слои GUI, кроме своих. */
    public static void hideGui(RenderGuiLayerEvent.Pre e) {
        if (scene > 0 && !e.getName().getNamespace().equals("aoso_kazanov")) {
            e.setCanceled(true);
        }
    }

    // === HUD сцен: кинополосы, плашки, титры ===

    public static void render(GuiGraphicsExtractor g, DeltaTracker dt) {
        if (scene <= 0) return;
        var mc = Minecraft.getInstance();
        float partial = dt.getGameTimeDeltaPartialTick(false);
        float t = time(partial);
        int W = g.guiWidth(), H = g.guiHeight();
        var font = mc.font;

        if (scene == 99) return; // Шоу — без кинополос и титров

        // Кинополосы: до 11.5% высоты, въезжают за 14 тиков и уезжают к концу сцены.
        float in = Kd.smooth(t / 14f);
        // The argument is 0 at length − 4 ticks and 1 at length + 6.
        float out = 1f - Kd.smooth((t - Scenes.length(scene) + 4f) / 10f);
        float bar = in * out;
        // The bar is at most 11.5% of the height: at H = 240 that is 27 px per bar.
        int lb = (int) (H * 0.115f * bar);
        g.fill(0, 0, W, lb, 0xFF000000);
        g.fill(0, H - lb, W, H, 0xFF000000);

        // Титр фазы — с заданного момента сцены до её конца.
        int tit = Scenes.titleAt(scene);
        if (tit >= 0 && t >= tit) {
            title(g, font, Scenes.titlePhase(scene), t - tit, Scenes.length(scene) - tit, W, H);
        }

        // Реплики: имя говорящего и строка текста над нижней полосой.
        for (int[] l : Scenes.lines(scene)) {
            // Each line holds {start tick, text key suffix, duration}.
            if (t < l[0] || t > l[0] + l[2]) continue;
            float a = Kd.life(t - l[0], l[2], 6f, 8f);
            var who = Component.translatable("aoso_kazanov.speaker");
            var what = Component.translatable("aoso_kazanov.scene." + l[1]);
            int y = H - lb - 22;
            // The 0.05 floor keeps alpha at least 12 out of 255.
            int alpha = (int) (Mth.clamp(a, 0.05f, 1f) * 255f) << 24;
            g.text(font, what, (W - font.width(what)) / 2, y, alpha | 0xF2EEE8, true);
            g.text(font, who, (W - font.width(who)) / 2, y - 12, alpha | 0xFF9A50, true);
        }

        // Цветные затемнения и вспышки: нарастание, удержание, спад.
        for (int[] f : Scenes.fades(scene)) {
            // Each fade holds {start, full from, full until, end, RGB}.
            if (t < f[0] || t > f[3]) continue;
            // Math.max(1, …) keeps the division defined when a ramp has zero length.
            float v = t < f[1] ? (t - f[0]) / Math.max(1, f[1] - f[0])
                    : t <= f[2] ? 1f : 1f - (t - f[2]) / Math.max(1, f[3] - f[2]);
            int a = (int) (Mth.clamp(v, 0f, 1f) * 0xFF);
            // Any alpha in the colour is masked off; alpha comes only from the ramp.
            g.fill(0, 0, W, H, (a << 24) | (f[4] & 0xFFFFFF));
        }
    }

    /**
     * Титр фазы: печать цвета фазы, номер фазы, имя, сила и ХП на затемнённой подложке.
     * Размер печати — от min(W,H).
     */
    static void title(GuiGraphicsExtractor g, Font font,
                       int phase, float t, float posTicks, int W, int H) {
        float in = Kd.smooth(t / 14f);
        // Fade-out starts 18 ticks before posTicks and takes 16 ticks.
        float out = 1f - Kd.smooth((t - posTicks + 18f) / 16f);
        float a = in * out;
        if (a <= 0.01f) return;
        int tc = Phase.COLOR[Phase.idx(phase)];
        int slab = (int) (a * 150);
        // затемняющая подложка: сверху градиент, ниже сплошная
        g.fillGradient(0, (int) (H * 0.18f), W, (int) (H * 0.50f), 0x00000000, slab << 24);
        g.fill(0, (int) (H * 0.50f), W, (int) (H * 0.86f), slab << 24);
        int c = tc, time = (int) (a * 0.9f * 255) << 24;
        var sig = FxClient.sigil(phase);
        float micro = 1f + 0.06f * net.minecraft.util.Mth.sin(t * 0.25f); // пульсация печати
        // The size starts at 1.25× and settles to 1× as the fade-in completes. With min(W,H) = 240
        // the resting size is about 67 px, pulsing ±6%.
        int sz = (int) (Math.min(W, H) * 0.28f * (1.25f - 0.25f * in) * micro); // оседает и дышит
        int sx = W / 2 - sz / 2, sy = (int) (H * 0.36f) - sz / 2;
        g.blit(Hud.SIGIL_ADD,
                sig, sx, sy, 0f, 0f, sz, sz, sz, sz, time | (c & 0xFFFFFF));
        // светлое ядро печати поверх
        g.blit(Hud.SIGIL_ADD,
                sig, sx + sz / 8, sy + sz / 8, 0f, 0f, sz * 3 / 4, sz * 3 / 4, sz * 3 / 4, sz * 3 / 4,
                ((int) (a * 0.35f * 255) << 24) | 0xFFFFFF);
        int wa = (int) (a * 255) << 24;
        var ms = g.pose();
        // подпись под глифом
        ms.pushMatrix();
        ms.translate(W / 2f, sy + sz + 6);
        ms.scale(1.4f, 1.4f);
        var ph = Component.translatable("aoso_kazanov.title.phase", Phase.roman(phase));
        g.text(font, ph, -font.width(ph) / 2, 0, wa | 0xD8D0C8, true);
        ms.popMatrix();
        // имя фазы — крупнее
        ms.pushMatrix();
        ms.translate(W / 2f, sy + sz + 22);
        ms.scale(2.4f, 2.4f);
        // Phase is 1-based here, so phase − 1 indexes KEY.
        var name = Component.translatable("aoso_kazanov.phase." + Phase.KEY[phase - 1]);
        g.text(font, name, -font.width(name) / 2, 0,
                wa | (c == 0xFFFFFF ? 0xE8F6FF : c), true);
        ms.popMatrix();
        var pw = Component.translatable("aoso_kazanov.title.power", Phase.num(Phase.power(phase)));
        g.text(font, pw, W / 2 - font.width(pw) / 2, sy + sz + 50, wa | 0xFFE0A0, true);
        // ХП — последняя строка по центру
        var hp = Component.translatable("aoso_kazanov.title.hp",
                Phase.num(Phase.SHOWN_HP[phase - 1]));
        g.text(font, hp, W / 2 - font.width(hp) / 2, sy + sz + 62, wa | 0xC0B8B0, true);
    }
}
