package com.torrolor.kazanov.client;

/**
 * The form parts that {@link KazanovLayer#create} hangs on the skeleton (the f2_ to f11_
 * children), one entry per part in the same order, and how {@link FormRig} shows them. The part
 * of form N is seen only in phase N.
 */
final class FormData {
    private FormData() {}

    /** FormRig.A_NONE, short so the ANIM table stays readable. */
    private static final int NO = FormRig.A_NONE;

    /** Child name, as KazanovLayer defines it. */
    static final String[] NAME = {
            // f2
            "f2_crag0", "f2_crag1", "f2_crag2", "f2_crag3", "f2_brow", "f2_chest", "f2_spine0",
            "f2_spine1", "f2_spine2", "f2_boulder_r", "f2_boulder_l", "f2_shard_r", "f2_shard_l",
            "f2_shard2_r", "f2_shard2_l", "f2_fist_r", "f2_fist_l", "f2_knuck_r", "f2_knuck_l",
            "f2_knee_r", "f2_knee_l", "f2_boot_r", "f2_boot_l",
            // f3
            "f3_prong0", "f3_prong1", "f3_prong2", "f3_prong3", "f3_prong4", "f3_prong5", "f3_mask",
            "f3_gorget", "f3_flue0", "f3_flue1", "f3_flue2", "f3_flue3", "f3_brazier_r", "f3_brazier_l",
            "f3_cuff_r", "f3_cuff_l", "f3_sabaton_r", "f3_sabaton_l",
            // f4
            "f4_rod_r", "f4_rod_l", "f4_visor", "f4_wheel", "f4_seg0", "f4_seg1", "f4_seg2", "f4_seg3",
            "f4_seg4", "f4_seg5", "f4_seg6", "f4_seg7", "f4_seg8", "f4_seg9", "f4_mount", "f4_fin_r",
            "f4_fin_l", "f4_fin2_r", "f4_fin2_l", "f4_coil0_r", "f4_coil0_l", "f4_coil1_r",
            "f4_coil1_l", "f4_coil2_r", "f4_coil2_l", "f4_shinfin_r", "f4_shinfin_l",
            // f5
            "f5_horn0_r", "f5_horn0_l", "f5_horn1_r", "f5_horn1_l", "f5_horn2_r", "f5_horn2_l",
            "f5_horn3_r", "f5_horn3_l", "f5_wing_r", "f5_wing_l", "f5_bone0_r", "f5_bone0_l",
            "f5_bone1_r", "f5_bone1_l", "f5_bone2_r", "f5_bone2_l", "f5_bone3_r", "f5_bone3_l",
            "f5_tail0", "f5_tail1", "f5_tail2", "f5_spade", "f5_thorn0", "f5_thorn1", "f5_thorn2",
            "f5_claw0_r", "f5_claw0_l", "f5_claw1_r", "f5_claw1_l", "f5_claw2_r", "f5_claw2_l",
            "f5_spur_r", "f5_spur_l",
            // f6
            "f6_crown", "f6_band_f", "f6_band_b", "f6_band_w", "f6_band_e", "f6_pt0", "f6_pt1",
            "f6_pt2", "f6_pt3", "f6_pt4", "f6_pt5", "f6_pt6", "f6_pt7", "f6_gem", "f6_cape",
            "f6_clasp_r", "f6_clasp_l", "f6_sash", "f6_paul0_r", "f6_paul0_l", "f6_paul1_r",
            "f6_paul1_l", "f6_flare_r", "f6_flare_l", "f6_bracer_r", "f6_bracer_l", "f6_greave_r",
            "f6_greave_l",
            // f7
            "f7_moon", "f7_arc0", "f7_arc1", "f7_arc2", "f7_arc3", "f7_arc4", "f7_arc5", "f7_arc6",
            "f7_arc7", "f7_arc8", "f7_arc9", "f7_arc10", "f7_arc11", "f7_arc12", "f7_hair0", "f7_hair1",
            "f7_hair2", "f7_hair3", "f7_hair4", "f7_side_r", "f7_side_l", "f7_diadem", "f7_disc",
            "f7_veil", "f7_paul_r", "f7_paul_l", "f7_tip_r", "f7_tip_l", "f7_band_r", "f7_band_l",
            // f8
            "f8_crest", "f8_ray0", "f8_ray1", "f8_ray2", "f8_ray3", "f8_ray4", "f8_cheek_r",
            "f8_cheek_l", "f8_sun", "f8_disc", "f8_core", "f8_plate", "f8_paul0_r", "f8_paul0_l",
            "f8_paul1_r", "f8_paul1_l", "f8_paul2_r", "f8_paul2_l", "f8_gaunt_r", "f8_gaunt_l",
            "f8_thigh_r", "f8_thigh_l", "f8_greave_r", "f8_greave_l",
            // f9
            "f9_thorn0", "f9_thorn1", "f9_thorn2", "f9_thorn3", "f9_thorn4", "f9_thorn5", "f9_thorn6",
            "f9_thorn7", "f9_thorn8", "f9_tatter0", "f9_tatter1", "f9_tatter2", "f9_tatter3",
            "f9_tatter4", "f9_tatter5", "f9_shard0", "f9_shard1", "f9_shard2", "f9_shard_r",
            "f9_shard_l", "f9_mask",
            // f10
            "f10_star", "f10_disc", "f10_seg0", "f10_seg1", "f10_seg2", "f10_seg3", "f10_seg4",
            "f10_seg5", "f10_seg6", "f10_seg7", "f10_seg8", "f10_seg9", "f10_seg10", "f10_seg11",
            "f10_seg12", "f10_seg13", "f10_seg14", "f10_seg15", "f10_seg16", "f10_seg17", "f10_core",
            "f10_ring_r", "f10_ring_l", "f10_legring_r", "f10_legring_l",
            // f11
            "f11_eye", "f11_horn0_r", "f11_horn0_l", "f11_horn1_r", "f11_horn1_l", "f11_horn2_r",
            "f11_horn2_l"};

