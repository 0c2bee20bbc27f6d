/*
 * Defines a fixed catalog of animation clips as static constants, each built once when the class
 * initializes by chaining calls on the result of Clip.of, which takes a name, a float and a
 * boolean. After that, each at(...) call opens a step whose following calls set values for that
 * step. Across every clip, the at arguments strictly increase, start at 0, and end exactly at the
 * float passed to Clip.of. Fractional steps such as 1.5f or 7.5f occur. The six clips created with
 * true (IDLE, WALK, RUN, HOVER, FLY, GLIDE) repeat their step-0 calls unchanged at their final
 * step. STRIKES and TAUNTS group related clips in arrays, and their order fixes each clip's index.
 */
package com.torrolor.kazanov.client.anim;

/**
 * Каталог вшитых анимационных клипов.
 */
public final class Clips {

    /**
     * The private constructor, together with the final class, means Clips can never be
     * instantiated or subclassed, so it is used only through its static fields.
     */
    private Clips() {}

    // -- Ожидание ---

    public static final Clip IDLE = Clip.of("idle", 80f, true)
            .at(0).legs(-10, 0, 7, 16).x(6, -16).x(8, -4).x(9, 12).drop(0.8f)
                .x(1, 7).x(0, 6).x(13, 0)
                .r(2, -22, 0, 12).x(3, -48).r(4, -30, 0, -10).x(5, -58)
                .roll(-1.2f).side(-0.3f)
            .at(40).legs(-10, 0, 7, 18).x(6, -14).x(8, -6).x(9, 15).drop(1.1f)
                .x(1, 4).x(0, 3).x(13, -3)
                .r(2, -18, 0, 15).x(3, -44).r(4, -26, 0, -13).x(5, -54)
                .roll(1.2f).side(0.3f)
            .at(80).legs(-10, 0, 7, 16).x(6, -16).x(8, -4).x(9, 12).drop(0.8f)
                .x(1, 7).x(0, 6).x(13, 0)
                .r(2, -22, 0, 12).x(3, -48).r(4, -30, 0, -10).x(5, -58)
                .roll(-1.2f).side(-0.3f);

    // -- Ходьба ---

    public static final Clip WALK = Clip.of("walk", 20f, true)
            .at(0).x(6, -30).x(7, 8).x(8, 24).x(9, 26)
                .x(2, 20).x(3, -30).x(4, -26).x(5, -42).x(1, 6).y(1, -5).drop(0.6f)
            .at(5).x(6, -8).x(7, 6).x(8, -2).x(9, 50)
                .x(2, 4).x(4, -8).drop(-0.4f)
            .at(10).x(8, -30).x(9, 8).x(6, 24).x(7, 26)
                .x(4, 20).x(5, -30).x(2, -26).x(3, -42).x(1, 6).y(1, 5).drop(0.6f)
            .at(15).x(8, -8).x(9, 6).x(6, -2).x(7, 50)
                .x(4, 4).x(2, -8).drop(-0.4f)
            .at(20).x(6, -30).x(7, 8).x(8, 24).x(9, 26)
                .x(2, 20).x(3, -30).x(4, -26).x(5, -42).x(1, 6).y(1, -5).drop(0.6f);

    // -- Бег ---

    public static final Clip RUN = Clip.of("run", 20f, true)
            .at(0).x(6, -42).x(7, 14).x(8, 32).x(9, 62)
                .r(2, 42, 0, 10).x(3, -78).r(4, -62, 0, -6).x(5, -100).x(1, 20).y(1, -9)
                .x(0, -14).drop(0.6f).roll(-2.0f)
            .at(3).x(6, -22).x(7, 32).x(8, 8).x(9, 96).drop(1.8f)
            .at(6).x(6, 14).x(7, 22).x(8, -48).x(9, 86).drop(0.3f)
                .r(2, 10, 0, 10).r(4, -20, 0, -6)
            .at(8).x(6, 34).x(7, 48).x(8, -60).x(9, 42).drop(-1.4f)
            .at(10).x(8, -42).x(9, 14).x(6, 32).x(7, 62)
                .r(4, 42, 0, -10).x(5, -78).r(2, -62, 0, 6).x(3, -100).x(1, 20).y(1, 9)
                .x(0, -14).drop(0.6f).roll(2.0f)
            .at(13).x(8, -22).x(9, 32).x(6, 8).x(7, 96).drop(1.8f)
            .at(16).x(8, 14).x(9, 22).x(6, -48).x(7, 86).drop(0.3f)
                .r(4, 10, 0, -10).r(2, -20, 0, 6)
            .at(18).x(8, 34).x(9, 48).x(6, -60).x(7, 42).drop(-1.4f)
            .at(20).x(6, -42).x(7, 14).x(8, 32).x(9, 62)
                .r(2, 42, 0, 10).x(3, -78).r(4, -62, 0, -6).x(5, -100).x(1, 20).y(1, -9)
                .x(0, -14).drop(0.6f).roll(-2.0f);

