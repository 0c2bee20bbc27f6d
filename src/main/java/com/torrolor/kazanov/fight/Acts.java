package com.torrolor.kazanov.fight;

/**
 * Ids and lengths of the Kazanov actions.
 */
public final class Acts {
    public static final int NONE = 0;
    public static final int LEAP = 1;
    public static final int DODGE_L = 2;
    public static final int DODGE_R = 3;
    public static final int BACKFLIP = 4;
    public static final int WIND = 5;
    /**
     * Only the bits above the low 8 of param set the length. The result is at least 3 ticks.
     */
    public static final int STRIKE = 6;      // length taken from param >> 8
    public static final int TAUNT = 7;
    public static final int POWER = 8;
    public static final int DASH = 9;

    /** First of six showcase ids; these hold practically indefinitely. */
    public static final int SHOW = 50;

    /**
     * CROUCH and LANDING are tick counts that share values with WIND and DASH. They are not action
     * ids.
     */
    public static final int CROUCH = 5;      // lead-in before a leap
    public static final int LANDING = 9;     // recovery after a leap
    public static final int DODGE_T = LANDING;
    /**
     * This is 5 + 9 + 1 = 15 ticks.
     */
    public static final int FLIP_T = CROUCH + LANDING + 1;
    public static final int TAUNT_T = 44;
    public static final int POWER_T = 40;
    public static final int TAUNTS = 6;

    private Acts() { }

    public static volatile float PIN = -1f;
    public static volatile float SCENE_PIN = -1f;

    /** Length of an action for the given param. */
    public static int length(int id, int param) {
        return switch (id) {
            // For a leap, param is the flight time. Example: param 20 gives 5 + 20 + 9 = 34 ticks.
            case LEAP -> CROUCH + param + LANDING; // crouch, flight, land
            case DODGE_L, DODGE_R -> DODGE_T;
            case BACKFLIP -> FLIP_T;
            case WIND -> Math.max(1, param);
            case STRIKE -> Math.max(3, param >> 8);
            case TAUNT -> TAUNT_T;
            case POWER -> POWER_T;
            case DASH -> Math.max(4, param);
            // Showcase ids 50 to 55 get 100000 ticks. NONE and any unknown id get 0.
            default -> id >= SHOW && id < SHOW + 6 ? 100000 : 0;
        };
    }
}