    /**
     * Where the part hangs: 0..9 index {head, body, rightArm, rightFore, leftArm, leftFore,
     * rightLeg, rightShin, leftLeg, leftShin}; -1 - i is the earlier form part i (a group such as
     * f4_wheel, or the previous piece of a horn or tail chain).
     */
    static final int[] PARENT = {
            // f2
            0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 4, 2, 4, 2, 4, 3, 5, 3, 5, 6, 8, 7, 9,
            // f3
            0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 4, 3, 5, 7, 9,
            // f4
            0, 0, 0, 1, -45, -45, -45, -45, -45, -45, -45, -45, -45, -45, 1, 2, 4, 2, 4, 3, 5, 3, 5, 3,
            5, 7, 9,
            // f5
            0, 0, -69, -70, -71, -72, -73, -74, 1, 1, -77, -78, -77, -78, -77, -78, -77, -78, 1, -87,
            -88, -89, 1, 1, 1, 3, 5, 3, 5, 3, 5, 2, 4,
            // f6
            0, -102, -102, -102, -102, -102, -102, -102, -102, -102, -102, -102, -102, -102, 1, 1, 1, 1,
            2, 4, 2, 4, 2, 4, 3, 5, 7, 9,
            // f7
            0, -130, -130, -130, -130, -130, -130, -130, -130, -130, -130, -130, -130, -130, 0, 0, 0, 0,
            0, 0, 0, 0, 1, 1, 2, 4, 2, 4, 3, 5,
            // f8
            0, 0, 0, 0, 0, 0, 0, 0, 1, -168, 1, 1, 2, 4, 2, 4, 2, 4, 3, 5, 6, 8, 7, 9,
            // f9
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 4, 0,
            // f10
            0, 1, -206, -206, -206, -206, -206, -206, -206, -206, -206, -206, -206, -206, -206, -206,
            -206, -206, -206, -206, 1, 3, 5, 7, 9,
            // f11
            0, 0, 0, -231, -232, -233, -234};

    /** The phase whose form shows the part. */
    static final int[] PHASE = {
            // f2
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            // f3
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            // f4
            4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
            // f5
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5,
            // f6
            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            // f7
            7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            // f8
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            // f9
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            // f10
            10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 10,
            // f11
            11, 11, 11, 11, 11, 11, 11};

