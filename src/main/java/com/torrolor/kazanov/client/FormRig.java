/*
 * Drives the extra form parts of the model. init finds each form part under its parent bone or
 * parent form part and hides it. apply, run every frame, shows only the parts whose phase matches
 * the shown phase, grows them in during a change and adds their idle motion. It also switches the
 * base model's mane spikes, locks, pauldrons, collar and tail on or off per phase. init must run
 * first, otherwise m.forms is null and apply returns at once.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.entity.KazanovEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Внешний вид по формам. Болванки форм (FormData) приклеены к шарнирам
 * скелета модели; здесь решается, какие из них видны и как они двигаются.
 */
public final class FormRig {
    private FormRig() {
    }

    /**
     * Codes stored in FormData.ANIM that pick the idle motion in apply; A_NONE and any unknown
     * code leave the part still.
     */
    static final int A_NONE = 0;
    static final int A_SPINZ = 1;
    static final int A_SPINY = 2;
    static final int A_SWAY = 3;
    static final int A_BOB = 4;
    static final int A_CAPE = 5;
    static final int A_WING = 6;
    static final int A_SPINX = 7;
    static final int A_HAIR = 8;

    /** Навешивает болванки на скелет и прячет их. */
    public static void init(KazanovModel m) {
        // Order matters: a non-negative FormData.PARENT value indexes this array, so 0 is head and
        // 9 is leftShin.
        ModelPart[] bones = {m.head, m.body, m.rightArm, m.rightFore, m.leftArm, m.leftFore, m.rightLeg, m.rightShin,
                m.leftLeg, m.leftShin};
        int n = FormData.NAME.length;
        ModelPart[] f = new ModelPart[n];
        for (int i = 0; i < n; i++) {
            int par = FormData.PARENT[i];
            // A negative parent names an earlier form part, -1 - par, so -1 means form 0 and -3
            // means form 2. f is filled in index order, so that part needs a lower index than i or
            // it is still null here.
            ModelPart p = par >= 0 ? bones[par] : f[-1 - par];
            f[i] = p.getChild(FormData.NAME[i]);
            f[i].visible = false;
        }
        m.forms = f;
    }

    /** Ease-out с перелётом: 1 + 2.9*(x-1)^3 + 1.9*(x-1)^2. Лишь чуть за единицу. */
    static float backOut(float x) {
        // Outside 0..1 the result is clamped; at x = 0 the formula also gives 1 - 2.9 + 1.9 = 0.
        // Example: x = 0.5 gives y = -0.5 and 1 - 0.3625 + 0.475 = 1.1125, near the peak of about
        // 1.12.
        if (x <= 0f) {
            return 0f;
        }
        if (x >= 1f) {
            return 1f;
        }
        float c1 = 1.9f;
        float c3 = c1 + 1f;
        float y = x - 1f;
        return 1f + c3 * y * y * y + c1 * y * y;
    }

    // какие формы сохраняют детали базовой модели
    static boolean keepsMane(int p) {
        // Phase numbers come from KazanovRenderer.shownPhase; keepsPauldrons is true for every
        // phase except 2, 6, 7 and 8.
        return p == 1 || p == 4 || p == 10;
    }

    static boolean keepsLocks(int p) {
        return p == 1 || p == 4 || p == 6 || p == 10;
    }

    static boolean keepsPauldrons(int p) {
        return p != 2 && p != 6 && p != 7 && p != 8;
    }