    // -- Зависание ---

    public static final Clip HOVER = Clip.of("hover", 60f, true)
            .at(0).x(6, -24).x(7, 38).x(8, 6).x(9, 26)
                .z(6, 4).z(8, -4).r(2, -14, 0, 26).x(3, -26).r(4, -14, 0, -26).x(5, -26)
                .x(1, 3).x(0, 2).drop(0f)
            .at(30).x(6, -18).x(7, 32).x(8, 10).x(9, 30)
                .r(2, -10, 0, 31).x(3, -20).r(4, -10, 0, -31).x(5, -20)
                .x(1, 1).x(0, -1).drop(-1.6f)
            .at(60).x(6, -24).x(7, 38).x(8, 6).x(9, 26)
                .z(6, 4).z(8, -4).r(2, -14, 0, 26).x(3, -26).r(4, -14, 0, -26).x(5, -26)
                .x(1, 3).x(0, 2).drop(0f);

    // -- Полёт ---

    public static final Clip FLY = Clip.of("fly", 24f, true)
            .at(0).flip(72).x(0, -62).x(1, 4)
                .r(2, -172, 6, 4).x(3, -6).r(4, 16, 0, -14).x(5, -14)
                .x(6, 12).x(7, 18).x(8, 6).x(9, 30)
            .at(12).flip(70).x(6, 4).x(7, 26).x(8, 14).x(9, 16).x(4, 22)
            .at(24).flip(72).x(0, -62).x(1, 4)
                .r(2, -172, 6, 4).x(3, -6).r(4, 16, 0, -14).x(5, -14)
                .x(6, 12).x(7, 18).x(8, 6).x(9, 30);

    // -- Парение ---

    public static final Clip GLIDE = Clip.of("glide", 40f, true)
            .at(0).flip(24).x(0, -20).x(1, 8)
                .r(2, 36, 0, 24).x(3, -18).r(4, 36, 0, -24).x(5, -18)
                .x(6, 16).x(7, 28).x(8, 26).x(9, 40)
            .at(20).flip(28).r(2, 42, 0, 28).r(4, 42, 0, -28)
                .x(6, 22).x(8, 20).x(7, 36).x(9, 32)
            .at(40).flip(24).x(0, -20).x(1, 8)
                .r(2, 36, 0, 24).x(3, -18).r(4, 36, 0, -24).x(5, -18)
                .x(6, 16).x(7, 28).x(8, 26).x(9, 40);

    // -- Приседание ---

    public static final Clip CROUCH = Clip.of("crouch", 5f, false)
            .at(0).legs(-14, 0, 7, 18).x(1, 7).arms(-20, 0, 12, -45).drop(1f)
            .at(5).e((byte) 3).legs(-64, 0, 9, 98).x(1, 34).x(0, -24)
                .arms(48, 0, 22, -28).drop(6.5f);

    // -- В воздухе ---

    public static final Clip AIR = Clip.of("air", 100f, false)
            .at(0).legs(8, 0, 6, 8).x(1, -4).x(0, -10).arms(-150, 0, 18, -22)
                .drop(-2f)
            .at(35).legs(-72, 0, 10, 112).x(1, 22).x(0, -18).arms(-64, 0, 16, -66)
                .drop(-1f)
            .at(72).x(6, -46).x(7, 58).x(8, -30).x(9, 44).x(1, 14)
                .r(2, -168, 0, 12).x(3, -46).r(4, -46, 0, -52).x(5, -20)
                .drop(-1f)
            .at(100).x(6, -24).x(7, 30).x(8, -14).x(9, 26).x(1, 18)
                .r(2, -140, 0, 10).x(3, -30).r(4, -40, 0, -48)
                .drop(0f);

    // -- Приземление ---