    /**
     * Ticks after the change lands before the part starts to grow: the body first, then the head
     * and arms, forearms and legs, the shins last; rows of like pieces one tick apart, and each
     * piece of a chain three ticks after the piece it hangs on.
     */
    static final float[] DELAY = {
            // f2
            2, 3, 4, 5, 2, 0, 0, 1, 2, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 8, 8,
            // f3
            2, 3, 4, 5, 6, 7, 2, 0, 0, 1, 2, 3, 4, 4, 6, 6, 8, 8,
            // f4
            2, 2, 2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 4, 4, 4, 4, 6, 6, 7, 7, 8, 8, 8, 8,
            // f5
            2, 2, 5, 5, 8, 8, 11, 11, 0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 0, 3, 6, 9, 0, 1, 2, 6, 6, 7, 7, 8,
            8, 4, 4,
            // f6
            2, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9, 10, 3, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 6, 6, 8, 8,
            // f7
            2, 9, 8, 7, 6, 5, 4, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5, 6, 2, 2, 2, 0, 0, 4, 4, 4, 4, 6, 6,
            // f8
            2, 2, 3, 4, 5, 6, 2, 2, 0, 3, 0, 0, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 8, 8,
            // f9
            2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2, 3, 4, 5, 0, 0, 0, 4, 4, 2,
            // f10
            2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 0, 6, 6, 8, 8,
            // f11
            2, 2, 2, 5, 5, 8, 8};

    /**
     * Offset in pixels, in the parent's frame, that the part flies in from while it grows (x, y,
     * z per part). Stone for phase 2 comes up from the ground; the hollow shards and the ring
     * segments of phases 4 and 10 come in from outside their ring.
     */
    static final float[] FLY = {
            // f2
            -10, 26, -4, // f2_crag0
            2, 30, 6, // f2_crag1
            10, 26, -2, // f2_crag2
            3, 28, 10, // f2_crag3
            0, 0, 0,  0, 0, 0, // f2_brow .. f2_chest
            0, 22, 12, // f2_spine0
            0, 20, 14, // f2_spine1
            0, 18, 12, // f2_spine2
            -14, 20, 4, // f2_boulder_r
            14, 20, 4, // f2_boulder_l
            -12, 16, -6, // f2_shard_r
            12, 16, -6, // f2_shard_l
            -10, 18, 8, // f2_shard2_r
            10, 18, 8, // f2_shard2_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f2_fist_r .. f2_knee_l
            0, 0, 0,  0, 0, 0, // f2_boot_r .. f2_boot_l
            // f3
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f3_prong0 .. f3_prong5
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f3_mask .. f3_flue3
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f3_brazier_r .. f3_sabaton_l
            // f4
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f4_rod_r .. f4_wheel
            10, 0, 0, // f4_seg0
            8.09f, 5.88f, 0, // f4_seg1
            3.09f, 9.51f, 0, // f4_seg2
            -3.09f, 9.51f, 0, // f4_seg3
            -8.09f, 5.88f, 0, // f4_seg4
            -10, 0, 0, // f4_seg5
            -8.09f, -5.88f, 0, // f4_seg6
            -3.09f, -9.51f, 0, // f4_seg7
            3.09f, -9.51f, 0, // f4_seg8
            8.09f, -5.88f, 0, // f4_seg9
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f4_mount .. f4_coil0_r
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f4_coil0_l .. f4_shinfin_r
            0, 0, 0, // f4_shinfin_l
            // f5
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_horn0_r .. f5_horn2_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_horn3_r .. f5_bone0_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_bone1_r .. f5_bone3_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_tail0 .. f5_thorn1
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_thorn2 .. f5_claw2_r
            0, 0, 0,  0, 0, 0,  0, 0, 0, // f5_claw2_l .. f5_spur_l
            // f6
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f6_crown .. f6_pt0
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f6_pt1 .. f6_pt6
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f6_pt7 .. f6_sash
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f6_paul0_r .. f6_flare_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f6_bracer_r .. f6_greave_l
            // f7
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f7_moon .. f7_arc4
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f7_arc5 .. f7_arc10
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f7_arc11 .. f7_hair3
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f7_hair4 .. f7_veil
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f7_paul_r .. f7_band_l
            // f8
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f8_crest .. f8_ray4
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f8_cheek_r .. f8_plate
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f8_paul0_r .. f8_paul2_l
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f8_gaunt_r .. f8_greave_l
            // f9
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f9_thorn0 .. f9_thorn5
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f9_thorn6 .. f9_tatter2
            0, 0, 0,  0, 0, 0,  0, 0, 0, // f9_tatter3 .. f9_tatter5
            10, -6, -8, // f9_shard0
            -12, 4, 6, // f9_shard1
            0, -14, 10, // f9_shard2
            -8, -10, 0, // f9_shard_r
            8, -10, 0, // f9_shard_l
            0, 0, 0, // f9_mask
            // f10
            0, 0, 0,  0, 0, 0, // f10_star .. f10_disc
            12, 0, 0, // f10_seg0
            11.28f, 0, 4.1f, // f10_seg1
            9.19f, 0, 7.71f, // f10_seg2
            6, 0, 10.39f, // f10_seg3
            2.08f, 0, 11.82f, // f10_seg4
            -2.08f, 0, 11.82f, // f10_seg5
            -6, 0, 10.39f, // f10_seg6
            -9.19f, 0, 7.71f, // f10_seg7
            -11.28f, 0, 4.1f, // f10_seg8
            -12, 0, 0, // f10_seg9
            -11.28f, 0, -4.1f, // f10_seg10
            -9.19f, 0, -7.71f, // f10_seg11
            -6, 0, -10.39f, // f10_seg12
            -2.08f, 0, -11.82f, // f10_seg13
            2.08f, 0, -11.82f, // f10_seg14
            6, 0, -10.39f, // f10_seg15
            9.19f, 0, -7.71f, // f10_seg16
            11.28f, 0, -4.1f, // f10_seg17
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f10_core .. f10_legring_l
            // f11
            0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0,  0, 0, 0, // f11_eye .. f11_horn2_r
            0, 0, 0 // f11_horn2_l
};

