/*
 * Builds, entirely in code, the geometry of a jointed humanoid model: a tree of named parts, each
 * with boxes, a pivot and a rotation, all textured from one 128 by 128 sheet. create() starts from
 * an empty mesh and adds six root parts: head, body, two arms and two legs. Each arm and leg gets
 * a second segment hung at its elbow or knee. Every decorative piece is then attached to one of
 * these parts, or to an empty grouping part under them, so it follows that part's pose. Nothing is
 * kept between calls, and each call returns a fresh definition with the same content.
 */
package com.torrolor.kazanov.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static holder for the layer builder; it keeps no state, so every call to create() yields an
 * equal definition.
 */
public final class KazanovLayer {
    /**
     * Private so no instance can be made; the class is used only through its static method.
     */
    private KazanovLayer() {}

    /**
     * Units are model pixels and Y grows downward, so a box from y -8 to 0 sits above its pivot.
     * addBox takes a minimum corner and a size in the part's own space, measured from its pivot.
     * PartPose places that pivot in the parent's space and adds rotations in radians about it. A
     * child inherits every offset and rotation of its ancestors, which is why limb decorations are
     * attached to the exact segment they must move with.
     */
    public static LayerDefinition create() {
        // The mesh owns the root; every part added below is reachable from it and is baked into
        // the returned definition.
        MeshDefinition mesh = new MeshDefinition();
        // The root has no cubes or pose of its own, so its six direct children are the only parts
        // placed straight into model space.
        PartDefinition root = mesh.getRoot();

        // The head pivot is at the origin, the neck, and its base box spans y -8 to 0. The extra
        // boxes are each a little larger than the surface they cover. For example the 8.5-wide
        // band sits 0.25 proud of the 8-wide head on each side, so the two never share a plane.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8)
                        .texOffs(94, 13).addBox(-4.25f, -6.7f, -4.25f, 8.5f, 1, 8.5f)
                        .texOffs(90, 19).addBox(-0.65f, -7, -4.6f, 1.3f, 1.5f, 0.45f)
                        .texOffs(119, 23).addBox(-1.5f, -1.3f, -4.45f, 3, 2.1f, 0.8f),
                PartPose.offset(0, 0, 0));
        // Holds no cubes and draws nothing, but it still creates a child named "hat" under the
        // head that can be found and posed like any other part.
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0, 0, 0));
        // The hair starts at texture u 32 because the head's 8x8x8 box at (0,0) fills u 0 to 32
        // and v 0 to 16 in the box layout, which is 2×(depth+width) across and depth+height down.
        // Of the three boxes, the back panel spans z 3.4 to 5 and reaches y -6.2 + 11.6 = 5.4,
        // below the neck. The side wrap ends exactly at z 3.4, where that panel begins.
        head.addOrReplaceChild("hair",
                CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-4.7f, -9.4f, -4.7f, 9.4f, 3, 9.4f)
                        .texOffs(0, 16).addBox(-5, -6.2f, 3.4f, 10, 11.6f, 1.6f)
                        .texOffs(32, 13).addBox(-4.7f, -6.0f, -3.6f, 9.4f, 3.6f, 7),
                PartPose.offset(0, 0, 0));

        // Ten spikes follow, and each box runs from minus its height up to 0, so the spike grows
        // out of its pivot along the part's rotated up axis. The negative X rotations, about -0.6
        // to -1.75, tip the spikes toward +Z, the side the long hair panel hangs on. spike8 and
        // spike9 are exact mirror twins: x and zRot change sign, everything else is equal.
        head.addOrReplaceChild("spike0",
                CubeListBuilder.create().texOffs(76, 48).addBox(-1.3f, -4.956f, -1.1f, 2.6f, 4.956f, 2.2f),
                PartPose.offsetAndRotation(-3.4f, -8.6f, -3f, -0.90f, 0, -0.5f));
        head.addOrReplaceChild("spike1",
                CubeListBuilder.create().texOffs(106, 47).addBox(-1.4f, -5.664f, -1.2f, 2.8f, 5.664f, 2.4f),
                PartPose.offsetAndRotation(-0.6f, -9f, -3.4f, -1, 0, 0.1f));
        head.addOrReplaceChild("spike2",
                CubeListBuilder.create().texOffs(86, 48).addBox(-1.3f, -5.192f, -1.1f, 2.6f, 5.192f, 2.2f),
                PartPose.offsetAndRotation(2.6f, -8.8f, -3f, -0.95f, 0, 0.55f));
        head.addOrReplaceChild("spike3",
                CubeListBuilder.create().texOffs(96, 48).addBox(-1.1f, -4.484f, -1.3f, 2.2f, 4.484f, 2.6f),
                PartPose.offsetAndRotation(-4.4f, -7.4f, -0.6f, -0.6f, 0, -1.05f));
        head.addOrReplaceChild("spike4",
                CubeListBuilder.create().texOffs(0, 49).addBox(-1.1f, -4.484f, -1.3f, 2.2f, 4.484f, 2.6f),
                PartPose.offsetAndRotation(4.4f, -7.4f, -0.4f, -0.6f, 0, 1.05f));
        head.addOrReplaceChild("spike5",
                CubeListBuilder.create().texOffs(40, 48).addBox(-1.5f, -4.956f, -1.4f, 3, 4.956f, 2.8f),
                PartPose.offsetAndRotation(-2f, -9.2f, 0.6f, -1.25f, 0, -0.3f));
        head.addOrReplaceChild("spike6",
                CubeListBuilder.create().texOffs(52, 48).addBox(-1.5f, -4.72f, -1.4f, 3, 4.72f, 2.8f),
                PartPose.offsetAndRotation(1.8f, -9.2f, 0.8f, -1.3f, 0, 0.3f));
        head.addOrReplaceChild("spike7",
                CubeListBuilder.create().texOffs(64, 48).addBox(-1.7f, -4.248f, -1.3f, 3.4f, 4.248f, 2.6f),
                PartPose.offsetAndRotation(0, -8.6f, 3f, -1.6f, 0, 0));
        head.addOrReplaceChild("spike8",
                CubeListBuilder.create().texOffs(21, 49).addBox(-1.3f, -3.776f, -1.2f, 2.6f, 3.776f, 2.4f),
                PartPose.offsetAndRotation(-3.4f, -7.6f, 3.4f, -1.75f, 0, -0.5f));
        head.addOrReplaceChild("spike9",
                CubeListBuilder.create().texOffs(64, 55).addBox(-1.3f, -3.776f, -1.2f, 2.6f, 3.776f, 2.4f),
                PartPose.offsetAndRotation(3.4f, -7.6f, 3.4f, -1.75f, 0, 0.5f));

        // Unlike the spikes, each lock box runs from y 0 down to its height, so it hangs below its
        // pivot. lock0 to lock2 sit on the hairline at z about -4.6, in front of the -4 face
        // plane. lock3 and lock4 hang at x ±4.5, just outside the head's 4-unit half width.
        head.addOrReplaceChild("lock0",
                CubeListBuilder.create().texOffs(122, 8).addBox(-0.8f, 0, -0.5f, 1.6f, 3.4f, 1),
                PartPose.offsetAndRotation(-0.3f, -8.2f, -4.7f, 0.20f, 0, 0.1f));
        // mirror() flips the texture horizontally for every following addBox until mirror(false)
        // resets it. Here lock1 reuses lock0's texture spot (122,8) reversed. The reset matters
        // because the flag stays on the builder for later boxes.
        head.addOrReplaceChild("lock1",
                CubeListBuilder.create().texOffs(122, 8).mirror().addBox(-0.6f, 0, -0.5f, 1.2f, 2.4f, 1).mirror(false),
                PartPose.offsetAndRotation(1.6f, -8.2f, -4.6f, 0.22f, 0, 0.25f));
        head.addOrReplaceChild("lock2",
                CubeListBuilder.create().texOffs(122, 8).addBox(-0.6f, 0, -0.5f, 1.2f, 2.2f, 1),
                PartPose.offsetAndRotation(-1.9f, -8.2f, -4.6f, 0.22f, 0, -0.25f));
        head.addOrReplaceChild("lock3",
                CubeListBuilder.create().texOffs(122, 0).addBox(-0.6f, 0, -0.9f, 1.2f, 5.4f, 1.8f),
                PartPose.offsetAndRotation(-4.5f, -6.6f, -3.4f, 0.10f, 0, 0.12f));
        // Mirror twin of lock3: x and zRot change sign and the texture is flipped, and the box is
        // 0.2 shorter (5.2 against 5.4).
        head.addOrReplaceChild("lock4",
                CubeListBuilder.create().texOffs(122, 0).mirror().addBox(-0.6f, 0, -0.9f, 1.2f, 5.2f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(4.5f, -6.6f, -3.4f, 0.10f, 0, -0.12f));

        // The body pivot is at the waist, model y 12, and its base box spans y -12 to 0 from
        // there, so in model space it covers y 0 to 12. Every body child is positioned from that
        // waist pivot, so a child at y -12 lands at the neck. The second box starts at u 94
        // because the 8x12x4 box at u 70 takes 2×(4+8) = 24 columns.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(70, 0).addBox(-4, -12, -2, 8, 12, 4)
                        .texOffs(94, 0).addBox(-4.35f, -11.7f, -2.55f, 8.7f, 7.7f, 5.1f)
                        .texOffs(56, 33).addBox(-4.55f, -4.2f, -2.75f, 9.1f, 1.9f, 5.5f)
                        .texOffs(56, 24).addBox(-1.35f, -4.5f, -3.2f, 2.7f, 2.5f, 0.5f)
                        .texOffs(119, 26).addBox(-1.15f, -9.55f, -3.35f, 2.3f, 2.3f, 0.6f),
                PartPose.offset(0, 12, 0));

        // Four identical 10-long bars from texture (29,56) cross in pairs. chain_a and chain_b sit
        // on the front at z -2.95, just outside the body's -2.55 surface layer, with zRot +0.66
        // and -0.66; chain_c and chain_d repeat this on the back at +2.95. Each box runs x -5 to
        // 5, so it turns about its own midpoint.
        body.addOrReplaceChild("chain_a",
                CubeListBuilder.create().texOffs(29, 56).addBox(-5, -0.35f, -0.3f, 10, 0.7f, 0.6f),
                PartPose.offsetAndRotation(0, -8.4f, -2.95f, 0, 0, 0.66f));
        body.addOrReplaceChild("chain_b",
                CubeListBuilder.create().texOffs(29, 56).addBox(-5, -0.35f, -0.3f, 10, 0.7f, 0.6f),
                PartPose.offsetAndRotation(0, -8.4f, -2.95f, 0, 0, -0.66f));
        body.addOrReplaceChild("chain_c",
                CubeListBuilder.create().texOffs(29, 56).addBox(-5, -0.35f, -0.3f, 10, 0.7f, 0.6f),
                PartPose.offsetAndRotation(0, -8.4f, 2.95f, 0, 0, 0.66f));
        body.addOrReplaceChild("chain_d",
                CubeListBuilder.create().texOffs(29, 56).addBox(-5, -0.35f, -0.3f, 10, 0.7f, 0.6f),
                PartPose.offsetAndRotation(0, -8.4f, 2.95f, 0, 0, -0.66f));

        // The collar pivot at body y -12 is the top of the torso, the same height as the head
        // pivot. Its two raised side pieces share texture (10,49), with the second one flipped.
        // Under the mirror rule, -6 with width 1.1 becomes 6 - 1.1 = 4.9.
        body.addOrReplaceChild("collar",
                CubeListBuilder.create()
                        .texOffs(65, 23).addBox(-5, -1.3f, -3.2f, 10, 2.7f, 6.4f)
                        .texOffs(10, 49).addBox(-6, -3.8f, -2.2f, 1.1f, 2.6f, 4.2f)
                        .texOffs(10, 49).mirror().addBox(4.9f, -3.8f, -2.2f, 1.1f, 2.6f, 4.2f).mirror(false)
                        .texOffs(10, 56).addBox(-4.2f, -2.9f, 2.6f, 8.4f, 1.8f, 0.7f),
                PartPose.offset(0, -12, 0));

        // Both boxes hang from the pivot at y -2.6 in body space and run downward, the flap 7.4
        // long with a thin 3.4-tall band over its top.
        body.addOrReplaceChild("tail_r",
                CubeListBuilder.create()
                        .texOffs(117, 47).addBox(-2.2f, 0, -0.5f, 4.4f, 7.4f, 1)
                        .texOffs(86, 33).addBox(-2.5f, -0.1f, -0.95f, 5, 3.4f, 0.6f),
                PartPose.offsetAndRotation(-2.1f, -2.6f, -2.6f, -0.03f, 0, -0.04f));
        // Because tail_r's boxes are already centred on x 0 (-2.2 to 2.2 and -2.5 to 2.5), the
        // mirror twin only flips the texture and the signs of the pivot x and zRot.
        body.addOrReplaceChild("tail_l",
                CubeListBuilder.create()
                        .texOffs(117, 47).mirror().addBox(-2.2f, 0, -0.5f, 4.4f, 7.4f, 1).mirror(false)
                        .texOffs(86, 33).mirror().addBox(-2.5f, -0.1f, -0.95f, 5, 3.4f, 0.6f).mirror(false),
                PartPose.offsetAndRotation(2.1f, -2.6f, -2.6f, -0.03f, 0, 0.04f));
        // The back flap sits at z 2.7, just behind the 2.55 surface layer, and runs 13.8 down from
        // body y -2.6. In model space that is 9.4 to 23.2, near the 24 ground line. The 0.05 X
        // rotation swings its lower end slightly toward +Z.
        body.addOrReplaceChild("tail_b",
                CubeListBuilder.create().texOffs(98, 23).addBox(-4.7f, 0, -0.5f, 9.4f, 13.8f, 1),
                PartPose.offsetAndRotation(0, -2.6f, 2.7f, 0.05f, 0, 0));

        // The shoulder pivot is at (-5, 2). The base box spans x -3 to 1 and y -2 to 4, so the
        // upper arm is only 6 tall and the forearm child supplies the other 6. The 4.6-wide ring
        // at y 2.6 to 4.1 covers the elbow end of the upper arm.
        PartDefinition rightarm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(24, 24).addBox(-3, -2, -2, 4, 6, 4)
                        .texOffs(40, 41).addBox(-3.3f, 2.6f, -2.3f, 4.6f, 1.5f, 4.6f),
                PartPose.offset(-5, 2, 0));

        // The forearm pivot is at y 4, where the upper-arm box ends, so rotating this part bends
        // the arm at the elbow while the shoulder part carries it. Its base box covers arm y 4 to
        // 10, giving a 12-unit arm. The three 0.7-wide fingers at x -2.85, -1.55 and -0.25 are 1.3
        // apart and share texture (90,16), hanging from y 6.3 to 7.8.
        PartDefinition rightarmJ = rightarm.addOrReplaceChild("right_fore",
                CubeListBuilder.create()
                        .texOffs(24, 30).addBox(-3, 0, -2, 4, 6, 4)
                        .texOffs(86, 38).addBox(-3.4f, 0.4f, -2.4f, 4.8f, 4.4f, 4.8f)
                        .texOffs(59, 41).addBox(-3.35f, 4.7f, -2.35f, 4.7f, 1.8f, 4.7f)
                        .texOffs(90, 16).addBox(-2.85f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f)
                        .texOffs(90, 16).addBox(-1.55f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f)
                        .texOffs(90, 16).addBox(-0.25f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f),
                PartPose.offset(0, 4, 0));

        // The pauldron is a child of the upper arm at the shoulder pivot, so it does not move when
        // only the forearm bends. Its -0.12 Z tilt is also inherited by the spikes added to it.
        // Its boxes step down and outward: top at y -3.1, a wider band from -0.6, and the lowest
        // plate from 1.3.
        PartDefinition paulr = rightarm.addOrReplaceChild("paul_r",
                CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-3.9f, -3.1f, -2.9f, 5.8f, 3.6f, 5.8f)
                        .texOffs(106, 38).addBox(-4.3f, -0.6f, -3.1f, 4.8f, 2.4f, 6.2f)
                        .texOffs(0, 40).addBox(-4.6f, 1.3f, -3.2f, 3.8f, 2, 6.4f),
                PartPose.offsetAndRotation(0, 0, 0, 0, 0, -0.12f));
        // The spikes are pivoted at y -3, on the pauldron's top face at -3.1. The two short ones
        // at z ∓1.7 mirror each other in X rotation (∓0.08), and the middle one is 4.4 long. Their
        // negative zRot leans them toward -X, the side this arm sits on.
        paulr.addOrReplaceChild("pspike_r0",
                CubeListBuilder.create().texOffs(85, 16).addBox(-0.6f, -3, -0.6f, 1.2f, 3, 1.2f),
                PartPose.offsetAndRotation(-2.6f, -3f, -1.7f, -0.08f, 0, -0.42f));
        paulr.addOrReplaceChild("pspike_r1",
                CubeListBuilder.create().texOffs(24, 16).addBox(-0.75f, -4.4f, -0.75f, 1.5f, 4.4f, 1.5f),
                PartPose.offsetAndRotation(-2.2f, -3f, 0f, 0, 0, -0.3f));
        paulr.addOrReplaceChild("pspike_r2",
                CubeListBuilder.create().texOffs(85, 16).addBox(-0.6f, -3, -0.6f, 1.2f, 3, 1.2f),
                PartPose.offsetAndRotation(-2.6f, -3f, 1.7f, 0.08f, 0, -0.42f));

        // The left arm mirrors the right across x 0. The pivot is at +5, the texture offsets are
        // the same with mirror() on, and each box's min x becomes -(right min x) - width, for
        // example -(-3) - 4 = -1. The left-limb boxes further down follow this rule, with pivot x,
        // yRot and zRot negated and xRot kept. A change to a right-side box therefore needs the
        // matching change on the left.
        PartDefinition leftarm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(24, 24).mirror().addBox(-1, -2, -2, 4, 6, 4).mirror(false)
                        .texOffs(40, 41).mirror().addBox(-1.3f, 2.6f, -2.3f, 4.6f, 1.5f, 4.6f).mirror(false),
                PartPose.offset(5, 2, 0));

        // The fingers at 2.15, 0.85 and -0.45 are the right ones reflected: -(-2.85) - 0.7 = 2.15,
        // and so on.
        PartDefinition leftarmJ = leftarm.addOrReplaceChild("left_fore",
                CubeListBuilder.create()
                        .texOffs(24, 30).mirror().addBox(-1, 0, -2, 4, 6, 4).mirror(false)
                        .texOffs(86, 38).mirror().addBox(-1.4f, 0.4f, -2.4f, 4.8f, 4.4f, 4.8f).mirror(false)
                        .texOffs(59, 41).mirror().addBox(-1.35f, 4.7f, -2.35f, 4.7f, 1.8f, 4.7f).mirror(false)
                        .texOffs(90, 16).mirror().addBox(2.15f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f).mirror(false)
                        .texOffs(90, 16).mirror().addBox(0.85f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f).mirror(false)
                        .texOffs(90, 16).mirror().addBox(-0.45f, 6.3f, -2.55f, 0.7f, 1.5f, 0.7f).mirror(false),
                PartPose.offset(0, 4, 0));

        // The zRot is +0.12 against the right's -0.12, so the two pauldrons tilt symmetrically,
        // and the spikes below flip their signs the same way.
        PartDefinition paull = leftarm.addOrReplaceChild("paul_l",
                CubeListBuilder.create()
                        .texOffs(0, 30).mirror().addBox(-1.9f, -3.1f, -2.9f, 5.8f, 3.6f, 5.8f).mirror(false)
                        .texOffs(106, 38).mirror().addBox(-0.5f, -0.6f, -3.1f, 4.8f, 2.4f, 6.2f).mirror(false)
                        .texOffs(0, 40).mirror().addBox(0.8f, 1.3f, -3.2f, 3.8f, 2, 6.4f).mirror(false),
                PartPose.offsetAndRotation(0, 0, 0, 0, 0, 0.12f));
        paull.addOrReplaceChild("pspike_l0",
                CubeListBuilder.create().texOffs(85, 16).mirror().addBox(-0.6f, -3, -0.6f, 1.2f, 3, 1.2f).mirror(false),
                PartPose.offsetAndRotation(2.6f, -3f, -1.7f, -0.08f, 0, 0.42f));
        paull.addOrReplaceChild("pspike_l1",
                CubeListBuilder.create().texOffs(24, 16).mirror().addBox(-0.75f, -4.4f, -0.75f, 1.5f, 4.4f, 1.5f).mirror(false),
                PartPose.offsetAndRotation(2.2f, -3f, 0f, 0, 0, 0.3f));
        paull.addOrReplaceChild("pspike_l2",
                CubeListBuilder.create().texOffs(85, 16).mirror().addBox(-0.6f, -3, -0.6f, 1.2f, 3, 1.2f).mirror(false),
                PartPose.offsetAndRotation(2.6f, -3f, 1.7f, 0.08f, 0, 0.42f));

        // The hip pivot is at model y 12, level with the waist pivot. The upper box spans 0 to 6
        // and the shin adds 6 more, so a straight leg reaches model y 24, the ground line. The two
        // small front boxes stand out from the leg's -2 front face at z -2.85 and -3.55.
        PartDefinition rightleg = root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(40, 24).addBox(-2, 0, -2, 4, 6, 4)
                        .texOffs(51, 56).addBox(-2.1f, 4.4f, -2.85f, 4.2f, 2.5f, 1)
                        .texOffs(65, 13).addBox(-0.5f, 4.9f, -3.55f, 1, 1.4f, 0.8f),
                PartPose.offset(-1.9f, 12, 0));
        // The shin pivot at y 6 is where the thigh box ends, so rotating this part bends the leg
        // at the knee. The last box is 5.2 deep from z -2.9, reaching further forward than the
        // 4-deep leg, and sits at the bottom of the leg from y 4.3 to 6.
        PartDefinition rightlegJ = rightleg.addOrReplaceChild("right_shin",
                CubeListBuilder.create()
                        .texOffs(40, 30).addBox(-2, 0, -2, 4, 6, 4)
                        .texOffs(21, 40).addBox(-2.3f, 0.6f, -2.3f, 4.6f, 3.8f, 4.6f)
                        .texOffs(65, 16).addBox(-2.35f, 4.3f, -2.9f, 4.7f, 1.7f, 5.2f),
                PartPose.offset(0, 6, 0));

        // Every right-leg box is centred on x 0, so mirroring changes only the pivot, x +1.9, and
        // the texture direction.
        PartDefinition leftleg = root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .texOffs(40, 24).mirror().addBox(-2, 0, -2, 4, 6, 4).mirror(false)
                        .texOffs(51, 56).mirror().addBox(-2.1f, 4.4f, -2.85f, 4.2f, 2.5f, 1).mirror(false)
                        .texOffs(65, 13).mirror().addBox(-0.5f, 4.9f, -3.55f, 1, 1.4f, 0.8f).mirror(false),
                PartPose.offset(1.9f, 12, 0));
        PartDefinition leftlegJ = leftleg.addOrReplaceChild("left_shin",
                CubeListBuilder.create()
                        .texOffs(40, 30).mirror().addBox(-2, 0, -2, 4, 6, 4).mirror(false)
                        .texOffs(21, 40).mirror().addBox(-2.3f, 0.6f, -2.3f, 4.6f, 3.8f, 4.6f).mirror(false)
                        .texOffs(65, 16).mirror().addBox(-2.35f, 4.3f, -2.9f, 4.7f, 1.7f, 5.2f).mirror(false),
                PartPose.offset(0, 6, 0));
                // Parts named with prefixes f2_ through f11_ are attached from here on to the
                // skeleton built above. This method adds all of them to the same tree without
                // choosing among them. This one sits on the head top at y -8.4 with all three
                // rotations set.
                head.addOrReplaceChild("f2_crag0", CubeListBuilder.create().texOffs(32, 90).addBox(-1.6f, -3.8f, -1.6f, 3.2f, 3.8f, 3.2f), PartPose.offsetAndRotation(-2.6f, -8.4f, -0.8f, -0.25f, 0.3f, -0.38f));
                head.addOrReplaceChild("f2_crag1", CubeListBuilder.create().texOffs(46, 80).addBox(-2.1f, -5.4f, -2.1f, 4.2f, 5.4f, 4.2f), PartPose.offsetAndRotation(0.2f, -8.8f, 0.4f, -0.12f, 0.6f, 0.08f));
                head.addOrReplaceChild("f2_crag2", CubeListBuilder.create().texOffs(46, 91).addBox(-1.4f, -3.4f, -1.4f, 2.8f, 3.4f, 2.8f), PartPose.offsetAndRotation(2.9f, -8.3f, -0.2f, -0.20f, -0.4f, 0.44f));
                head.addOrReplaceChild("f2_crag3", CubeListBuilder.create().texOffs(17, 98).addBox(-1.3f, -2.8f, -1.3f, 2.6f, 2.8f, 2.6f), PartPose.offsetAndRotation(0.4f, -7.8f, 3.3f, -0.95f, 0.2f, 0f));
                // A 9-wide brow bar at z -4.4, in front of the -4 face, tilted by xRot 0.12.
                head.addOrReplaceChild("f2_brow", CubeListBuilder.create().texOffs(96, 90).addBox(-4.5f, -1.3f, -0.7f, 9, 1.7f, 1.4f), PartPose.offsetAndRotation(0f, -5.5f, -4.4f, 0.12f, 0, 0));
                // The chest plate pivots at body y -5 and reaches up 6.4 to -11.4, near the -12
                // torso top. Its box depth from z -1.5 puts it at -4.0 to -1.7 around the pivot at
                // -2.5.
                body.addOrReplaceChild("f2_chest", CubeListBuilder.create().texOffs(0, 80).addBox(-4.9f, -6.4f, -1.5f, 9.8f, 6.4f, 2.3f), PartPose.offsetAndRotation(0f, -5f, -2.5f, 0.06f, 0, 0));
                // Three blocks run up the back at z 1.5, each box starting at z 0 and extending
                // toward +Z. They are spaced 3.4 apart at y -9.6, -6.2 and -2.8, with X rotations
                // easing from -0.5 to -0.4.
                body.addOrReplaceChild("f2_spine0", CubeListBuilder.create().texOffs(0, 90).addBox(-1.9f, -3.4f, 0f, 3.8f, 3.4f, 3.8f), PartPose.offsetAndRotation(0f, -9.6f, 1.5f, -0.5f, 0, 0));
                body.addOrReplaceChild("f2_spine1", CubeListBuilder.create().texOffs(26, 80).addBox(-2.3f, -4f, 0f, 4.6f, 4f, 4.6f), PartPose.offsetAndRotation(0f, -6.2f, 1.5f, -0.45f, 0, 0.05f));
                body.addOrReplaceChild("f2_spine2", CubeListBuilder.create().texOffs(17, 90).addBox(-1.7f, -3.2f, 0f, 3.4f, 3.2f, 3.4f), PartPose.offsetAndRotation(0f, -2.8f, 1.5f, -0.40f, 0, -0.05f));
                // The 8.4-unit blocks sit 1.4 outward of each shoulder pivot, with Y and Z
                // rotations of opposite sign on each side. They are on the upper-arm part, so they
                // follow the shoulder but not the elbow.
                rightarm.addOrReplaceChild("f2_boulder_r", CubeListBuilder.create().texOffs(0, 63).addBox(-4.2f, -4.4f, -4.2f, 8.4f, 6.8f, 8.4f), PartPose.offsetAndRotation(-1.4f, -1.0f, 0f, 0.05f, 0.2f, -0.18f));
                leftarm.addOrReplaceChild("f2_boulder_l", CubeListBuilder.create().texOffs(35, 63).addBox(-4.2f, -4.4f, -4.2f, 8.4f, 6.8f, 8.4f), PartPose.offsetAndRotation(1.4f, -1.0f, 0f, 0.05f, -0.2f, 0.18f));
                // Both shard pairs grow upward from their pivots and lean outward, by zRot ∓0.55
                // and, for the second pair at z 2.4, ∓0.30.
                rightarm.addOrReplaceChild("f2_shard_r", CubeListBuilder.create().texOffs(96, 95).addBox(-1.2f, -4.8f, -1.2f, 2.4f, 4.8f, 2.4f), PartPose.offsetAndRotation(-3.8f, -4.6f, -0.6f, -0.15f, 0, -0.55f));
                leftarm.addOrReplaceChild("f2_shard_l", CubeListBuilder.create().texOffs(107, 95).addBox(-1.2f, -4.8f, -1.2f, 2.4f, 4.8f, 2.4f), PartPose.offsetAndRotation(3.8f, -4.6f, -0.6f, -0.15f, 0, 0.55f));
                rightarm.addOrReplaceChild("f2_shard2_r", CubeListBuilder.create().texOffs(118, 90).addBox(-1f, -3.6f, -1f, 2f, 3.6f, 2f), PartPose.offsetAndRotation(-2f, -4.8f, 2.4f, 0.45f, 0, -0.30f));
                leftarm.addOrReplaceChild("f2_shard2_l", CubeListBuilder.create().texOffs(118, 97).addBox(-1f, -3.6f, -1f, 2f, 3.6f, 2f), PartPose.offsetAndRotation(2f, -4.8f, 2.4f, 0.45f, 0, 0.30f));
                // Fists hang on the forearm segments, so they bend with the elbow. Pivot 0.8 plus
                // height 7.6 puts their bottoms at forearm y 8.4, past the base box's 6.
                rightarmJ.addOrReplaceChild("f2_fist_r", CubeListBuilder.create().texOffs(70, 63).addBox(-4.2f, 0f, -3.2f, 6.4f, 7.6f, 6.4f), PartPose.offsetAndRotation(0f, 0.8f, 0f, 0, 0.1f, 0));
                leftarmJ.addOrReplaceChild("f2_fist_l", CubeListBuilder.create().texOffs(97, 63).addBox(-2.2f, 0f, -3.2f, 6.4f, 7.6f, 6.4f), PartPose.offsetAndRotation(0f, 0.8f, 0f, 0, -0.1f, 0));
                // The knuckle box spans z -3.8 to -1.8 around its pivot at -2.8, so it stands 0.6
                // beyond the fist's -3.2 front face.
                rightarmJ.addOrReplaceChild("f2_knuck_r", CubeListBuilder.create().texOffs(59, 97).addBox(-3.8f, 0f, -1.0f, 5.6f, 1.8f, 2.0f), PartPose.offsetAndRotation(0f, 6.4f, -2.8f, 0.10f, 0, 0));
                leftarmJ.addOrReplaceChild("f2_knuck_l", CubeListBuilder.create().texOffs(76, 97).addBox(-1.8f, 0f, -1.0f, 5.6f, 1.8f, 2.0f), PartPose.offsetAndRotation(0f, 6.4f, -2.8f, 0.10f, 0, 0));
                // The knee plates hang on the thighs, not the shins. At y 3.2 with height 3.8 they
                // reach 7.0, crossing the knee pivot at 6, so the shin bends beneath a plate that
                // stays with the thigh.
                rightleg.addOrReplaceChild("f2_knee_r", CubeListBuilder.create().texOffs(64, 90).addBox(-2.8f, 0f, -1.0f, 5.6f, 3.8f, 1.9f), PartPose.offsetAndRotation(0f, 3.2f, -2.3f, 0.05f, 0, 0));
                leftleg.addOrReplaceChild("f2_knee_l", CubeListBuilder.create().texOffs(80, 90).addBox(-2.8f, 0f, -1.0f, 5.6f, 3.8f, 1.9f), PartPose.offsetAndRotation(0f, 3.2f, -2.3f, 0.05f, 0, 0));
                // Boots on the shins run from y 2.6 to 6.4, which is model y 24.4 when the leg
                // hangs straight.
                rightlegJ.addOrReplaceChild("f2_boot_r", CubeListBuilder.create().texOffs(70, 78).addBox(-3.1f, 0f, -3.6f, 6.2f, 3.8f, 6.6f), PartPose.offsetAndRotation(0f, 2.6f, 0.1f, 0, 0, 0));
                leftlegJ.addOrReplaceChild("f2_boot_l", CubeListBuilder.create().texOffs(97, 78).addBox(-3.1f, 0f, -3.6f, 6.2f, 3.8f, 6.6f), PartPose.offsetAndRotation(0f, 2.6f, 0.1f, 0, 0, 0));
                // Six prongs ring the head top at radius 3.4, 60° apart, starting near 17.19° from
                // +X toward +Z: 3.4·cos 17.19° ≈ 3.2481 and 3.4·sin 17.19° ≈ 1.0048. Each leans
                // 0.35 rad, with xRot = 0.35·sin(angle) and zRot = -0.35·cos(angle), which gives
                // 0.1034 and -0.3344 for prong0. Moving a prong means recomputing both position
                // and rotation from its angle.
                head.addOrReplaceChild("f3_prong0", CubeListBuilder.create().texOffs(91, 74).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(3.2481f, -8.4f, 1.0048f, 0.1034f, 0, -0.3344f));
                head.addOrReplaceChild("f3_prong1", CubeListBuilder.create().texOffs(36, 84).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(0.7539f, -8.4f, 3.3154f, 0.3413f, 0, -0.0776f));
                head.addOrReplaceChild("f3_prong2", CubeListBuilder.create().texOffs(115, 88).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(-2.4942f, -8.4f, 2.3106f, 0.2379f, 0, 0.2568f));
                head.addOrReplaceChild("f3_prong3", CubeListBuilder.create().texOffs(121, 88).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(-3.2481f, -8.4f, -1.0048f, -0.1034f, 0, 0.3344f));
                head.addOrReplaceChild("f3_prong4", CubeListBuilder.create().texOffs(38, 89).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(-0.7539f, -8.4f, -3.3154f, -0.3413f, 0, 0.0776f));
                head.addOrReplaceChild("f3_prong5", CubeListBuilder.create().texOffs(61, 89).addBox(-0.55f, -2.6f, -0.55f, 1.1f, 2.6f, 1.1f), PartPose.offsetAndRotation(2.4942f, -8.4f, -2.3106f, -0.2379f, 0, -0.2568f));
                // A 7.2-wide plate across the lower face, in front of it at z -4.3, spanning y
                // -3.1 to -0.2.
                head.addOrReplaceChild("f3_mask", CubeListBuilder.create().texOffs(61, 83).addBox(-3.6f, -2.9f, -0.6f, 7.2f, 2.9f, 1.2f), PartPose.offsetAndRotation(0f, -0.2f, -4.3f, 0f, 0f, 0f));
                // An 11.2 by 7.4 block around the neck at body y -11.6, wider than the 10-wide
                // collar.
                body.addOrReplaceChild("f3_gorget", CubeListBuilder.create().texOffs(0, 63).addBox(-5.6f, -1.8f, -3.7f, 11.2f, 2.6f, 7.4f), PartPose.offsetAndRotation(0f, -11.6f, 0f, 0, 0, 0));
                // Four pipes on the upper back at z 2.4, each 7.4 tall from its pivot. A 2.6-wide
                // cap spans y -8.4 to -7.2, overlapping the pipe top at -7.4 by 0.2 so no gap
                // opens. Pivots at x -4, -1.6, 1.6 and 4 take zRot -0.4, -0.16, 0.16 and 0.4, and
                // all four share xRot -0.3.
                body.addOrReplaceChild("f3_flue0", CubeListBuilder.create().texOffs(79, 83).addBox(-1.0f, -7.4f, -1.0f, 2.0f, 7.4f, 2.0f).texOffs(115, 83).addBox(-1.3f, -8.4f, -1.3f, 2.6f, 1.2f, 2.6f), PartPose.offsetAndRotation(-4f, -5.4f, 2.4f, -0.3f, 0, -0.4f));
                body.addOrReplaceChild("f3_flue1", CubeListBuilder.create().texOffs(88, 83).addBox(-1.0f, -7.4f, -1.0f, 2.0f, 7.4f, 2.0f).texOffs(0, 84).addBox(-1.3f, -8.4f, -1.3f, 2.6f, 1.2f, 2.6f), PartPose.offsetAndRotation(-1.6f, -5.4f, 2.4f, -0.3f, 0, -0.16f));
                body.addOrReplaceChild("f3_flue2", CubeListBuilder.create().texOffs(97, 83).addBox(-1.0f, -7.4f, -1.0f, 2.0f, 7.4f, 2.0f).texOffs(12, 84).addBox(-1.3f, -8.4f, -1.3f, 2.6f, 1.2f, 2.6f), PartPose.offsetAndRotation(1.6f, -5.4f, 2.4f, -0.3f, 0, 0.16f));
                body.addOrReplaceChild("f3_flue3", CubeListBuilder.create().texOffs(106, 83).addBox(-1.0f, -7.4f, -1.0f, 2.0f, 7.4f, 2.0f).texOffs(24, 84).addBox(-1.3f, -8.4f, -1.3f, 2.6f, 1.2f, 2.6f), PartPose.offsetAndRotation(4f, -5.4f, 2.4f, -0.3f, 0, 0.4f));
                // Each shoulder gets a 7.2-square basin from y -3 to -0.6 with a one-unit rim on
                // top, from -4 to -3. The four rim boxes close a frame without overlap: the front
                // and back strips span the full 7.8 width at z -3.9 and 3.1, and the side strips
                // fill only z -3.1 to 3.1 between them. The left copy follows the mirror rule, so
                // its side rails sit at 4.1 and -2.9.
                rightarm.addOrReplaceChild("f3_brazier_r", CubeListBuilder.create().texOffs(39, 63).addBox(-4.6f, -3f, -3.6f, 7.2f, 2.4f, 7.2f).texOffs(0, 89).addBox(-4.9f, -4f, -3.9f, 7.8f, 1f, 0.8f).texOffs(19, 89).addBox(-4.9f, -4f, 3.1f, 7.8f, 1f, 0.8f).texOffs(46, 74).addBox(-4.9f, -4f, -3.1f, 0.8f, 1f, 6.2f).texOffs(61, 74).addBox(2.1f, -4f, -3.1f, 0.8f, 1f, 6.2f), PartPose.offsetAndRotation(-0.6f, -0.4f, 0f, 0, 0, -0.12f));
                leftarm.addOrReplaceChild("f3_brazier_l", CubeListBuilder.create().texOffs(69, 63).addBox(-2.6f, -3f, -3.6f, 7.2f, 2.4f, 7.2f).texOffs(0, 92).addBox(-2.9f, -4f, -3.9f, 7.8f, 1f, 0.8f).texOffs(19, 92).addBox(-2.9f, -4f, 3.1f, 7.8f, 1f, 0.8f).texOffs(76, 74).addBox(4.1f, -4f, -3.1f, 0.8f, 1f, 6.2f).texOffs(46, 83).addBox(-2.9f, -4f, -3.1f, 0.8f, 1f, 6.2f), PartPose.offsetAndRotation(0.6f, -0.4f, 0f, 0, 0, 0.12f));
                rightarmJ.addOrReplaceChild("f3_cuff_r", CubeListBuilder.create().texOffs(0, 74).addBox(-3.7f, 0f, -2.7f, 5.4f, 2.8f, 5.4f), PartPose.offsetAndRotation(0f, 3.6f, 0f, 0, 0, 0));
                leftarmJ.addOrReplaceChild("f3_cuff_l", CubeListBuilder.create().texOffs(23, 74).addBox(-1.7f, 0f, -2.7f, 5.4f, 2.8f, 5.4f), PartPose.offsetAndRotation(0f, 3.6f, 0f, 0, 0, 0));
                rightlegJ.addOrReplaceChild("f3_sabaton_r", CubeListBuilder.create().texOffs(99, 63).addBox(-2.6f, 0f, -3.4f, 5.2f, 2.2f, 6.0f), PartPose.offsetAndRotation(0f, 4.2f, 0f, 0, 0, 0));
                leftlegJ.addOrReplaceChild("f3_sabaton_l", CubeListBuilder.create().texOffs(99, 73).addBox(-2.6f, 0f, -3.4f, 5.2f, 2.2f, 6.0f), PartPose.offsetAndRotation(0f, 4.2f, 0f, 0, 0, 0));
                // Two 8.6-long rods rise from the head sides at x ±3.9, leaning by zRot ∓0.38,
                // each with a 1.6-wide block at its base from y -1.2 to 0.
                head.addOrReplaceChild("f4_rod_r", CubeListBuilder.create().texOffs(85, 74).addBox(-0.45f, -8.6f, -0.45f, 0.9f, 8.6f, 0.9f).texOffs(95, 74).addBox(-0.8f, -1.2f, -0.8f, 1.6f, 1.2f, 1.6f), PartPose.offsetAndRotation(-3.9f, -6.2f, -1.0f, 0.05f, 0, -0.38f));
                head.addOrReplaceChild("f4_rod_l", CubeListBuilder.create().texOffs(90, 74).addBox(-0.45f, -8.6f, -0.45f, 0.9f, 8.6f, 0.9f).texOffs(55, 81).addBox(-0.8f, -1.2f, -0.8f, 1.6f, 1.2f, 1.6f), PartPose.offsetAndRotation(3.9f, -6.2f, -1.0f, 0.05f, 0, 0.38f));
                // A thin 8.8-wide bar in front of the face at z -4.35 and y -4.4.
                head.addOrReplaceChild("f4_visor", CubeListBuilder.create().texOffs(85, 70).addBox(-4.4f, -0.9f, -0.4f, 8.8f, 1.3f, 0.8f), PartPose.offsetAndRotation(0f, -4.4f, -4.35f, 0f, 0f, 0f));
                // An empty part used only as a group pivot behind the back, at body y -7 and z
                // 7.5. Moving or rotating it carries all ten segments.
                PartDefinition f4_wheel = body.addOrReplaceChild("f4_wheel", CubeListBuilder.create(), PartPose.offsetAndRotation(0f, -7.0f, 7.5f, 0.0f, 0f, 0f));
                // Segments lie on a radius-9 circle in the group's XY plane, 36° apart: segment k
                // is at (9·cos 36k°, 9·sin 36k°), so seg1 is at (7.2812, 5.2901). zRot is that
                // angle plus a quarter turn, 1.5708 + 0.6283·k, so each 4.8-long bar lies along
                // the circle and its thin second box points away from the centre. Centres are
                // 2·9·sin 18° ≈ 5.56 apart, leaving gaps of about 0.76.
                f4_wheel.addOrReplaceChild("f4_seg0", CubeListBuilder.create().texOffs(16, 76).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(121, 79).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(9.0f, 0.0f, 0f, 0f, 0f, 1.5708f));
                f4_wheel.addOrReplaceChild("f4_seg1", CubeListBuilder.create().texOffs(29, 76).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(63, 81).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(7.2812f, 5.2901f, 0f, 0f, 0f, 2.1991f));
                f4_wheel.addOrReplaceChild("f4_seg2", CubeListBuilder.create().texOffs(42, 77).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(68, 81).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(2.7812f, 8.5595f, 0f, 0f, 0f, 2.8274f));
                f4_wheel.addOrReplaceChild("f4_seg3", CubeListBuilder.create().texOffs(55, 77).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(73, 81).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(-2.7812f, 8.5595f, 0f, 0f, 0f, 3.4558f));
                f4_wheel.addOrReplaceChild("f4_seg4", CubeListBuilder.create().texOffs(68, 77).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(78, 81).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(-7.2812f, 5.2901f, 0f, 0f, 0f, 4.0841f));
                f4_wheel.addOrReplaceChild("f4_seg5", CubeListBuilder.create().texOffs(95, 79).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(0, 82).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(-9.0f, 0.0f, 0f, 0f, 0f, 4.7124f));
                f4_wheel.addOrReplaceChild("f4_seg6", CubeListBuilder.create().texOffs(108, 79).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(5, 82).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(-7.2812f, -5.2901f, 0f, 0f, 0f, 5.3407f));
                f4_wheel.addOrReplaceChild("f4_seg7", CubeListBuilder.create().texOffs(16, 80).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(10, 82).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(-2.7812f, -8.5595f, 0f, 0f, 0f, 5.9690f));
                f4_wheel.addOrReplaceChild("f4_seg8", CubeListBuilder.create().texOffs(29, 80).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(95, 83).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(2.7812f, -8.5595f, 0f, 0f, 0f, 6.5973f));
                f4_wheel.addOrReplaceChild("f4_seg9", CubeListBuilder.create().texOffs(42, 81).addBox(-2.4f, -0.7f, -0.5f, 4.8f, 1.4f, 1.0f).texOffs(100, 83).addBox(-0.45f, -3.6f, -0.45f, 0.9f, 2.9f, 0.9f), PartPose.offsetAndRotation(7.2812f, -5.2901f, 0f, 0f, 0f, 7.2257f));
                // A 3.2-square post from body z 2 reaching 5.6 toward +Z, to z 7.6. That is just
                // past the wheel group's pivot at z 7.5, at the same y -7.
                body.addOrReplaceChild("f4_mount", CubeListBuilder.create().texOffs(0, 63).addBox(-1.6f, -1.6f, 0.0f, 3.2f, 3.2f, 5.6f), PartPose.offsetAndRotation(0f, -7.0f, 2f, 0f, 0f, 0f));
                rightarm.addOrReplaceChild("f4_fin_r", CubeListBuilder.create().texOffs(19, 63).addBox(-0.3f, -6.4f, -2.4f, 0.6f, 6.4f, 4.8f), PartPose.offsetAndRotation(-3.6f, -2.6f, 0.2f, -0.2f, 0, -0.42f));
                leftarm.addOrReplaceChild("f4_fin_l", CubeListBuilder.create().texOffs(31, 63).addBox(-0.3f, -6.4f, -2.4f, 0.6f, 6.4f, 4.8f), PartPose.offsetAndRotation(3.6f, -2.6f, 0.2f, -0.2f, 0, 0.42f));
                rightarm.addOrReplaceChild("f4_fin2_r", CubeListBuilder.create().texOffs(106, 70).addBox(-0.3f, -4.2f, -1.6f, 0.6f, 4.2f, 3.2f), PartPose.offsetAndRotation(-3.0f, -2.4f, 2.4f, 0.25f, 0, -0.6f));
                leftarm.addOrReplaceChild("f4_fin2_l", CubeListBuilder.create().texOffs(115, 70).addBox(-0.3f, -4.2f, -1.6f, 0.6f, 4.2f, 3.2f), PartPose.offsetAndRotation(3.0f, -2.4f, 2.4f, 0.25f, 0, 0.6f));
                // Rings at forearm y 1.0, 2.9 and 4.8 are 1.9 apart and 0.9 thick, so 1.0 of
                // forearm shows between them. At 5 wide against the forearm's 4, each stands 0.5
                // proud on every side.
                rightarmJ.addOrReplaceChild("f4_coil0_r", CubeListBuilder.create().texOffs(43, 63).addBox(-3.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 1.0f, 0f, 0f, 0, 0));
                leftarmJ.addOrReplaceChild("f4_coil0_l", CubeListBuilder.create().texOffs(64, 63).addBox(-1.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 1.0f, 0f, 0f, 0, 0));
                rightarmJ.addOrReplaceChild("f4_coil1_r", CubeListBuilder.create().texOffs(85, 63).addBox(-3.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 2.9f, 0f, 0f, 0, 0));
                leftarmJ.addOrReplaceChild("f4_coil1_l", CubeListBuilder.create().texOffs(106, 63).addBox(-1.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 2.9f, 0f, 0f, 0, 0));
                rightarmJ.addOrReplaceChild("f4_coil2_r", CubeListBuilder.create().texOffs(43, 70).addBox(-3.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 4.8f, 0f, 0f, 0, 0));
                leftarmJ.addOrReplaceChild("f4_coil2_l", CubeListBuilder.create().texOffs(64, 70).addBox(-1.5f, 0f, -2.5f, 5.0f, 0.9f, 5.0f), PartPose.offsetAndRotation(0f, 4.8f, 0f, 0f, 0, 0));
                rightlegJ.addOrReplaceChild("f4_shinfin_r", CubeListBuilder.create().texOffs(0, 73).addBox(-0.3f, -1.0f, -1.4f, 0.6f, 5.0f, 2.8f), PartPose.offsetAndRotation(-2.3f, 1.0f, 0.8f, 0.3f, 0, -0.25f));
                leftlegJ.addOrReplaceChild("f4_shinfin_l", CubeListBuilder.create().texOffs(8, 73).addBox(-0.3f, -1.0f, -1.4f, 0.6f, 5.0f, 2.8f), PartPose.offsetAndRotation(2.3f, 1.0f, 0.8f, 0.3f, 0, 0.25f));
                // Each horn is a chain of four parts, each added to the previous one, so every
                // link inherits the rotations of all the links before it and the horn curls
                // further at each joint. A child pivot sits 3.3 or 3.5 along a parent box that is
                // 3.6 or 3.8 long, so each joint overlaps by 0.3.
                PartDefinition f5_horn0_r = head.addOrReplaceChild("f5_horn0_r", CubeListBuilder.create().texOffs(110, 63).addBox(-1.4f, -3.6f, -1.4f, 2.8f, 3.6f, 2.8f), PartPose.offsetAndRotation(-3.2f, -7.2f, -0.6f, -0.25f, 0f, -0.8f));
                PartDefinition f5_horn0_l = head.addOrReplaceChild("f5_horn0_l", CubeListBuilder.create().texOffs(110, 71).addBox(-1.4f, -3.6f, -1.4f, 2.8f, 3.6f, 2.8f), PartPose.offsetAndRotation(3.2f, -7.2f, -0.6f, -0.25f, 0f, 0.8f));
                PartDefinition f5_horn1_r = f5_horn0_r.addOrReplaceChild("f5_horn1_r", CubeListBuilder.create().texOffs(118, 88).addBox(-1.1f, -3.8f, -1.1f, 2.2f, 3.8f, 2.2f), PartPose.offsetAndRotation(0f, -3.3f, 0f, -0.55f, 0f, 0.3f));
                PartDefinition f5_horn1_l = f5_horn0_l.addOrReplaceChild("f5_horn1_l", CubeListBuilder.create().texOffs(58, 92).addBox(-1.1f, -3.8f, -1.1f, 2.2f, 3.8f, 2.2f), PartPose.offsetAndRotation(0f, -3.3f, 0f, -0.55f, 0f, -0.3f));
                PartDefinition f5_horn2_r = f5_horn1_r.addOrReplaceChild("f5_horn2_r", CubeListBuilder.create().texOffs(46, 98).addBox(-0.8f, -3.6f, -0.8f, 1.6f, 3.6f, 1.6f), PartPose.offsetAndRotation(0f, -3.5f, 0f, -0.60f, 0f, 0.38f));
                PartDefinition f5_horn2_l = f5_horn1_l.addOrReplaceChild("f5_horn2_l", CubeListBuilder.create().texOffs(54, 99).addBox(-0.8f, -3.6f, -0.8f, 1.6f, 3.6f, 1.6f), PartPose.offsetAndRotation(0f, -3.5f, 0f, -0.60f, 0f, -0.38f));
                f5_horn2_r.addOrReplaceChild("f5_horn3_r", CubeListBuilder.create().texOffs(123, 63).addBox(-0.45f, -3.0f, -0.45f, 0.9f, 3.0f, 0.9f), PartPose.offsetAndRotation(0f, -3.3f, 0f, -0.55f, 0f, 0.32f));
                f5_horn2_l.addOrReplaceChild("f5_horn3_l", CubeListBuilder.create().texOffs(123, 68).addBox(-0.45f, -3.0f, -0.45f, 0.9f, 3.0f, 0.9f), PartPose.offsetAndRotation(0f, -3.3f, 0f, -0.55f, 0f, -0.32f));
                // Empty root parts for the wings at body y -9.6, z 2.4 and x ∓2.2, with Y and Z
                // rotations of opposite sign. Each holds four bones fanning out from the same
                // pivot.
                PartDefinition f5_wing_r = body.addOrReplaceChild("f5_wing_r", CubeListBuilder.create(), PartPose.offsetAndRotation(-2.2f, -9.6f, 2.4f, 0.20f, 0.62f, 0.42f));
                PartDefinition f5_wing_l = body.addOrReplaceChild("f5_wing_l", CubeListBuilder.create(), PartPose.offsetAndRotation(2.2f, -9.6f, 2.4f, 0.20f, -0.62f, -0.42f));
                // Each bone is a 1.4-square rod running from z 0 toward +Z, with a knob 3 units
                // before the tip and an end cap starting at the tip. Lengths fall 17, 15, 12.5,
                // 9.5 from bone0 to bone3. X rotations run -1.0, -0.45, 0.10 and 0.55, and Y
                // rotations 0, -0.32, -0.55 and -0.62 on the right, with the sign flipped on the
                // left.
                f5_wing_r.addOrReplaceChild("f5_bone0_r", CubeListBuilder.create().texOffs(0, 63).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 17).texOffs(70, 100).addBox(-0.45f, -1.9f, 14.0f, 0.9f, 1.2f, 0.9f).texOffs(76, 99).addBox(-0.9f, -0.9f, 17.0f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, -1.0f, 0f, 0f));
                f5_wing_l.addOrReplaceChild("f5_bone0_l", CubeListBuilder.create().texOffs(38, 63).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 17).texOffs(100, 104).addBox(-0.45f, -1.9f, 14.0f, 0.9f, 1.2f, 0.9f).texOffs(84, 99).addBox(-0.9f, -0.9f, 17.0f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, -1.0f, 0f, 0f));
                f5_wing_r.addOrReplaceChild("f5_bone1_r", CubeListBuilder.create().texOffs(76, 63).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 15).texOffs(46, 105).addBox(-0.45f, -1.9f, 12.0f, 0.9f, 1.2f, 0.9f).texOffs(92, 99).addBox(-0.9f, -0.9f, 15.0f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, -0.45f, -0.32f, 0f));
                f5_wing_l.addOrReplaceChild("f5_bone1_l", CubeListBuilder.create().texOffs(76, 81).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 15).texOffs(62, 105).addBox(-0.45f, -1.9f, 12.0f, 0.9f, 1.2f, 0.9f).texOffs(100, 99).addBox(-0.9f, -0.9f, 15.0f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, -0.45f, 0.32f, 0f));
                f5_wing_r.addOrReplaceChild("f5_bone2_r", CubeListBuilder.create().texOffs(0, 83).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 12.5f).texOffs(51, 106).addBox(-0.45f, -1.9f, 9.5f, 0.9f, 1.2f, 0.9f).texOffs(62, 100).addBox(-0.9f, -0.9f, 12.5f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0.10f, -0.55f, 0f));
                f5_wing_l.addOrReplaceChild("f5_bone2_l", CubeListBuilder.create().texOffs(29, 83).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 12.5f).texOffs(56, 106).addBox(-0.45f, -1.9f, 9.5f, 0.9f, 1.2f, 0.9f).texOffs(108, 103).addBox(-0.9f, -0.9f, 12.5f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0.10f, 0.55f, 0f));
                f5_wing_r.addOrReplaceChild("f5_bone3_r", CubeListBuilder.create().texOffs(0, 98).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 9.5f).texOffs(100, 108).addBox(-0.45f, -1.9f, 6.5f, 0.9f, 1.2f, 0.9f).texOffs(116, 103).addBox(-0.9f, -0.9f, 9.5f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0.55f, -0.62f, 0f));
                f5_wing_l.addOrReplaceChild("f5_bone3_l", CubeListBuilder.create().texOffs(23, 98).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 9.5f).texOffs(105, 108).addBox(-0.45f, -1.9f, 6.5f, 0.9f, 1.2f, 0.9f).texOffs(70, 104).addBox(-0.9f, -0.9f, 9.5f, 1.8f, 1.8f, 1.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0.55f, 0.62f, 0f));
                // Each tail link grows 5.4 down from its pivot, and the next link is pivoted at
                // 5.0, so joints overlap by 0.4. Only X rotations are used (0.95, 0.45 and 0.35),
                // so they add directly and the last link points 1.75 rad from the body's down
                // axis.
                PartDefinition f5_tail0 = body.addOrReplaceChild("f5_tail0", CubeListBuilder.create().texOffs(110, 79).addBox(-1.2f, 0f, -1.2f, 2.4f, 5.4f, 2.4f), PartPose.offsetAndRotation(0f, -1.0f, 2.2f, 0.95f, 0f, 0f));
                PartDefinition f5_tail1 = f5_tail0.addOrReplaceChild("f5_tail1", CubeListBuilder.create().texOffs(58, 83).addBox(-1.0f, 0f, -1.0f, 2.0f, 5.4f, 2.0f), PartPose.offsetAndRotation(0f, 5.0f, 0f, 0.45f, 0f, 0f));
                PartDefinition f5_tail2 = f5_tail1.addOrReplaceChild("f5_tail2", CubeListBuilder.create().texOffs(68, 92).addBox(-0.8f, 0f, -0.8f, 1.6f, 5.4f, 1.6f), PartPose.offsetAndRotation(0f, 5.0f, 0f, 0.35f, 0f, 0f));
                // The spade has zero rotation, so it follows the last link's 1.75 rad angle. Its
                // pivot at 5 lies 0.4 inside that link.
                f5_tail2.addOrReplaceChild("f5_spade", CubeListBuilder.create().texOffs(110, 97).addBox(-2.0f, 0f, -0.35f, 4.0f, 3.6f, 0.7f), PartPose.offsetAndRotation(0f, 5f, 0f, 0f, 0f, 0f));
                // Three thorns down the back centre at z 2.2, 3 apart at y -10.6, -7.6 and -4.6.
                // All use xRot -1.15, and their lengths shorten from 3.4 to 2.6.
                body.addOrReplaceChild("f5_thorn0", CubeListBuilder.create().texOffs(121, 79).addBox(-0.6f, -3.4f, -0.6f, 1.2f, 3.4f, 1.2f), PartPose.offsetAndRotation(0f, -10.6f, 2.2f, -1.15f, 0f, 0f));
                body.addOrReplaceChild("f5_thorn1", CubeListBuilder.create().texOffs(121, 95).addBox(-0.6f, -3f, -0.6f, 1.2f, 3f, 1.2f), PartPose.offsetAndRotation(0f, -7.6f, 2.2f, -1.15f, 0f, 0f));
                body.addOrReplaceChild("f5_thorn2", CubeListBuilder.create().texOffs(78, 104).addBox(-0.6f, -2.6f, -0.6f, 1.2f, 2.6f, 1.2f), PartPose.offsetAndRotation(0f, -4.6f, 2.2f, -1.15f, 0f, 0f));
                // Claws hang 4 down from forearm y 7.2, 1.4 apart at x -2.6, -1.2 and 0.2. xRot
                // -0.55 swings their tips toward -Z, the face side.
                rightarmJ.addOrReplaceChild("f5_claw0_r", CubeListBuilder.create().texOffs(123, 73).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(-2.6f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                leftarmJ.addOrReplaceChild("f5_claw0_l", CubeListBuilder.create().texOffs(124, 101).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(2.6f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                rightarmJ.addOrReplaceChild("f5_claw1_r", CubeListBuilder.create().texOffs(84, 104).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(-1.2f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                leftarmJ.addOrReplaceChild("f5_claw1_l", CubeListBuilder.create().texOffs(88, 104).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(1.2f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                rightarmJ.addOrReplaceChild("f5_claw2_r", CubeListBuilder.create().texOffs(92, 104).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(0.2f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                leftarmJ.addOrReplaceChild("f5_claw2_l", CubeListBuilder.create().texOffs(96, 104).addBox(-0.35f, 0f, -0.35f, 0.7f, 4f, 0.7f), PartPose.offsetAndRotation(-0.2f, 7.2f, -1.8f, -0.55f, 0f, 0f));
                rightarm.addOrReplaceChild("f5_spur_r", CubeListBuilder.create().texOffs(67, 83).addBox(-0.85f, -6.2f, -0.85f, 1.7f, 6.2f, 1.7f), PartPose.offsetAndRotation(-3.4f, -3.0f, 0f, 0f, 0f, -0.62f));
                leftarm.addOrReplaceChild("f5_spur_l", CubeListBuilder.create().texOffs(110, 88).addBox(-0.85f, -6.2f, -0.85f, 1.7f, 6.2f, 1.7f), PartPose.offsetAndRotation(3.4f, -3.0f, 0f, 0f, 0f, 0.62f));
                // An empty crown group at head y -10.4, above the -8 head top, so shifting this
                // one pivot moves all bands, points and the gem.
                PartDefinition f6_crown = head.addOrReplaceChild("f6_crown", CubeListBuilder.create(), PartPose.offsetAndRotation(0f, -10.4f, 0f, 0.0f, 0f, 0f));
                // The four bands close a 10-wide square frame without overlap. Front and back span
                // the full x -5 to 5, at z -5 to -4.3 and 4.3 to 5, while the west and east bands
                // fill only z -4.3 to 4.3 between them. All four keep a zero pose and are placed
                // by their box coordinates alone.
                f6_crown.addOrReplaceChild("f6_band_f", CubeListBuilder.create().texOffs(28, 86).addBox(-5f, -1.8f, -5f, 10f, 1.8f, 0.7f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                f6_crown.addOrReplaceChild("f6_band_b", CubeListBuilder.create().texOffs(28, 90).addBox(-5f, -1.8f, 4.3f, 10f, 1.8f, 0.7f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                f6_crown.addOrReplaceChild("f6_band_w", CubeListBuilder.create().texOffs(72, 85).addBox(-5f, -1.8f, -4.3f, 0.7f, 1.8f, 8.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                f6_crown.addOrReplaceChild("f6_band_e", CubeListBuilder.create().texOffs(92, 85).addBox(4.3f, -1.8f, -4.3f, 0.7f, 1.8f, 8.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // Points are pivoted at y -1.6, 0.2 below the bands' -1.8 top edge, and on the
                // centre line of their band's 0.7-thick wall (±4.65). The front centre point is
                // 5.2 tall and its neighbours at x ±3 are 3.2.
                f6_crown.addOrReplaceChild("f6_pt0", CubeListBuilder.create().texOffs(21, 92).addBox(-0.55f, -5.2f, -0.3f, 1.1f, 5.2f, 0.6f), PartPose.offsetAndRotation(0f, -1.6f, -4.65f, 0, 0, 0));
                f6_crown.addOrReplaceChild("f6_pt1", CubeListBuilder.create().texOffs(56, 93).addBox(-0.55f, -3.2f, -0.3f, 1.1f, 3.2f, 0.6f), PartPose.offsetAndRotation(-3f, -1.6f, -4.65f, 0, 0, 0));
                f6_crown.addOrReplaceChild("f6_pt2", CubeListBuilder.create().texOffs(112, 93).addBox(-0.55f, -3.2f, -0.3f, 1.1f, 3.2f, 0.6f), PartPose.offsetAndRotation(3f, -1.6f, -4.65f, 0, 0, 0));
                // A quarter turn about Y lays the point's thin 0.6 side across the side band's
                // thickness, matching how the front points sit across the front band.
                f6_crown.addOrReplaceChild("f6_pt3", CubeListBuilder.create().texOffs(117, 93).addBox(-0.55f, -2.6f, -0.3f, 1.1f, 2.6f, 0.6f), PartPose.offsetAndRotation(-4.65f, -1.6f, -1.4f, 0, 1.5708f, 0));
                f6_crown.addOrReplaceChild("f6_pt4", CubeListBuilder.create().texOffs(122, 93).addBox(-0.55f, -2.6f, -0.3f, 1.1f, 2.6f, 0.6f), PartPose.offsetAndRotation(4.65f, -1.6f, -1.4f, 0, 1.5708f, 0));
                f6_crown.addOrReplaceChild("f6_pt5", CubeListBuilder.create().texOffs(26, 94).addBox(-0.55f, -3.2f, -0.3f, 1.1f, 3.2f, 0.6f), PartPose.offsetAndRotation(-4.65f, -1.6f, 2.4f, 0, 1.5708f, 0));
                f6_crown.addOrReplaceChild("f6_pt6", CubeListBuilder.create().texOffs(31, 94).addBox(-0.55f, -3.2f, -0.3f, 1.1f, 3.2f, 0.6f), PartPose.offsetAndRotation(4.65f, -1.6f, 2.4f, 0, 1.5708f, 0));
                f6_crown.addOrReplaceChild("f6_pt7", CubeListBuilder.create().texOffs(51, 93).addBox(-0.55f, -3.6f, -0.3f, 1.1f, 3.6f, 0.6f), PartPose.offsetAndRotation(0f, -1.6f, 4.65f, 0, 0, 0));
                // The 1.6-square gem is turned 0.7854 rad, 45°, about Z, so it shows as a diamond.
                // Its depth spans z -5.45 to -4.65, partly in front of the front band.
                f6_crown.addOrReplaceChild("f6_gem", CubeListBuilder.create().texOffs(36, 94).addBox(-0.8f, -0.8f, -0.4f, 1.6f, 1.6f, 0.8f), PartPose.offsetAndRotation(0f, -3.2f, -5.05f, 0, 0, 0.7854f));
                // The cape is 12.8 wide and hangs 27 from the shoulders at body y -12, behind the
                // back at z 2.5. Hanging straight it would end at model y 27. xRot 0.12 swings its
                // lower edge toward +Z.
                body.addOrReplaceChild("f6_cape", CubeListBuilder.create().texOffs(0, 63).addBox(-6.4f, 0f, 0f, 12.8f, 27f, 0.7f), PartPose.offsetAndRotation(0f, -12f, 2.5f, 0.12f, 0, 0));
                // Chest clasps at x ±4.4 and body y -10.8, each a 2.6 square turned ±45° into a
                // diamond.
                body.addOrReplaceChild("f6_clasp_r", CubeListBuilder.create().texOffs(64, 86).addBox(-1.3f, -1.3f, -0.45f, 2.6f, 2.6f, 0.9f), PartPose.offsetAndRotation(-4.4f, -10.8f, -2.5f, 0, 0, 0.7854f));
                body.addOrReplaceChild("f6_clasp_l", CubeListBuilder.create().texOffs(64, 91).addBox(-1.3f, -1.3f, -0.45f, 2.6f, 2.6f, 0.9f), PartPose.offsetAndRotation(4.4f, -10.8f, -2.5f, 0, 0, -0.7854f));
                // A 9.2-long sash across the front at z -2.55, turned by zRot -0.55 to run
                // diagonally.
                body.addOrReplaceChild("f6_sash", CubeListBuilder.create().texOffs(0, 92).addBox(-4.6f, -1.1f, -0.35f, 9.2f, 2.2f, 0.7f), PartPose.offsetAndRotation(0f, -7.0f, -2.55f, 0, 0, -0.55f));
                // Two stacked plates on each shoulder, the upper tilted by zRot ∓0.12 and the
                // lower by ∓0.3.
                rightarm.addOrReplaceChild("f6_paul0_r", CubeListBuilder.create().texOffs(28, 63).addBox(-4.9f, -3.8f, -3.6f, 6.8f, 3.2f, 7.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.12f));
                leftarm.addOrReplaceChild("f6_paul0_l", CubeListBuilder.create().texOffs(57, 63).addBox(-1.9f, -3.8f, -3.6f, 6.8f, 3.2f, 7.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.12f));
                rightarm.addOrReplaceChild("f6_paul1_r", CubeListBuilder.create().texOffs(86, 63).addBox(-5.3f, -1.0f, -3.8f, 5.8f, 2.2f, 7.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.3f));
                leftarm.addOrReplaceChild("f6_paul1_l", CubeListBuilder.create().texOffs(86, 74).addBox(-0.5f, -1.0f, -3.8f, 5.8f, 2.2f, 7.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.3f));
                rightarm.addOrReplaceChild("f6_flare_r", CubeListBuilder.create().texOffs(114, 63).addBox(-0.25f, -7.6f, -2.8f, 0.5f, 7.6f, 5.6f), PartPose.offsetAndRotation(-4f, -3.0f, 0.6f, -0.28f, 0, -0.48f));
                leftarm.addOrReplaceChild("f6_flare_l", CubeListBuilder.create().texOffs(114, 78).addBox(-0.25f, -7.6f, -2.8f, 0.5f, 7.6f, 5.6f), PartPose.offsetAndRotation(4f, -3.0f, 0.6f, -0.28f, 0, 0.48f));
                // Bracers cover forearm y 0.4 to 5.2, 5.2 wide around the 4-wide arm.
                rightarmJ.addOrReplaceChild("f6_bracer_r", CubeListBuilder.create().texOffs(28, 75).addBox(-3.6f, 0.4f, -2.6f, 5.2f, 4.8f, 5.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                leftarmJ.addOrReplaceChild("f6_bracer_l", CubeListBuilder.create().texOffs(50, 75).addBox(-1.6f, 0.4f, -2.6f, 5.2f, 4.8f, 5.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // The greave covers only the shin front, z -2.7 to -1.7, overlapping the shin's -2
                // face by 0.3.
                rightlegJ.addOrReplaceChild("f6_greave_r", CubeListBuilder.create().texOffs(72, 75).addBox(-2.5f, 0f, -2.7f, 5.0f, 4.8f, 1.0f), PartPose.offsetAndRotation(0f, 0.4f, 0f, 0, 0, 0));
                leftlegJ.addOrReplaceChild("f6_greave_l", CubeListBuilder.create().texOffs(51, 86).addBox(-2.5f, 0f, -2.7f, 5.0f, 4.8f, 1.0f), PartPose.offsetAndRotation(0f, 0.4f, 0f, 0, 0, 0));
                // An empty group behind the head at y -5, z 6.4, holding thirteen arcs.
                PartDefinition f7_moon = head.addOrReplaceChild("f7_moon", CubeListBuilder.create(), PartPose.offsetAndRotation(0f, -5.0f, 6.4f, 0.0f, 0f, 0f));
                // Arcs lie on a radius-8 circle in the group's XY plane, 0.4072 rad apart, with
                // arc6 at (0, 8) directly below the pivot. For arc k, with a = (6 - k)·0.4072, the
                // pivot is (-8·sin a, 8·cos a) and zRot is a; arc0 has a = 2.4435, giving
                // (-5.1423, -6.1284). Each box is centred on its pivot in Y, with its origin at
                // minus half its height. Heights taper from 2.55 at arc6 to 0.6957 at arc0 and
                // arc12.
                f7_moon.addOrReplaceChild("f7_arc0", CubeListBuilder.create().texOffs(58, 84).addBox(-1.35f, -0.3478f, -0.4f, 2.7f, 0.6957f, 0.8f), PartPose.offsetAndRotation(-5.1423f, -6.1284f, 0f, 0f, 0f, 2.4435f));
                f7_moon.addOrReplaceChild("f7_arc1", CubeListBuilder.create().texOffs(66, 84).addBox(-1.35f, -0.5144f, -0.4f, 2.7f, 1.0288f, 0.8f), PartPose.offsetAndRotation(-7.1491f, -3.5904f, 0f, 0f, 0f, 2.0362f));
                f7_moon.addOrReplaceChild("f7_arc2", CubeListBuilder.create().texOffs(20, 82).addBox(-1.35f, -0.7195f, -0.4f, 2.7f, 1.4389f, 0.8f), PartPose.offsetAndRotation(-7.9865f, -0.4652f, 0f, 0f, 0f, 1.6290f));
                f7_moon.addOrReplaceChild("f7_arc3", CubeListBuilder.create().texOffs(42, 82).addBox(-1.35f, -0.9296f, -0.4f, 2.7f, 1.8591f, 0.8f), PartPose.offsetAndRotation(-7.5175f, 2.7362f, 0f, 0f, 0f, 1.2217f));
                f7_moon.addOrReplaceChild("f7_arc4", CubeListBuilder.create().texOffs(63, 74).addBox(-1.35f, -1.1103f, -0.4f, 2.7f, 2.2206f, 0.8f), PartPose.offsetAndRotation(-5.8190f, 5.4899f, 0f, 0f, 0f, 0.8145f));
                f7_moon.addOrReplaceChild("f7_arc5", CubeListBuilder.create().texOffs(42, 77).addBox(-1.35f, -1.2321f, -0.4f, 2.7f, 2.4641f, 0.8f), PartPose.offsetAndRotation(-3.1686f, 7.3457f, 0f, 0f, 0f, 0.4072f));
                // The formula gives a = 0 here, so the rotation is written as all zeros.
                f7_moon.addOrReplaceChild("f7_arc6", CubeListBuilder.create().texOffs(50, 77).addBox(-1.35f, -1.275f, -0.4f, 2.7f, 2.55f, 0.8f), PartPose.offsetAndRotation(0f, 8.0f, 0f, 0, 0, 0));
                f7_moon.addOrReplaceChild("f7_arc7", CubeListBuilder.create().texOffs(58, 79).addBox(-1.35f, -1.2321f, -0.4f, 2.7f, 2.4641f, 0.8f), PartPose.offsetAndRotation(3.1686f, 7.3457f, 0f, 0f, 0f, -0.4072f));
                f7_moon.addOrReplaceChild("f7_arc8", CubeListBuilder.create().texOffs(66, 79).addBox(-1.35f, -1.1103f, -0.4f, 2.7f, 2.2206f, 0.8f), PartPose.offsetAndRotation(5.8190f, 5.4899f, 0f, 0f, 0f, -0.8145f));
                f7_moon.addOrReplaceChild("f7_arc9", CubeListBuilder.create().texOffs(50, 82).addBox(-1.35f, -0.9296f, -0.4f, 2.7f, 1.8591f, 0.8f), PartPose.offsetAndRotation(7.5175f, 2.7362f, 0f, 0f, 0f, -1.2217f));
                f7_moon.addOrReplaceChild("f7_arc10", CubeListBuilder.create().texOffs(115, 83).addBox(-1.35f, -0.7195f, -0.4f, 2.7f, 1.4389f, 0.8f), PartPose.offsetAndRotation(7.9865f, -0.4652f, 0f, 0f, 0f, -1.6290f));
                f7_moon.addOrReplaceChild("f7_arc11", CubeListBuilder.create().texOffs(74, 84).addBox(-1.35f, -0.5144f, -0.4f, 2.7f, 1.0288f, 0.8f), PartPose.offsetAndRotation(7.1491f, -3.5904f, 0f, 0f, 0f, -2.0362f));
                f7_moon.addOrReplaceChild("f7_arc12", CubeListBuilder.create().texOffs(82, 84).addBox(-1.35f, -0.3478f, -0.4f, 2.7f, 0.6957f, 0.8f), PartPose.offsetAndRotation(5.1423f, -6.1284f, 0f, 0f, 0f, -2.4435f));
                // Five strands hang down the back from head y -7.6, z 4.5, at x 1.7 apart. Lengths
                // rise 14.44, 15.97, 17.50 toward the centre in steps of 1.53, then fall again.
                // zRot steps 0.051 from 0.102 to -0.102, turning the outer strands outward, and
                // all share xRot 0.16.
                head.addOrReplaceChild("f7_hair0", CubeListBuilder.create().texOffs(108, 70).addBox(-1.0f, 0f, -0.45f, 2.0f, 14.44f, 0.9f), PartPose.offsetAndRotation(-3.4f, -7.6f, 4.5f, 0.16f, 0f, 0.102f));
                head.addOrReplaceChild("f7_hair1", CubeListBuilder.create().texOffs(94, 70).addBox(-1.0f, 0f, -0.45f, 2.0f, 15.97f, 0.9f), PartPose.offsetAndRotation(-1.7f, -7.6f, 4.5f, 0.16f, 0f, 0.051f));
                head.addOrReplaceChild("f7_hair2", CubeListBuilder.create().texOffs(116, 63).addBox(-1.0f, 0f, -0.45f, 2.0f, 17.50f, 0.9f), PartPose.offsetAndRotation(0f, -7.6f, 4.5f, 0.16f, 0f, 0f));
                head.addOrReplaceChild("f7_hair3", CubeListBuilder.create().texOffs(101, 70).addBox(-1.0f, 0f, -0.45f, 2.0f, 15.97f, 0.9f), PartPose.offsetAndRotation(1.7f, -7.6f, 4.5f, 0.16f, 0f, -0.051f));
                head.addOrReplaceChild("f7_hair4", CubeListBuilder.create().texOffs(35, 74).addBox(-1.0f, 0f, -0.45f, 2.0f, 14.44f, 0.9f), PartPose.offsetAndRotation(3.4f, -7.6f, 4.5f, 0.16f, 0f, -0.102f));
                // Side strands at x ±4.7, just outside the head's 4-unit half width, hanging 9.5
                // down.
                head.addOrReplaceChild("f7_side_r", CubeListBuilder.create().texOffs(74, 70).addBox(-0.55f, 0f, -1.5f, 1.1f, 9.5f, 3.0f), PartPose.offsetAndRotation(-4.7f, -6.4f, -0.4f, 0f, 0f, 0.06f));
                head.addOrReplaceChild("f7_side_l", CubeListBuilder.create().texOffs(84, 70).addBox(-0.55f, 0f, -1.5f, 1.1f, 9.5f, 3.0f), PartPose.offsetAndRotation(4.7f, -6.4f, -0.4f, 0f, 0f, -0.06f));
                // A thin 8.8-wide band across the forehead at z -4.35, with a 1.6-square piece
                // above its centre.
                head.addOrReplaceChild("f7_diadem", CubeListBuilder.create().texOffs(42, 74).addBox(-4.4f, -0.6f, -0.4f, 8.8f, 0.9f, 0.8f).texOffs(28, 82).addBox(-0.8f, -2.2f, -0.5f, 1.6f, 1.6f, 1), PartPose.offsetAndRotation(0f, -6.6f, -4.35f, 0f, 0f, 0f));
                body.addOrReplaceChild("f7_disc", CubeListBuilder.create().texOffs(20, 74).addBox(-2.9f, -2.9f, -0.4f, 5.8f, 5.8f, 0.8f), PartPose.offsetAndRotation(0f, -8.0f, -2.55f, 0f, 0f, 0f));
                // An 8.8-wide, 22-long sheet behind the back at z 2.6, tilted by xRot 0.10.
                body.addOrReplaceChild("f7_veil", CubeListBuilder.create().texOffs(0, 63).addBox(-4.4f, 0f, 0f, 8.8f, 22f, 0.45f), PartPose.offsetAndRotation(0f, -11.2f, 2.6f, 0.10f, 0, 0));
                // One plate per shoulder at zRot ∓0.2; the tips below lean further out, at ∓0.95.
                rightarm.addOrReplaceChild("f7_paul_r", CubeListBuilder.create().texOffs(20, 63).addBox(-4.4f, -3.2f, -3.2f, 6.2f, 2.8f, 6.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.2f));
                leftarm.addOrReplaceChild("f7_paul_l", CubeListBuilder.create().texOffs(47, 63).addBox(-1.8f, -3.2f, -3.2f, 6.2f, 2.8f, 6.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.2f));
                rightarm.addOrReplaceChild("f7_tip_r", CubeListBuilder.create().texOffs(123, 63).addBox(-0.4f, -4.4f, -0.4f, 0.8f, 4.4f, 0.8f), PartPose.offsetAndRotation(-3.7f, -2.6f, 0f, 0f, 0f, -0.95f));
                leftarm.addOrReplaceChild("f7_tip_l", CubeListBuilder.create().texOffs(123, 70).addBox(-0.4f, -4.4f, -0.4f, 0.8f, 4.4f, 0.8f), PartPose.offsetAndRotation(3.7f, -2.6f, 0f, 0f, 0f, 0.95f));
                rightarmJ.addOrReplaceChild("f7_band_r", CubeListBuilder.create().texOffs(74, 63).addBox(-3.4f, 0f, -2.4f, 4.8f, 1.0f, 4.8f), PartPose.offsetAndRotation(0f, 3.0f, 0f, 0f, 0f, 0f));
                leftarmJ.addOrReplaceChild("f7_band_l", CubeListBuilder.create().texOffs(95, 63).addBox(-1.4f, 0f, -2.4f, 4.8f, 1.0f, 4.8f), PartPose.offsetAndRotation(0f, 3.0f, 0f, 0f, 0f, 0f));
                // A thin 1.3-wide plate running 10.4 front to back along the head's centre line,
                // rising 5.4 from y -8.2.
                head.addOrReplaceChild("f8_crest", CubeListBuilder.create().texOffs(0, 85).addBox(-0.65f, -5.4f, -5.2f, 1.3f, 5.4f, 10.4f), PartPose.offsetAndRotation(0f, -8.2f, 0f, 0f, 0f, 0f));
                // Five rays fan across the front top of the head at z -4.2, 1.5 apart. Lengths run
                // 2.7, 3.45, 4.2, 3.45, 2.7 and zRot -0.42, -0.21, 0, 0.21, 0.42. All share xRot
                // -0.5, which tips them toward +Z.
                head.addOrReplaceChild("f8_ray0", CubeListBuilder.create().texOffs(25, 85).addBox(-0.4f, -2.7f, -0.4f, 0.8f, 2.7f, 0.8f), PartPose.offsetAndRotation(-3.0f, -7.8f, -4.2f, -0.50f, 0f, -0.42f));
                head.addOrReplaceChild("f8_ray1", CubeListBuilder.create().texOffs(58, 113).addBox(-0.4f, -3.45f, -0.4f, 0.8f, 3.45f, 0.8f), PartPose.offsetAndRotation(-1.5f, -7.8f, -4.2f, -0.50f, 0f, -0.21f));
                head.addOrReplaceChild("f8_ray2", CubeListBuilder.create().texOffs(63, 113).addBox(-0.4f, -4.2f, -0.4f, 0.8f, 4.2f, 0.8f), PartPose.offsetAndRotation(0f, -7.8f, -4.2f, -0.50f, 0f, 0f));
                head.addOrReplaceChild("f8_ray3", CubeListBuilder.create().texOffs(68, 113).addBox(-0.4f, -3.45f, -0.4f, 0.8f, 3.45f, 0.8f), PartPose.offsetAndRotation(1.5f, -7.8f, -4.2f, -0.50f, 0f, 0.21f));
                head.addOrReplaceChild("f8_ray4", CubeListBuilder.create().texOffs(30, 85).addBox(-0.4f, -2.7f, -0.4f, 0.8f, 2.7f, 0.8f), PartPose.offsetAndRotation(3.0f, -7.8f, -4.2f, -0.50f, 0f, 0.42f));
                // Cheek plates at x ±4.5, outside the head's sides, 5 deep from z -3.8.
                head.addOrReplaceChild("f8_cheek_r", CubeListBuilder.create().texOffs(113, 63).addBox(-0.6f, -1.6f, -3.2f, 1.2f, 4.8f, 5.0f), PartPose.offsetAndRotation(-4.5f, -4.0f, -0.6f, 0f, 0f, 0f));
                head.addOrReplaceChild("f8_cheek_l", CubeListBuilder.create().texOffs(113, 74).addBox(-0.6f, -1.6f, -3.2f, 1.2f, 4.8f, 5.0f), PartPose.offsetAndRotation(4.5f, -4.0f, -0.6f, 0f, 0f, 0f));
                // An empty group behind the body at y -7, z 5.2. It holds one 20-square disc
                // centred on it, more than twice the body's 8-unit width.
                PartDefinition f8_sun = body.addOrReplaceChild("f8_sun", CubeListBuilder.create(), PartPose.offsetAndRotation(0f, -7.0f, 5.2f, 0.0f, 0f, 0f));
                f8_sun.addOrReplaceChild("f8_disc", CubeListBuilder.create().texOffs(0, 63).addBox(-10f, -10f, -0.3f, 20f, 20f, 0.6f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // A 3.4-square diamond, turned 45°, on the chest at body y -8.6, in front of the
                // -2.55 surface at z -2.45.
                body.addOrReplaceChild("f8_core", CubeListBuilder.create().texOffs(47, 113).addBox(-1.7f, -1.7f, -0.6f, 3.4f, 3.4f, 1.2f), PartPose.offsetAndRotation(0f, -8.6f, -2.45f, 0f, 0f, 0.7854f));
                body.addOrReplaceChild("f8_plate", CubeListBuilder.create().texOffs(47, 104).addBox(-4.9f, -6.6f, -1.2f, 9.8f, 6.6f, 1.3f), PartPose.offsetAndRotation(0f, -4.6f, -2.4f, 0, 0, 0));
                // Three stacked plates per shoulder, each lower one starting lower (y -4.6, -1.2,
                // 0.7) and tilted further (zRot ∓0.15, ∓0.36, ∓0.56).
                rightarm.addOrReplaceChild("f8_paul0_r", CubeListBuilder.create().texOffs(43, 63).addBox(-5.8f, -4.6f, -4.2f, 8.4f, 4.2f, 8.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.15f));
                leftarm.addOrReplaceChild("f8_paul0_l", CubeListBuilder.create().texOffs(78, 63).addBox(-2.6f, -4.6f, -4.2f, 8.4f, 4.2f, 8.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.15f));
                rightarm.addOrReplaceChild("f8_paul1_r", CubeListBuilder.create().texOffs(43, 77).addBox(-6.3f, -1.2f, -4.4f, 6.9f, 2.4f, 8.8f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.36f));
                leftarm.addOrReplaceChild("f8_paul1_l", CubeListBuilder.create().texOffs(76, 77).addBox(-0.6f, -1.2f, -4.4f, 6.9f, 2.4f, 8.8f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.36f));
                rightarm.addOrReplaceChild("f8_paul2_r", CubeListBuilder.create().texOffs(75, 90).addBox(-6.2f, 0.7f, -4.1f, 5.2f, 2.2f, 8.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, -0.56f));
                leftarm.addOrReplaceChild("f8_paul2_l", CubeListBuilder.create().texOffs(75, 102).addBox(1.0f, 0.7f, -4.1f, 5.2f, 2.2f, 8.2f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0.56f));
                // Gauntlets cover forearm y 0.8 to 7.4, past the base box's end at 6.
                rightarmJ.addOrReplaceChild("f8_gaunt_r", CubeListBuilder.create().texOffs(25, 90).addBox(-4.0f, 0.8f, -3.0f, 6.0f, 6.6f, 6.0f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                leftarmJ.addOrReplaceChild("f8_gaunt_l", CubeListBuilder.create().texOffs(50, 90).addBox(-2.0f, 0.8f, -3.0f, 6.0f, 6.6f, 6.0f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // Thigh guards hang on the upper leg part, so they stay put when the knee bends.
                rightleg.addOrReplaceChild("f8_thigh_r", CubeListBuilder.create().texOffs(103, 103).addBox(-2.6f, 0.2f, -2.7f, 5.2f, 4.2f, 5.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                leftleg.addOrReplaceChild("f8_thigh_l", CubeListBuilder.create().texOffs(24, 104).addBox(-2.6f, 0.2f, -2.7f, 5.2f, 4.2f, 5.4f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // The greave covers the shin's full height from y 0 to 5.8, 5.4 wide around the
                // 4-wide leg.
                rightlegJ.addOrReplaceChild("f8_greave_r", CubeListBuilder.create().texOffs(103, 90).addBox(-2.7f, 0f, -2.9f, 5.4f, 5.8f, 5.8f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                leftlegJ.addOrReplaceChild("f8_greave_l", CubeListBuilder.create().texOffs(0, 102).addBox(-2.7f, 0f, -2.9f, 5.4f, 5.8f, 5.8f), PartPose.offsetAndRotation(0f, 0f, 0f, 0, 0, 0));
                // Nine thorns ring the head top at radius 3.6, 40° apart, starting with thorn0 at
                // (0, -3.6) toward -Z. thorn1 at -50° gives (3.6·cos -50°, 3.6·sin -50°) =
                // (2.3140, -2.7578). Each leans 0.42 rad, with xRot = 0.42·sin(angle) and zRot =
                // -0.42·cos(angle), so thorn1 gets -0.3217 and -0.27. This is the scheme the f3
                // prongs use with 0.35.
                head.addOrReplaceChild("f9_thorn0", CubeListBuilder.create().texOffs(102, 63).addBox(-0.32f, -7.4f, -0.32f, 0.64f, 7.4f, 0.64f), PartPose.offsetAndRotation(0f, -8.0f, -3.6f, -0.42f, 0, 0));
                head.addOrReplaceChild("f9_thorn1", CubeListBuilder.create().texOffs(106, 63).addBox(-0.32f, -5.6f, -0.32f, 0.64f, 5.6f, 0.64f), PartPose.offsetAndRotation(2.3140f, -8.0f, -2.7578f, -0.3217f, 0, -0.27f));
                head.addOrReplaceChild("f9_thorn2", CubeListBuilder.create().texOffs(87, 67).addBox(-0.32f, -4.2f, -0.32f, 0.64f, 4.2f, 0.64f), PartPose.offsetAndRotation(3.5453f, -8.0f, -0.6251f, -0.0729f, 0, -0.4136f));
                head.addOrReplaceChild("f9_thorn3", CubeListBuilder.create().texOffs(114, 63).addBox(-0.32f, -4.7f, -0.32f, 0.64f, 4.7f, 0.64f), PartPose.offsetAndRotation(3.1177f, -8.0f, 1.8f, 0.2100f, 0, -0.3637f));
                head.addOrReplaceChild("f9_thorn4", CubeListBuilder.create().texOffs(91, 67).addBox(-0.32f, -4.2f, -0.32f, 0.64f, 4.2f, 0.64f), PartPose.offsetAndRotation(1.2313f, -8.0f, 3.3829f, 0.3947f, 0, -0.1436f));
                head.addOrReplaceChild("f9_thorn5", CubeListBuilder.create().texOffs(118, 63).addBox(-0.32f, -4.7f, -0.32f, 0.64f, 4.7f, 0.64f), PartPose.offsetAndRotation(-1.2313f, -8.0f, 3.3829f, 0.3947f, 0, 0.1436f));
                head.addOrReplaceChild("f9_thorn6", CubeListBuilder.create().texOffs(95, 67).addBox(-0.32f, -4.2f, -0.32f, 0.64f, 4.2f, 0.64f), PartPose.offsetAndRotation(-3.1177f, -8.0f, 1.8f, 0.2100f, 0, 0.3637f));
                head.addOrReplaceChild("f9_thorn7", CubeListBuilder.create().texOffs(122, 63).addBox(-0.32f, -4.7f, -0.32f, 0.64f, 4.7f, 0.64f), PartPose.offsetAndRotation(-3.5453f, -8.0f, -0.6251f, -0.0729f, 0, 0.4136f));
                head.addOrReplaceChild("f9_thorn8", CubeListBuilder.create().texOffs(110, 63).addBox(-0.32f, -5.6f, -0.32f, 0.64f, 5.6f, 0.64f), PartPose.offsetAndRotation(-2.3140f, -8.0f, -2.7578f, -0.3217f, 0, 0.27f));
                // Six 1.9-wide strips hang from body y -11.8 at x -5 to 5, 2 apart, leaving 0.1
                // gaps. Lengths run 20, 23, 25, 24, 22 and 19. The outer strips sit 0.2 further
                // toward +Z (z 2.75) than the middle ones (2.55).
                body.addOrReplaceChild("f9_tatter0", CubeListBuilder.create().texOffs(24, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 20f, 0.4f), PartPose.offsetAndRotation(-5.0f, -11.8f, 2.75f, 0.12f, 0, 0.06f));
                body.addOrReplaceChild("f9_tatter1", CubeListBuilder.create().texOffs(12, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 23f, 0.4f), PartPose.offsetAndRotation(-3.0f, -11.8f, 2.65f, 0.12f, 0, 0.03f));
                body.addOrReplaceChild("f9_tatter2", CubeListBuilder.create().texOffs(0, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 25f, 0.4f), PartPose.offsetAndRotation(-1.0f, -11.8f, 2.55f, 0.12f, 0, 0.0f));
                body.addOrReplaceChild("f9_tatter3", CubeListBuilder.create().texOffs(6, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 24f, 0.4f), PartPose.offsetAndRotation(1.0f, -11.8f, 2.55f, 0.12f, 0, 0.0f));
                body.addOrReplaceChild("f9_tatter4", CubeListBuilder.create().texOffs(18, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 22f, 0.4f), PartPose.offsetAndRotation(3.0f, -11.8f, 2.65f, 0.12f, 0, -0.03f));
                body.addOrReplaceChild("f9_tatter5", CubeListBuilder.create().texOffs(30, 63).addBox(-0.95f, 0f, -0.2f, 1.9f, 19f, 0.4f), PartPose.offsetAndRotation(5.0f, -11.8f, 2.75f, 0.12f, 0, -0.06f));
                // Three blocks are placed around the body at fixed offsets, one at y -14.5, above
                // the -12 torso top. Each is centred on its pivot with all three rotations set,
                // and as body children they move only with the body.
                body.addOrReplaceChild("f9_shard0", CubeListBuilder.create().texOffs(36, 63).addBox(-1.2f, -1.8f, -1.2f, 2.4f, 3.6f, 2.4f), PartPose.offsetAndRotation(6.8f, -9.0f, -1.0f, 0.40f, 0.3f, 0.7f));
                body.addOrReplaceChild("f9_shard1", CubeListBuilder.create().texOffs(47, 63).addBox(-1.2f, -1.8f, -1.2f, 2.4f, 3.6f, 2.4f), PartPose.offsetAndRotation(-7.0f, -5.0f, 1.5f, 0.90f, 0.2f, 0.3f));
                body.addOrReplaceChild("f9_shard2", CubeListBuilder.create().texOffs(58, 63).addBox(-1.2f, -1.8f, -1.2f, 2.4f, 3.6f, 2.4f), PartPose.offsetAndRotation(0.5f, -14.5f, 4.0f, 0.20f, 0.8f, 0.5f));
                rightarm.addOrReplaceChild("f9_shard_r", CubeListBuilder.create().texOffs(69, 63).addBox(-1.0f, -1.6f, -1.0f, 2.0f, 3.2f, 2.0f), PartPose.offsetAndRotation(-3.4f, -7.4f, 0f, 0.40f, 0.3f, 0.6f));
                leftarm.addOrReplaceChild("f9_shard_l", CubeListBuilder.create().texOffs(78, 63).addBox(-1.0f, -1.6f, -1.0f, 2.0f, 3.2f, 2.0f), PartPose.offsetAndRotation(3.4f, -7.4f, 0f, 0.40f, -0.3f, -0.6f));
                // A 6-wide plate in front of the face at z -4.35, centred near y -3.2.
                head.addOrReplaceChild("f9_mask", CubeListBuilder.create().texOffs(87, 63).addBox(-3f, -1.4f, -0.4f, 6f, 2.0f, 0.8f), PartPose.offsetAndRotation(0f, -3.2f, -4.35f, 0f, 0f, 0f));
                // A small 1.8-square diamond, turned 45°, on the forehead at z -4.3.
                head.addOrReplaceChild("f10_star", CubeListBuilder.create().texOffs(117, 71).addBox(-0.9f, -0.9f, -0.3f, 1.8f, 1.8f, 0.6f), PartPose.offsetAndRotation(0f, -6.0f, -4.3f, 0f, 0f, 0.7854f));
                // An empty group at body y -2, model y 10, holding eighteen flat segments in a
                // horizontal ring.
                PartDefinition f10_disc = body.addOrReplaceChild("f10_disc", CubeListBuilder.create(), PartPose.offsetAndRotation(0f, -2.0f, 0f, 0.0f, 0f, 0f));
                // Segments lie on a radius-11 circle in the group's XZ plane, 20° (0.3491 rad)
                // apart. Segment k is at (11·cos 20k°, 0, 11·sin 20k°), so seg3 is at (5.5, 0,
                // 9.5263). yRot = -(1.5708 + 0.3491·k) turns each 4-long box along the ring.
                // Centres are 2·11·sin 10° ≈ 3.82 apart, so neighbours overlap by about 0.18.
                f10_disc.addOrReplaceChild("f10_seg0", CubeListBuilder.create().texOffs(112, 63).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(11.0f, 0f, 0f, 0f, -1.5708f, 0f));
                f10_disc.addOrReplaceChild("f10_seg1", CubeListBuilder.create().texOffs(112, 67).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(10.3366f, 0f, 3.7622f, 0f, -1.9199f, 0f));
                f10_disc.addOrReplaceChild("f10_seg2", CubeListBuilder.create().texOffs(0, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(8.4265f, 0f, 7.0707f, 0f, -2.2689f, 0f));
                f10_disc.addOrReplaceChild("f10_seg3", CubeListBuilder.create().texOffs(13, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(5.5f, 0f, 9.5263f, 0f, -2.6180f, 0f));
                f10_disc.addOrReplaceChild("f10_seg4", CubeListBuilder.create().texOffs(26, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(1.9101f, 0f, 10.8329f, 0f, -2.9671f, 0f));
                f10_disc.addOrReplaceChild("f10_seg5", CubeListBuilder.create().texOffs(39, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-1.9101f, 0f, 10.8329f, 0f, -3.3161f, 0f));
                f10_disc.addOrReplaceChild("f10_seg6", CubeListBuilder.create().texOffs(52, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-5.5f, 0f, 9.5263f, 0f, -3.6652f, 0f));
                f10_disc.addOrReplaceChild("f10_seg7", CubeListBuilder.create().texOffs(65, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-8.4265f, 0f, 7.0707f, 0f, -4.0143f, 0f));
                f10_disc.addOrReplaceChild("f10_seg8", CubeListBuilder.create().texOffs(78, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-10.3366f, 0f, 3.7622f, 0f, -4.3633f, 0f));
                f10_disc.addOrReplaceChild("f10_seg9", CubeListBuilder.create().texOffs(91, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-11.0f, 0f, 0f, 0f, -4.7124f, 0f));
                f10_disc.addOrReplaceChild("f10_seg10", CubeListBuilder.create().texOffs(104, 71).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-10.3366f, 0f, -3.7622f, 0f, -5.0615f, 0f));
                f10_disc.addOrReplaceChild("f10_seg11", CubeListBuilder.create().texOffs(0, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-8.4265f, 0f, -7.0707f, 0f, -5.4105f, 0f));
                f10_disc.addOrReplaceChild("f10_seg12", CubeListBuilder.create().texOffs(13, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-5.5f, 0f, -9.5263f, 0f, -5.7596f, 0f));
                f10_disc.addOrReplaceChild("f10_seg13", CubeListBuilder.create().texOffs(26, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(-1.9101f, 0f, -10.8329f, 0f, -6.1087f, 0f));
                f10_disc.addOrReplaceChild("f10_seg14", CubeListBuilder.create().texOffs(39, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(1.9101f, 0f, -10.8329f, 0f, -6.4577f, 0f));
                f10_disc.addOrReplaceChild("f10_seg15", CubeListBuilder.create().texOffs(52, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(5.5f, 0f, -9.5263f, 0f, -6.8068f, 0f));
                f10_disc.addOrReplaceChild("f10_seg16", CubeListBuilder.create().texOffs(65, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(8.4265f, 0f, -7.0707f, 0f, -7.1558f, 0f));
                f10_disc.addOrReplaceChild("f10_seg17", CubeListBuilder.create().texOffs(78, 75).addBox(-2.0f, -0.25f, -0.9f, 4.0f, 0.5f, 1.8f), PartPose.offsetAndRotation(10.3366f, 0f, -3.7622f, 0f, -7.5049f, 0f));
                // A 4.2-square diamond at the same pivot and rotation as f8_core, only larger.
                body.addOrReplaceChild("f10_core", CubeListBuilder.create().texOffs(100, 63).addBox(-2.1f, -2.1f, -0.6f, 4.2f, 4.2f, 1.2f), PartPose.offsetAndRotation(0f, -8.6f, -2.45f, 0f, 0f, 0.7854f));
                // Rings 0.6 thick and 6 square, one unit proud of the 4-wide limb on every side:
                // at forearm y 2.8 and at shin y 2.0.
                rightarmJ.addOrReplaceChild("f10_ring_r", CubeListBuilder.create().texOffs(0, 63).addBox(-4f, 0f, -3.0f, 6.0f, 0.6f, 6.0f), PartPose.offsetAndRotation(0f, 2.8f, 0f, 0, 0, 0));
                leftarmJ.addOrReplaceChild("f10_ring_l", CubeListBuilder.create().texOffs(25, 63).addBox(-2f, 0f, -3.0f, 6.0f, 0.6f, 6.0f), PartPose.offsetAndRotation(0f, 2.8f, 0f, 0, 0, 0));
                rightlegJ.addOrReplaceChild("f10_legring_r", CubeListBuilder.create().texOffs(50, 63).addBox(-3f, 0f, -3.0f, 6.0f, 0.6f, 6.0f), PartPose.offsetAndRotation(0f, 2.0f, 0f, 0, 0, 0));
                leftlegJ.addOrReplaceChild("f10_legring_l", CubeListBuilder.create().texOffs(75, 63).addBox(-3f, 0f, -3.0f, 6.0f, 0.6f, 6.0f), PartPose.offsetAndRotation(0f, 2.0f, 0f, 0, 0, 0));
                // A 1.8 by 2.8 plate on the forehead, just in front of the face at z -4.32,
                // centred at y -6.1.
                head.addOrReplaceChild("f11_eye", CubeListBuilder.create().texOffs(24, 63).addBox(-0.9f, -1.4f, -0.3f, 1.8f, 2.8f, 0.6f), PartPose.offsetAndRotation(0f, -6.1f, -4.32f, 0f, 0, 0));
                // A three-link chained horn pair. Child pivots at 3.8 and 4.2 sit on parents 4.0
                // and 4.4 long, so each joint overlaps by 0.2. Links taper from 1.4 to 1.0 to 0.6
                // thick, and their X rotations of -0.90, -0.35 and -0.30 accumulate down the
                // chain.
                PartDefinition f11_horn0_r = head.addOrReplaceChild("f11_horn0_r", CubeListBuilder.create().texOffs(0, 63).addBox(-0.7f, -4.0f, -0.7f, 1.4f, 4.0f, 1.4f), PartPose.offsetAndRotation(-3.0f, -7.4f, 0.5f, -0.90f, 0f, -0.35f));
                PartDefinition f11_horn0_l = head.addOrReplaceChild("f11_horn0_l", CubeListBuilder.create().texOffs(7, 63).addBox(-0.7f, -4.0f, -0.7f, 1.4f, 4.0f, 1.4f), PartPose.offsetAndRotation(3.0f, -7.4f, 0.5f, -0.90f, 0f, 0.35f));
                PartDefinition f11_horn1_r = f11_horn0_r.addOrReplaceChild("f11_horn1_r", CubeListBuilder.create().texOffs(14, 63).addBox(-0.5f, -4.4f, -0.5f, 1.0f, 4.4f, 1.0f), PartPose.offsetAndRotation(0f, -3.8f, 0f, -0.35f, 0f, 0.10f));
                PartDefinition f11_horn1_l = f11_horn0_l.addOrReplaceChild("f11_horn1_l", CubeListBuilder.create().texOffs(19, 63).addBox(-0.5f, -4.4f, -0.5f, 1.0f, 4.4f, 1.0f), PartPose.offsetAndRotation(0f, -3.8f, 0f, -0.35f, 0f, -0.10f));
                f11_horn1_r.addOrReplaceChild("f11_horn2_r", CubeListBuilder.create().texOffs(30, 63).addBox(-0.3f, -4.0f, -0.3f, 0.6f, 4.0f, 0.6f), PartPose.offsetAndRotation(0f, -4.2f, 0f, -0.30f, 0f, 0.10f));
                f11_horn1_l.addOrReplaceChild("f11_horn2_l", CubeListBuilder.create().texOffs(34, 63).addBox(-0.3f, -4.0f, -0.3f, 0.6f, 4.0f, 0.6f), PartPose.offsetAndRotation(0f, -4.2f, 0f, -0.30f, 0f, -0.10f));

        // Every texOffs above and each box's UV area are divided by these 128 by 128 sizes to get
        // the fractions sampled from the bound image. A change to the sheet size therefore shifts
        // every mapping.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
