package com.torrolor.kazanov.client;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.SceneScript;

/**
 * Timing of the phase change played in a scene, measured relative to the scene's roar.
 */
public final class Change {
    /** Length of the gathering before the roar, in scene time. */
    public static final float GATHER = 60f;
    public static final float REVEAL = 50f;

    private Change() {
    }

    /** The phase a scene changes into, or {@code -1} if the scene has no change. */
    public static int target(int scene) {
        return switch (scene) {
            // Scenes 8 and 12 have no phase change. Scene 13 changes into phase 8.
            case 1, 2, 3, 4, 5, 6, 7, 9, 10, 11 -> scene;
            case 13 -> 8;
            default -> -1;
        };
    }

    /** The phase the entity's current scene changes into, or {@code -1}. */
    public static int target(KazanovEntity e) {
        return target(e.sceneId());
    }

    /** Scene time since the roar; negative before it, {@code -1000} if the scene has no change. */
    public static float since(KazanovEntity e, float pt) {
        int sc = e.sceneId();
        // The -1000 sentinel lies far below -GATHER, so gather reports 0 for such scenes.
        if (target(sc) < 0) return -1000f;
        return e.sceneTime(pt) - SceneScript.roarAt(sc);
    }

    /** 0→1 over the {@link #GATHER} window before the roar, 0 outside it. */
    public static float gather(KazanovEntity e, float pt) {
        float s = since(e, pt);
        if (s < -GATHER || s >= 0) return 0f;
        // For example, 30 before the roar gives smooth(0.5).
        return Kd.smooth((s + GATHER) / GATHER);
    }

    /** The phase before {@code target}. */
    public static int from(int target) {
        return target - 1;
    }

}