    /** Показывает болванки текущей формы и анимирует их появление по DELAY/FLY. */
    public static void apply(KazanovModel m, KazanovEntity e, float pt, float age) {
        ModelPart[] f = m.forms;
        if (f == null) {
            return;
        }
        int p = KazanovRenderer.shownPhase(e, pt);
        float since = Change.since(e, pt);
        // Parts grow in only while the shown phase is already the change target and since lies in
        // [0, 80); otherwise g stays 1.
        boolean growing = Change.target(e) == p && since >= 0 && since < 80f;
        float flow = Math.max(0f, m.tailB.xRot);

        // формы
        for (int i = 0; i < f.length; i++) {
            ModelPart part = f[i];
            boolean on = FormData.PHASE[i] == p;
            part.visible = on;
            if (!on) {
                continue;
            }
            // Every motion below adds to the pose, so the rest pose is restored first or offsets
            // would pile up frame after frame.
            part.resetPose();
            float g = 1f;
            if (growing) {
                // рост с задержкой DELAY; детали с FLY прилетают издалека
                float d = since - FormData.DELAY[i];
                // Growth starts DELAY after the change and reaches full size 9 later. Example:
                // DELAY 10 and since 14.5 give d 4.5, x 0.5, g about 1.11.
                g = backOut(d / 9f);
                float far = 1f - Kd.smooth(d / 16f);
                if (far > 0f) {
                    part.x += FormData.FLY[3 * i] * far;
                    part.y += FormData.FLY[3 * i + 1] * far;
                    part.z += FormData.FLY[3 * i + 2] * far;
                    // Only parts with a non-zero FLY vector also spin in and get g raised, so they
                    // stay visible while travelling.
                    if (FormData.FLY[3 * i] != 0f || FormData.FLY[3 * i + 1] != 0f || FormData.FLY[3 * i + 2] != 0f) {
                        g = Math.max(g, Kd.smooth(d / 4f));
                        part.xRot += far * 2.5f;
                        part.yRot += far * 1.7f;
                    }
                }
            }
            // Before its delay d is negative and g is 0, so the part is hidden rather than drawn
            // at near-zero scale.
            if (g < 0.02f) {
                part.visible = false;
                continue;
            }
            part.zScale = g;
            part.yScale = g;
            part.xScale = g;

            float a = FormData.AMT[i];
            switch (FormData.ANIM[i]) {
                case A_SPINZ -> part.zRot += age * a;
                case A_SPINY -> part.yRot += age * a;
                case A_SPINX -> part.xRot += age * a;
                // Offsets such as i * 0.9 keep parts with the same motion from moving in step.
                case A_SWAY -> part.xRot += Mth.sin(age * 0.12f + i * 0.9f) * a + flow * 0.3f;
                case A_BOB -> part.y += Mth.sin(age * 0.09f + i * 1.3f) * a;
                case A_CAPE -> part.xRot += flow * a + Mth.sin(age * 0.1f) * 0.03f;
                case A_WING -> {
                    part.yRot += Mth.sin(age * 0.07f) * a;
                    part.xRot += Mth.sin(age * 0.07f + 1f) * a * 0.5f;
                }
                case A_HAIR -> part.xRot += Mth.sin(age * 0.1f + i * 0.7f) * a + flow * 0.6f;
                default -> {
                }
            }
        }

        // детали базовой модели: в своих формах, иначе прячем
        boolean mane = keepsMane(p);
        for (int i = 0; i < m.spikes.length; i++) {
            ModelPart s = m.spikes[i];
            s.visible = mane;
            if (mane && (p == 4 || p == 10)) {
                // в формах 4 и 10 шипы гривы откинуты назад и дрожат
                s.xRot = Mth.lerp(0.8f, s.xRot, -0.2f - 0.05f * (i % 3)) + Mth.sin(age * 0.6f + i) * 0.03f;
                s.zRot *= 1.35f;
            }
        }
        boolean locks = keepsLocks(p);
        for (ModelPart l : m.locks) {
            l.visible = locks;
        }

        // в форме 10 наплечья раздвинуты, подняты и покачиваются
        m.paulR.resetPose();
        m.paulL.resetPose();
        boolean pauls = keepsPauldrons(p);
        m.paulL.visible = m.paulR.visible = pauls;
        if (p == 10) {
            // b stays within ±0.6; the right pauldron rises by 2 + b and the left by 2 - b, so
            // they bob in opposite directions.
            float b = Mth.sin(age * 0.08f) * 0.6f;
            m.paulR.x -= 3.5f;
            m.paulL.x += 3.5f;
            m.paulR.y -= 2f + b;
            m.paulL.y -= 2f - b;
            m.paulR.zRot -= 0.25f;
            m.paulL.zRot += 0.25f;
        }

        // воротник скрыт в форме 3, хвост — в формах 6, 7 и 9
        m.collar.visible = p != 3;
        m.tailB.visible = p != 6 && p != 7 && p != 9;
    }
}