    public static final Clip LAND = Clip.of("land", 9f, false)
            .at(0).x(6, -24).x(7, 30).x(8, -14).x(9, 26).x(1, 18)
                .r(2, -140, 0, 10).x(3, -30).r(4, -40, 0, -48)
                .x(5, -20).drop(0f)
            .at(1.5f).e((byte) 6).x(6, -84).x(7, 104).x(8, 36).x(9, 122)
                .z(6, 8).z(8, -8).x(1, 42).x(0, -32)
                .r(2, -26, 0, 6).x(3, -2).r(4, -30, 0, -46)
                .x(5, -24).drop(9.5f)
            .at(5).x(1, 40).drop(9.2f)
            .at(9).e((byte) 4).legs(-14, 0, 7, 20).x(1, 8).x(0, 2)
                .arms(-24, 0, 12, -50).drop(1.2f);

    // -- Уклонения влево и вправо ---

    public static final Clip DODGE_L = Clip.of("dodge_l", 9f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48).drop(0.8f)
            .at(2).e((byte) 6).x(8, -20).z(8, -26).x(9, 34).x(6, -8)
                .z(6, 8).x(7, 52).x(1, 16).z(1, 14).y(0, -16).roll(-9f)
                .drop(4.2f)
                .r(2, -70, 0, 0).x(3, -112).r(4, -62, 0, -18).x(5, -104)
            .at(6).roll(-6f).drop(3.6f)
            .at(9).e((byte) 4).legs(-10, 0, 7, 16)
                .x(1, 7).z(1, 0).y(0, 0).arms(-22, 0, 12, -48)
                .roll(0.0f).drop(0.8f);

    /**
     * DODGE_R mirrors DODGE_L. Steps 0 and 9 are identical in both clips. At steps 2 and 6, the
     * numeric first arguments are swapped in pairs (6↔8, 7↔9, 2↔4, 3↔5). The signs of all z
     * values, y(0), roll and the last argument of r are negated. For example, DODGE_L has z(8,
     * -26) and r(4, -62, 0, -18) at step 2, which become z(6, 26) and r(2, -62, 0, 18) here. Any
     * edit to one dodge clip needs the mirrored edit in the other to keep them symmetric.
     */
    public static final Clip DODGE_R = Clip.of("dodge_r", 9f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48).drop(0.8f)
            .at(2).e((byte) 6).x(6, -20).z(6, 26).x(7, 34).x(8, -8)
                .z(8, -8).x(9, 52).x(1, 16).z(1, -14).y(0, 16).roll(9f)
                .drop(4.2f)
                .r(4, -70, 0, 0).x(5, -112).r(2, -62, 0, 18).x(3, -104)
            .at(6).roll(6f).drop(3.6f)
            .at(9).e((byte) 4).legs(-10, 0, 7, 16)
                .x(1, 7).z(1, 0).y(0, 0).arms(-22, 0, 12, -48)
                .roll(0.0f).drop(0.8f);

    // -- Сальто назад ---

    public static final Clip BACKFLIP = Clip.of("backflip", 15f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48).drop(0.8f)
                .flip(0)
            .at(2).e((byte) 3).legs(-52, 0, 8, 84).x(1, 24).x(0, -10)
                .arms(44, 0, 18, -24).drop(5.5f).flip(0)
            .at(4).e((byte) 6).legs(6, 0, 5, 6).x(1, -14).x(0, -30)
                .arms(-168, 0, 16, -12).drop(-2f).flip(-30)
            .at(7.5f).e((byte) 1).legs(-96, 0, 10, 128).x(1, 26)
                .x(0, 8).arms(-70, 0, -4, -96).flip(-190)
            .at(11).e((byte) 1).legs(-34, 0, 8, 46).x(1, 12)
                .arms(-30, 0, 62, -20).flip(-336)
            .at(12).e((byte) 3).legs(-46, 0, 9, 74).x(1, 28)
                .arms(-36, 0, 48, -40).drop(5f).flip(-360)
            .at(15).e((byte) 4).legs(-12, 0, 7, 18).x(1, 8).x(0, 4)
                .arms(-24, 0, 12, -50).drop(1f).flip(-360);

    // -- Замах ---

    public static final Clip WIND = Clip.of("wind", 10f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48).drop(0.8f)
            .at(6).e((byte) 3).x(6, 18).x(7, 26).x(8, -30).x(9, 28)
                .z(6, 6).z(8, -6).x(1, 12).y(1, 34).x(0, 4).y(0, -28)
                .r(2, 38, 28, 40).x(3, -104).r(4, -64, 0, 6).x(5, -92)
                .drop(2.2f)
            .at(10).y(1, 38).r(2, 44, 32, 44).x(3, -110);

    // -- Удары ---