    /** The part's idle motion, one of the FormRig.A_* codes. */
    static final int[] ANIM = {
            // f2
            NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            // f3
            NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            // f4
            NO, NO, NO, FormRig.A_SPINZ, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            NO, NO, NO, NO, NO, NO, NO,
            // f5
            NO, NO, NO, NO, NO, NO, NO, NO, FormRig.A_WING, FormRig.A_WING, NO, NO, NO, NO, NO, NO, NO,
            NO, FormRig.A_SWAY, FormRig.A_SWAY, FormRig.A_SWAY, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            NO, NO,
            // f6
            NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, FormRig.A_CAPE, NO, NO, NO, NO, NO,
            NO, NO, NO, NO, NO, NO, NO, NO,
            // f7
            FormRig.A_BOB, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, FormRig.A_HAIR,
            FormRig.A_HAIR, FormRig.A_HAIR, FormRig.A_HAIR, FormRig.A_HAIR, FormRig.A_HAIR,
            FormRig.A_HAIR, NO, NO, FormRig.A_CAPE, NO, NO, NO, NO, NO, NO,
            // f8
            NO, NO, NO, NO, NO, NO, NO, NO, FormRig.A_SPINZ, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            NO, NO, NO, NO,
            // f9
            NO, NO, NO, NO, NO, NO, NO, NO, NO, FormRig.A_SWAY, FormRig.A_SWAY, FormRig.A_SWAY,
            FormRig.A_SWAY, FormRig.A_SWAY, FormRig.A_SWAY, FormRig.A_SPINX, FormRig.A_SPINX,
            FormRig.A_SPINX, FormRig.A_BOB, FormRig.A_BOB, NO,
            // f10
            FormRig.A_SPINZ, FormRig.A_SPINY, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO, NO,
            NO, NO, NO, NO, FormRig.A_SPINZ, NO, NO, FormRig.A_SPINY, FormRig.A_SPINY,
            // f11
            NO, NO, NO, NO, NO, NO, NO};

    /**
     * Strength of the motion: radians per tick for the spins, else the swing in radians (pixels for
     * A_BOB). A negative value turns the other way, so the left wing mirrors the right.
     */
    static final float[] AMT = {
            // f2
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f3
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f4
            0, 0, 0, 0.05f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f5
            0, 0, 0, 0, 0, 0, 0, 0, 0.12f, -0.12f, 0, 0, 0, 0, 0, 0, 0, 0, 0.06f, 0.08f, 0.1f, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f6
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f7
            0.6f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f, 0.03f,
            0.03f, 0, 0, 0.6f, 0, 0, 0, 0, 0, 0,
            // f8
            0, 0, 0, 0, 0, 0, 0, 0, 0.008f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // f9
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.04f, -0.05f, 0.03f,
            0.5f, 0.5f, 0,
            // f10
            -0.05f, 0.03f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.04f, 0, 0, 0.06f,
            -0.06f,
            // f11
            0, 0, 0, 0, 0, 0, 0};
}