    public static final Clip[] STRIKES = {
        Clip.of("hook", 10f, false)
            .at(0).x(6, 18).x(7, 26).x(8, -30).x(9, 28)
                .x(1, 12).y(1, 34).y(0, -20).r(2, 38, 28, 40).x(3, -104)
                .r(4, -64, 0, 6).x(5, -92).drop(2.2f)
            .at(1.5f).e((byte) 6).y(1, -36).y(0, 16)
                .r(2, -92, -72, 8).x(3, -72).r(4, -30, 0, -10).x(5, -80)
                .x(6, -6).x(8, -12).fwd(1.5f)
            .at(4).y(1, -44).r(2, -84, -98, 0).x(3, -62)
            .at(10).e((byte) 4).y(1, -10).y(0, 0).r(2, -40, -10, 14).x(3, -70)
                .r(4, -58, 0, -6).x(5, -96).x(6, -10).x(8, -14)
                .fwd(0.0f),

        Clip.of("straight", 10f, false)
            .at(0).y(1, -14).r(4, -42, 0, -8).x(5, -112).r(2, -40, -10, 14)
                .x(3, -70).x(8, -20).x(9, 20).x(6, 10).x(7, 24)
                .drop(1.5f)
            .at(1.5f).e((byte) 6).y(1, 30).y(0, -10).r(4, -94, 4, 0)
                .x(5, -2).fwd(3f).x(8, -40).x(9, 16).x(6, 22).x(7, 12)
                .drop(2.4f)
            .at(4).r(4, -90, 2, 0).x(5, -6)
            .at(10).e((byte) 4).y(1, 0).y(0, 0).r(4, -56, 0, -8).x(5, -96)
                .fwd(0.0f).x(8, -14).x(6, -8).drop(1f),

        Clip.of("backfist", 10f, false)
            .at(0).spin(0).y(1, 20).r(2, -50, 20, 30).x(3, -90)
                .drop(1.5f)
            .at(0.8f).e((byte) 2).spin(-120).y(1, 8).r(2, -70, 60, 16)
                .x(3, -50).drop(2.2f)
            .at(1.5f).e((byte) 1).spin(-270).y(1, -10).r(2, -88, 92, 0)
                .x(3, -8).drop(2.5f)
                .x(6, -24).x(8, 16).x(7, 24).x(9, 30)
            .at(5).e((byte) 3).spin(-360).r(2, -84, 70, 6).x(3, -20)
            .at(10).e((byte) 4).spin(-360).y(1, 0).r(2, -36, 0, 14)
                .x(3, -60).x(6, -12).x(8, -6).drop(1f),

        Clip.of("uppercut", 10f, false)
            .at(0).x(1, 26).r(2, 34, 0, 16).x(3, -104).legs(-40, 0, 8, 66)
                .drop(5f)
            .at(1.5f).e((byte) 6).x(1, -16).x(0, -26)
                .r(2, -164, -18, 6).x(3, -64).legs(2, 0, 6, 10)
                .drop(-2.5f)
                .r(4, -20, 0, -24).x(5, -50)
            .at(5).r(2, -170, -14, 4).drop(-2f)
            .at(10).e((byte) 4).x(1, 6).x(0, 0).r(2, -40, 0, 14)
                .x(3, -66).legs(-12, 0, 7, 18).drop(1f),

        Clip.of("hammer", 10f, false)
            .at(0).arms(-168, -8, 8, -70).x(1, -16).x(0, -22)
                .legs(-6, 0, 8, 10).drop(-1.5f)
            .at(1.5f).e((byte) 6).arms(-42, 0, 4, -8).x(1, 48)
                .x(0, -36).legs(-58, 0, 11, 86).drop(8f)
            .at(5).x(1, 46).drop(7.6f)
            .at(10).e((byte) 4).arms(-26, 0, 12, -52).x(1, 10)
                .x(0, 0).legs(-12, 0, 7, 18).drop(1.2f)
    };

    /** Позы-насмешки. */
    public static final Clip[] TAUNTS = {
        Clip.of("beckon", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
                .drop(0.8f)
            .at(6).x(1, -6).z(0, 12).x(0, 4)
                .r(4, -78, -14, -4).x(5, -26).r(2, 6, 0, 10)
                .x(3, -14)
            .at(12).x(5, -104)
            .at(16).x(5, -28)
            .at(21).x(5, -104)
            .at(25).x(5, -28)
            .at(36).x(1, -6).z(0, 12)
            .at(44).e((byte) 4).x(1, 7).z(0, 0).x(0, 6)
                .arms(-22, 0, 12, -48),

        Clip.of("neck", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
                .z(0, 0)
            .at(5).r(2, -132, 28, 36).x(3, -124).z(0, -6)
            .at(9).e((byte) 6).z(0, -32)
            .at(14).z(0, -30)
            .at(19).z(0, 0)
            .at(23).e((byte) 6).z(0, 32)
            .at(28).z(0, 30).r(2, -132, 28, 36)
            .at(34).z(0, 0).x(0, -8)
                .r(2, -22, 0, 12).x(3, -48)
            .at(44).x(0, 6),

        Clip.of("fist", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
            .at(8).r(2, -84, -42, 8).x(3, -112).x(0, 12)
                .y(0, -10).x(1, 2).r(4, 8, 0, 10).x(5, -20)
            .at(20).x(3, -120)
            .at(24).e((byte) 6).x(3, -106)
            .at(28).x(3, -122)
            .at(36).x(0, 0).y(0, 0)
            .at(44).e((byte) 4).arms(-22, 0, 12, -48)
                .x(0, 6).x(1, 7),

        Clip.of("folded", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
            .at(8).arms(-52, -46, -6, -104).x(1, -6).x(0, -12)
                .legs(-2, 0, 9, 4)
            .at(36).arms(-52, -46, -6, -104).x(0, -14)
            .at(44).e((byte) 4).arms(-22, 0, 12, -48)
                .x(1, 7).x(0, 6).legs(-10, 0, 7, 16),

        Clip.of("twirl", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
            .at(6).r(2, -96, 44, 46).x(3, -20).y(0, -18)
            .at(10).r(2, -120, 44, 62)
            .at(14).r(2, -96, 44, 78)
            .at(18).r(2, -72, 44, 62)
            .at(22).r(2, -96, 44, 46)
            .at(26).r(2, -120, 44, 62)
            .at(30).r(2, -96, 44, 78)
            .at(34).r(2, -72, 44, 62).y(0, -18)
            .at(44).e((byte) 4).arms(-22, 0, 12, -48).y(0, 0),

        Clip.of("laugh", 44f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48)
                .x(0, 6)
            .at(6).x(0, -36).x(1, -10)
                .r(2, -36, -40, -14).x(3, -112).r(4, -18, 0, -36)
                .x(5, -30)
            .at(9).x(1, -6)
            .at(11).x(1, -12)
            .at(13).x(1, -6)
            .at(15).x(1, -12)
            .at(17).x(1, -6)
            .at(19).x(1, -12)
            .at(21).x(1, -6)
            .at(23).x(1, -12)
            .at(25).x(1, -7)
            .at(32).x(0, -20).x(1, 0)
            .at(44).e((byte) 4).x(0, 6).x(1, 7)
                .arms(-22, 0, 12, -48)
    };

    // -- Набор силы: стойка с дрожью корпуса ---

    public static final Clip POWER = Clip.of("power", 40f, false)
            .at(0).legs(-10, 0, 7, 16).x(1, 7).arms(-22, 0, 12, -48).drop(0.8f)
            .at(8).e((byte) 3).legs(-4, 0, 13, 10).x(1, -12).x(0, -30)
                .arms(12, 0, 24, -32).drop(1.6f)
            .at(12).roll(1.5f)
            .at(14).roll(-1.5f)
            .at(16).roll(1.5f)
            .at(18).roll(-1.5f)
            .at(20).roll(1.5f)
            .at(22).roll(-1.5f)
            .at(24).roll(1.5f)
            .at(26).roll(-1.5f)
            .at(28).roll(0.0f).x(0, -34).arms(16, 0, 28, -36)
            .at(40).e((byte) 4).legs(-10, 0, 7, 16).x(1, 7).x(0, 6)
                .arms(-22, 0, 12, -48).drop(0.8f);

    // -- Рывок ---

    public static final Clip DASH = Clip.of("dash", 10f, false)
            .at(0).flip(30).arms(-60, 0, 20, -40)
            .at(2).e((byte) 6).flip(80).x(0, -70).r(2, -176, 4, 2)
                .x(3, 0).r(4, 20, 0, -8).x(5, -6)
                .x(6, 10).x(8, 14).x(7, 12).x(9, 20)
            .at(10).e((byte) 4).flip(40).x(0, -30)
                .arms(-30, 0, 24, -30);

    // -- Вздрагивание от удара ---

    public static final Clip FLINCH = Clip.of("flinch", 8f, false)
            .at(0).x(1, 0).x(0, 0).drop(0f)
            .at(1.5f).e((byte) 6).x(1, -12).x(0, -16)
                .z(2, 10).z(4, -10).drop(-0.6f)
            .at(8).e((byte) 4).x(1, 0).x(0, 0)
                .z(2, 0).z(4, 0).drop(0f);
}
