/*
 * Poses a humanoid boss model each frame from a KazanovEntity's state. setupAnim first resets
 * every part to its rest pose and adds the pose from the entity's Motion. It then picks one
 * layered override: break recovery, a scripted scene with its form change, a timed move, or an
 * idle stance. Tails, spikes and locks get secondary sway, then smooth eases the result against a
 * per-entity history, and FormRig runs last. The root* fields carry body-level offsets that apply,
 * smooth and the pose helpers write alongside the part rotations.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.client.anim.Joint;
import com.torrolor.kazanov.client.anim.Motion;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.fight.Moves;
import com.torrolor.kazanov.fight.Phase;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Typed on KzState; head, body, arms, legs and hat come from HumanoidModel, and the extra parts
 * below are looked up as children of those.
 */
public class KazanovModel extends HumanoidModel<KzState> {

    /**
     * Ten head children named spike0 to spike9; the index also sets each spike's sway phase in
     * setupAnim.
     */
    public final ModelPart[] spikes = new ModelPart[10];
    /**
     * Five head children named lock0 to lock4, swayed with a phase offset equal to their index.
     */
    public final ModelPart[] locks = new ModelPart[5];

    public ModelPart[] forms;
    public final ModelPart collar, tailR, tailL, tailB;
    public final ModelPart paulR, paulL;
    /**
     * Forearms and shins are children of the arm and leg parts, so their rotations stack on top of
     * the upper limb's.
     */
    public final ModelPart rightFore, leftFore, rightShin, leftShin;

    /**
     * Whole-body offsets: apply sets all eight from the motion pose, but smooth eases only drop,
     * pitch, yaw and roll, and attackTime is copied from the render state.
     */
    public float rootFlip, rootSpin, rootFwd, rootSide, rootDrop, rootPitch, rootYaw, rootRoll, attackTime;

    /**
     * Lazily built list of the parts that smooth eases, in a fixed order that its state arrays
     * rely on.
     */
    private ModelPart[] parts;
    /**
     * Smoothing history per entity; weak keys let an entry go once the entity is no longer
     * referenced elsewhere.
     */
    private final WeakHashMap<KazanovEntity, float[]> poses = new WeakHashMap<>();
    /**
     * Rate used by smooth: at one tick between frames the blend is 1 - e^-0.95, about 0.61, so
     * each frame closes roughly 61% of the gap.
     */
    private static final float FOLLOW = 0.95f;

    /**
     * Fetches every extra part by child name from the baked root, so the layer definition must
     * provide all of these names or construction fails.
     */
    public KazanovModel(ModelPart root) {
        super(root);
        for (int i = 0; i < 10; i++) spikes[i] = head.getChild("spike" + i);
        for (int i = 0; i < 5; i++) locks[i] = head.getChild("lock" + i);
        collar = body.getChild("collar");
        tailR = body.getChild("tail_r");
        tailL = body.getChild("tail_l");
        tailB = body.getChild("tail_b");
        paulR = rightArm.getChild("paul_r");
        paulL = leftArm.getChild("paul_l");
        rightFore = rightArm.getChild("right_fore");
        leftFore = leftArm.getChild("left_fore");
        rightShin = rightLeg.getChild("right_shin");
        leftShin = leftLeg.getChild("left_shin");
        // Called only after every part field above has been assigned.
        FormRig.init(this);
    }

    /**
     * Applies the chosen side's upper arm and then its forearm transform to the stack; the forearm
     * goes second because it is the arm's child.
     */
    public void hand(PoseStack ps, boolean right) {
        (right ? rightArm : leftArm).translateAndRotate(ps);
        (right ? rightFore : leftFore).translateAndRotate(ps);
        // Moves the point -0.25 along Y in the forearm's frame after both transforms.
        ps.translate(0f, -0.25f, 0f);
    }

    // Adds the motion pose (three rotations per bone, then root offsets); lower limbs are damped while busy.
    private void apply(float[] pose, boolean busy) {
        // Bone order sets the pose layout: bone i reads slots i*3 to i*3+2, so fourteen bones use
        // slots 0 to 41.
        ModelPart[] bones = {head, body, rightArm, rightFore, leftArm, leftFore, rightLeg, rightShin, leftLeg, leftShin, tailR, tailL, tailB, collar};
        for (int i=0;i<bones.length;i++){
            // Slots 3, 5, 7 and 9 are rightFore, leftFore, rightShin and leftShin; when busy their
            // contribution is cut to 40%.
            float k = busy && (i==3||i==5||i==7||i==9) ? 0.4f : 1f;
            bones[i].xRot += pose[i*3]*k;
            bones[i].yRot += pose[i*3+1]*k;
            bones[i].zRot += pose[i*3+2]*k;
        }
        // The root values sit in slots 42 to 49 and are assigned, not added, so the pose array
        // must hold at least 50 floats; note that slot 47 is forward, 48 side and 49 spin.
        rootDrop = pose[42]; rootPitch = pose[43]; rootYaw = pose[44]; rootRoll = pose[45];
        rootFlip = pose[46]; rootSpin = pose[49]; rootFwd = pose[47]; rootSide = pose[48];
    }

    /**
     * Smoothstep of t between a and b, clamped to 0..1: k(5, 0, 10) gives x = 0.5 and 0.25 * 2 =
     * 0.5, while t at or below a gives 0.
     */
    static float k(float t, float a, float b) {
        // The 0.001 floor keeps a == b from dividing by zero, which turns k into an almost instant
        // step at a.
        float x = Mth.clamp((t - a) / Math.max(0.001f, b - a), 0, 1);
        return x*x*(3-2*x);
    }
    // Rises to 1 at peak over win ticks, then falls back to 0 over rec ticks.
    static float hit(float t, float peak, float win, float rec) {
        // Example for breakPose's hit(t, 3, 3, 12): it is 0 before t = 0 and after 15, 1 at t = 3,
        // and 1 - k(9, 3, 15) = 0.5 at t = 9.
        if (t < peak-win || t > peak+rec) return 0;
        return t < peak ? k(t, peak-win, peak) : 1-k(t, peak, peak+rec);
    }
    /**
     * Returns every part to its rest pose and zeroes the root offsets, because setupAnim and apply
     * add onto these values rather than assigning them.
     */
    private void reset() {
        head.resetPose(); body.resetPose();
        rightArm.resetPose(); leftArm.resetPose(); rightLeg.resetPose(); leftLeg.resetPose();
        rightFore.resetPose(); leftFore.resetPose(); rightShin.resetPose(); leftShin.resetPose();
        tailR.resetPose(); tailL.resetPose(); tailB.resetPose(); collar.resetPose();
        for (ModelPart p : spikes) p.resetPose(); for (ModelPart p : locks) p.resetPose();
        rootRoll = rootYaw = rootPitch = rootDrop = rootSide = rootFwd = rootSpin = rootFlip = 0;
        // The inherited hat layer is hidden on every pose.
        hat.visible = false;
    }

    @Override
    public void setupAnim(KzState s) {
        // Copied before the entity check, so the field holds the latest state even when no entity
        // is attached.
        attackTime = s.attack;
        // Posing happens only when the render state carries an entity.
        if (s.entity != null) setupAnim(s.entity, s.limbSwing, s.limbAmount, s.ageInTicks, s.netHeadYaw, s.headPitch);
    }

    /**
     * Builds the full frame pose; the order of steps matters because later steps blend toward, add
     * to or overwrite what earlier ones wrote.
     */
    public void setupAnim(KazanovEntity e, float swing, float swingAmt, float age, float yaw, float pitch) {
        // Must run first, since everything after it accumulates on the current part rotations.
        reset();
        // Fraction of the age beyond the entity's whole tick count, passed to each timer getter
        // for interpolation.
        float pt = age - e.tickCount;
        float breath = Mth.sin(age * 0.08f);
        boolean air = e.hovering();
        // Busy when a scene is active, a move is running or the break timer is non-negative; this
        // damps the lower limbs in apply.
        boolean busyNow = e.sceneId() > 0 || e.moveId() >= 0 || e.breakTime(pt) >= 0;
        Motion mo = Motion.of(e);
        apply(mo.update(e, age, pt, busyNow), busyNow);

        // Head look is added on top of the motion pose's head rotation, converting degrees to
        // radians.
        head.yRot += yaw * Mth.DEG_TO_RAD;
        head.xRot += pitch * Mth.DEG_TO_RAD;

        // Speed relative to the current phase's scale, times 7 and capped at 1, so a speed of one
        // seventh of the scale already gives full run.
        float run = Math.min(1f, mo.speed / Phase.SCALE[Phase.idx(e.phase())] * 7f);

        // Simple swing, skipped while the motion is acting; it overwrites rather than blends. At
        // attack 0.25 the sine of sqrt(0.25) * pi is 1, so xRot = -0.4, yRot = -0.4 and rootYaw =
        // 0.4; at attack 1 the sine is 0 and xRot is -2.4.
        if (attackTime > 0 && !mo.acting) {
            float time = attackTime;
            float s = Mth.sin(Mth.sqrt(time) * (float) Math.PI);
            rightArm.xRot = -2.4f + s * 2.0f;
            rightArm.yRot = 0.6f - s * 1.0f;
            rootYaw = -0.4f + s * 0.8f;
        }

        int scene = e.sceneId(), mv = e.moveId();
        float bt = e.breakTime(pt);
        // Only one override runs: break recovery when no scene is active, otherwise a scene plus
        // its form change, otherwise a move, otherwise the idle stance.
        if (scene <= 0 && bt >= 0) breakPose(bt, age);
        else if (scene > 0) { scene(scene, e.sceneTime(pt), age); change(e, pt, age); }
        else if (mv >= 0) move(Moves.anim(mv), mv, e.moveTime(pt), Moves.length(mv), age);
        else if (e.phase() == 10 && !mo.acting && mo.speed < 0.2f) {
            // Phase 10 idle when not acting and nearly still: arms are eased 85% toward a wide
            // stance whose side spread breathes by ±0.05.
            blendArms(0.85f, -0.1f, -0.1f, 1.25f + breath * 0.05f, -1.25f - breath * 0.05f);
            head.xRot = Mth.lerp(0.6f, head.xRot, -0.25f);
            rightLeg.zRot = 0.18f; leftLeg.zRot = -0.18f;
        }

        // Tail lift grows with running, hovering and forward root pitch: full run on the ground
        // with zero pitch gives 0.12 + 0.55 = 0.67.
        float flow = 0.12f + run * 0.55f + (air ? 0.15f : 0) + Math.max(0, rootPitch) * 0.8f;
        // Each spike sways with a phase of i * 1.3 and folds back by up to 0.12 at full run.
        for (int i=0;i<10;i++) spikes[i].xRot += Mth.sin(age*0.11f + i*1.3f)*0.04f - run*0.12f;
        for (int i=0;i<5;i++) locks[i].xRot += Mth.sin(age*0.13f + i)*0.05f;
        tailB.xRot += flow + Mth.sin(age*0.17f)*0.06f;
        tailR.xRot += -flow*0.4f - Math.abs(rightLeg.xRot)*0.25f + Mth.sin(age*0.19f+1)*0.04f;
        tailL.xRot += -flow*0.4f - Math.abs(leftLeg.xRot)*0.25f + Mth.sin(age*0.19f+2)*0.04f;
        // A leg swung forward past -0.3 drags its tail along: with the leg at -1.0, the tail is
        // held at or below -0.8.
        if (rightLeg.xRot < -0.3f) tailR.xRot = Math.min(tailR.xRot, rightLeg.xRot*0.8f);
        if (leftLeg.xRot < -0.3f) tailL.xRot = Math.min(tailL.xRot, leftLeg.xRot*0.8f);

        // Runs after every pose write so that the whole result is eased, and before the Joint
        // calls so that they see the smoothed body.
        smooth(e, age);

        float[] chest = Joint.chest(body);
        // The follow step is skipped when the body has no rotation on any axis.
        if ((body.xRot != 0 || body.yRot != 0 || body.zRot != 0)) {
            Joint.follow(head, 0, 0, 0, body.x, body.y, body.z, chest);
            Joint.follow(rightArm, -5, 2, 0, body.x, body.y, body.z, chest);
            Joint.follow(leftArm, 5, 2, 0, body.x, body.y, body.z, chest);
        }

        copyPropertiesTo2();

        // Last step, after smoothing, so its changes are not eased.
        FormRig.apply(this, e, pt, age);
    }

    /**
     * Per-target weight for the crouch during a change's gather, indexed by Change.target; targets
     * 0 and 7 have weight 0, so their gather only shakes.
     */
    private static final float[] CHARGE = {0f, 0.6f, 0f, 1f, 0.5f, 0.8f, 0.3f, 0f, 0.3f, 1f, 0.5f, 0.4f};

    /**
     * Form change overlay, timed by s, the ticks relative to the change: negative s is the gather
     * before it, and 0 to 50 is the reveal after it.
     */
    private void change(KazanovEntity e, float pt, float age) {
        int to = Change.target(e);
        if (to < 0) return;
        float s = Change.since(e, pt);
        // Outside -60..50 the change leaves the pose untouched.
        if (s < -60 || s > 50) return;
        if (s < 0) {
            // Squaring the gather amount keeps the shake faint early on: gather 0.5 gives a
            // quarter of the full amplitude.
            float g = Change.gather(e, pt), q = g * g;
            rootRoll += Mth.sin(age*3.7f) * 0.035f * q;
            rootPitch += Mth.sin(age*4.3f + 1) * 0.02f * q;
            head.yRot += Mth.sin(age*5.1f) * 0.05f * q;
            // Weight eases in over -60..-46 and out over -4..0: with target 3 (weight 1) at s =
            // -30, both factors are 1, so w = 1.
            float w = CHARGE[to] * k(s, -60, -46) * (1 - k(s, -4, 0));
            if (w > 0) {
                float sh = Mth.sin(age*2.9f) * 0.04f * q;
                blendArms(w, 0.45f + sh, 0.45f - sh, 0.55f + sh, -0.55f - sh);
                rightFore.xRot = Mth.lerp(w, rightFore.xRot, -0.55f);
                leftFore.xRot = Mth.lerp(w, leftFore.xRot, -0.55f);
                rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.32f);
                leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.32f);
                rootDrop += w * 2.5f; rootPitch -= w * 0.12f;
                float up = k(s, -18, -6);
                // Head tips from 0.45 down to -0.75 as s moves through -18..-6.
                head.xRot = Mth.lerp(w, head.xRot, Mth.lerp(up, 0.45f, -0.75f));
            }
        } else {
            // At s = 0, x = 0.2, so k = 0.04 * 2.6 = 0.104; the weight reaches 1 by s = 4 and
            // fades out over 38..50.
            float w = k(s, -1, 4) * (1 - k(s, 38, 50));
            if (w > 0) reveal(to, w, s, age);
        }
    }

    /**
     * Eases all three upper-arm axes toward the target but only the forearm's x bend.
     */
    private void arm(ModelPart part, ModelPart fore, float w, float x, float y, float z, float bend) {
        part.xRot = Mth.lerp(w, part.xRot, x); part.yRot = Mth.lerp(w, part.yRot, y); part.zRot = Mth.lerp(w, part.zRot, z);
        fore.xRot = Mth.lerp(w, fore.xRot, bend);
    }

    /**
     * Settled pose for the new form, picked by target id, with br adding a ±0.03 breathing drift
     * to some targets.
     */
    private void reveal(int id, float w, float s, float age) {
        float br = Mth.sin(age*0.2f)*0.03f;
        switch (id) {
            // Slam grows from 0.7 to 1 over s 0..6, so both arms go from -0.945 to -1.35.
            case 2 -> { float slam = 0.7f + 0.3f*k(s,0,6);
                arm(rightArm, rightFore, w, -1.35f*slam, -0.55f, 0.25f, -1.0f);
                arm(leftArm, leftFore, w, -1.35f*slam, 0.55f, -0.25f, -1.0f);
                rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.3f); leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.3f);
                rootDrop += w * 2.5f; head.xRot = Mth.lerp(w, head.xRot, 0.1f); }
            case 3 -> { arm(rightArm, rightFore, w, -2.2f, 0, 0.95f+br, -0.3f);
                arm(leftArm, leftFore, w, -2.2f, 0, -0.95f-br, -0.3f);
                head.xRot = Mth.lerp(w, head.xRot, -0.6f); rootPitch -= w*0.15f; }
            case 4 -> { arm(rightArm, rightFore, w, -3.05f, 0, -0.1f, 0);
                arm(leftArm, leftFore, w, -0.2f, 0, -1.25f+br, -0.2f);
                head.xRot = Mth.lerp(w, head.xRot, -0.5f);
                rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.2f); leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.2f); }
            case 5 -> { arm(rightArm, rightFore, w, -0.9f, -0.2f, 0.95f, -0.7f);
                arm(leftArm, leftFore, w, -0.9f, 0.2f, -0.95f, -0.7f);
                rootPitch += w*0.35f; rootDrop += w*3f; head.xRot = Mth.lerp(w, head.xRot, -0.45f);
                rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.35f); leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.35f); }
            case 6 -> { arm(rightArm, rightFore, w, -1.5f, 0.35f, 0, -0.1f);
                arm(leftArm, leftFore, w, 0.1f, 0, -0.15f, -0.2f);
                head.xRot = Mth.lerp(w, head.xRot, -0.28f); }
            case 7 -> { arm(rightArm, rightFore, w, 0.05f, 0, 0.75f+br, -0.15f);
                arm(leftArm, leftFore, w, 0.05f, 0, -0.75f-br, -0.15f);
                head.xRot = Mth.lerp(w, head.xRot, -0.35f); rootDrop -= w*3f; }
            case 8 -> { arm(rightArm, rightFore, w, -0.2f, 0, 1.45f, -1.7f);
                arm(leftArm, leftFore, w, -0.2f, 0, -1.45f, -1.7f);
                head.xRot = Mth.lerp(w, head.xRot, -0.2f);
                rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.25f); leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.25f); }
            case 9 -> { arm(rightArm, rightFore, w, 0.15f, 0, 0.12f, 0);
                arm(leftArm, leftFore, w, 0.1f, 0, -0.12f, 0);
                head.xRot = Mth.lerp(w, head.xRot, 0.25f); head.zRot = Mth.lerp(w, head.zRot, 0.38f+br);
                rootRoll += w * Mth.sin(age*0.07f)*0.04f; }
            case 10 -> { arm(rightArm, rightFore, w, -0.1f, 0, 1.5f, 0);
                arm(leftArm, leftFore, w, -0.1f, 0, -1.5f, 0);
                head.xRot = Mth.lerp(w, head.xRot, -0.4f); rootPitch -= w*0.15f; rootDrop -= w*2f; }
            case 11 -> { arm(rightArm, rightFore, w, -0.4f, 0, 2.25f, -0.1f);
                arm(leftArm, leftFore, w, -0.4f, 0, -2.25f, -0.1f);
                head.xRot = Mth.lerp(w, head.xRot, -0.1f); }
            // Targets without a case of their own, including 0 and 1, fall back to the roar pose.
            default -> roar(w, age);
        }
    }

    /**
     * Built once and then reused; the 14 main parts come first, followed by 10 spikes and 5 locks,
     * for 29 in all.
     */
    public ModelPart[] parts() {
        if (parts == null) {
            List<ModelPart> l = new ArrayList<>(List.of(
                    head, body, rightArm, leftArm, rightLeg, leftLeg, tailR, tailL, tailB, collar,
                    rightFore, leftFore, rightShin, leftShin));
            Collections.addAll(l, spikes); Collections.addAll(l, locks);
            parts = l.toArray(new ModelPart[0]);
        }
        return parts;
    }

    // Eases every part rotation and the root offsets towards the new pose; the last slot holds the previous age.
    private void smooth(KazanovEntity e, float age) {
        ModelPart[] ps = parts();
        // Three rotations per part plus four root values: 29 * 3 + 4 = 91 slots, with the previous
        // age stored at index 91.
        int n = ps.length * 3 + 4;
        float[] st = poses.get(e);
        boolean fresh = st == null;
        if (fresh) { st = new float[n + 1]; poses.put(e, st); }
        float dt = age - st[n];
        // A new entity, a backwards age or a gap over 20 ticks copies the current pose into the
        // history with no easing, so nothing sweeps across a long jump.
        if (fresh || dt < 0 || dt > 20) { capture(st, ps); st[n] = age; return; }
        // A repeated age gives blend 0, which keeps the stored pose; a half-tick gap gives 1 -
        // e^-0.475, about 0.38.
        float blend = dt < 1e-4f ? 0 : 1 - (float) Math.exp(-dt * FOLLOW);
        int i = 0;
        for (ModelPart p : ps) {
            st[i] += (p.xRot - st[i]) * blend; p.xRot = st[i++];
            st[i] += (p.yRot - st[i]) * blend; p.yRot = st[i++];
            st[i] += (p.zRot - st[i]) * blend; p.zRot = st[i++];
        }
        st[i] += (rootDrop - st[i]) * blend; rootDrop = st[i++];
        st[i] += (rootPitch - st[i]) * blend; rootPitch = st[i++];
        st[i] += (rootYaw - st[i]) * blend; rootYaw = st[i++];
        // rootFlip, rootSpin, rootFwd and rootSide are not part of the history and pass through
        // unsmoothed.
        st[i] += (rootRoll - st[i]) * blend; rootRoll = st[i];
        // Stored only after easing, so the next frame's dt measures from this frame.
        st[n] = age;
    }

    /**
     * Fills the history with the same layout smooth reads: three rotations per part in parts()
     * order, then drop, pitch, yaw and roll.
     */
    private void capture(float[] st, ModelPart[] ps) {
        int i = 0;
        for (ModelPart p : ps) { st[i++] = p.xRot; st[i++] = p.yRot; st[i++] = p.zRot; }
        st[i++] = rootDrop; st[i++] = rootPitch; st[i++] = rootYaw; st[i] = rootRoll;
    }

    /**
     * Break recovery over t ticks: a recoil peaking at t = 3, a hunch held from about 9 to 40,
     * then a roar easing in over 34..42.
     */
    private void breakPose(float t, float age) {
        // Recoil weight: 0 after t = 15 and 0.5 at t = 9.
        float rec = hit(t, 3, 3, 12);
        head.xRot = Mth.lerp(rec, head.xRot, -0.75f);
        blendArms(rec, -0.35f, -0.35f, 1.2f, -1.2f);
        rootPitch = Mth.lerp(rec, rootPitch, -0.3f);
        // Hunch weight: at t = 20 it is 1 and the recoil has ended, so rootPitch becomes 0.5 and
        // rootDrop 3.5.
        float h = k(t, 9, 17) * (1 - k(t, 32, 40));
        float tr = Mth.sin(age*3.3f)*0.035f*h;
        rootPitch = Mth.lerp(h, rootPitch, 0.5f); rootDrop = Mth.lerp(h, rootDrop, 3.5f);
        rootRoll += tr;
        head.xRot = Mth.lerp(h, head.xRot, 0.55f) + tr*2;
        head.yRot += Mth.sin(age*2.1f)*0.06f*h;
        blendArms(h, 0.25f+tr, 0.25f-tr, 0.18f, -0.18f);
        rightLeg.xRot = Mth.lerp(h, rightLeg.xRot, -0.45f); leftLeg.xRot = Mth.lerp(h, leftLeg.xRot, 0.35f);
        // Applied last, so from t = 42 the roar fully replaces the head and arm targets of the
        // hunch.
        float up = k(t, 34, 42);
        roar(up, age);
    }

    /**
     * Fixed pose that does not depend on any entity; it resets and writes parts directly, without
     * motion, smoothing or the history map.
     */
    public void shadowPose(float age) {
        reset();
        rightArm.xRot = 1.15f; leftArm.xRot = 1.15f; rightArm.zRot = 0.3f; leftArm.zRot = -0.3f;
        rightLeg.xRot = 0.5f; leftLeg.xRot = -0.4f; head.xRot = -0.2f;
        tailB.xRot = 1f; tailR.xRot = 0.6f; tailL.xRot = 0.6f;
        for (int i=0;i<10;i++) spikes[i].xRot -= 0.3f;
    }

    private void copyPropertiesTo2() {}

    /**
     * Sets arm angles outright and zeroes their yaw, with no blending.
     */
    private void arms(float rx, float lx, float rz, float lz) {
        rightArm.xRot = rx; leftArm.xRot = lx; rightArm.zRot = rz; leftArm.zRot = lz;
        rightArm.yRot = 0; leftArm.yRot = 0;
    }
    /**
     * Eases both arms' x and z toward the targets and their yaw toward 0; w = 0 leaves them
     * unchanged and w = 1 replaces them.
     */
    private void blendArms(float w, float rx, float lx, float rz, float lz) {
        rightArm.xRot = Mth.lerp(w, rightArm.xRot, rx); leftArm.xRot = Mth.lerp(w, leftArm.xRot, lx);
        rightArm.zRot = Mth.lerp(w, rightArm.zRot, rz); leftArm.zRot = Mth.lerp(w, leftArm.zRot, lz);
        rightArm.yRot = Mth.lerp(w, rightArm.yRot, 0); leftArm.yRot = Mth.lerp(w, leftArm.yRot, 0);
    }
    /**
     * Right leg forward, left leg back, and the body dropped by 9.5, all weighted by w.
     */
    private void kneel(float w) {
        rightLeg.xRot = Mth.lerp(w, rightLeg.xRot, -1.45f); leftLeg.xRot = Mth.lerp(w, leftLeg.xRot, 1.35f);
        leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.1f); rootDrop = Mth.lerp(w, rootDrop, 9.5f);
        rootPitch = Mth.lerp(w, rootPitch, 0.18f);
    }
    /**
     * Head back with a ±0.03 tremor, arms spread wide, and legs splayed.
     */
    private void roar(float w, float age) {
        float q = Mth.sin(age*1.7f)*0.03f;
        head.xRot = Mth.lerp(w, head.xRot, -0.7f + q);
        head.yRot = Mth.lerp(w, head.yRot, 0);
        blendArms(w, 0.15f, 0.15f, 1.05f + q, -1.05f - q);
        rootPitch = Mth.lerp(w, rootPitch, -0.2f);
        rightLeg.zRot = Mth.lerp(w, rightLeg.zRot, 0.18f); leftLeg.zRot = Mth.lerp(w, leftLeg.zRot, -0.18f);
    }
    /**
     * Both arms raised nearly straight up, with the head tilted back.
     */
    private void raise2(float w) {
        blendArms(w, -2.95f, -2.95f, 0.32f, -0.32f);
        head.xRot = Mth.lerp(w, head.xRot, -0.55f);
    }

    /**
     * Timed attack pose; anim selects the case, id tunes strike times inside some cases, t counts
     * ticks into the move and len is its length.
     */
    private void move(int anim, int id, float t, int len, float age) {
        // Fade over the last six ticks: with len 40, t = 37 gives x = 0.5 and end = 0.5; case 1
        // and case 3 do not use it.
        float end = 1 - k(t, len-6, len);
        switch (anim) {
            case 1 -> {
                // Strike times depend on the move id: three strikes for id 0, one for id 17, six
                // for any other id.
                int[] at = id==0 ? new int[]{8,18,28} : id==17 ? new int[]{12} : new int[]{14,22,30,38,46,54};
                for (int i=0;i<at.length;i++){
                    float center = at[i];
                    float wind = k(t, center-6, center-1) * (1-k(t, center, center+6));
                    float whip = hit(t, center, 1.5f, 6);
                    // Strikes alternate sides, starting with the right arm.
                    boolean right = i%2==0;
                    ModelPart arm = right ? rightArm : leftArm;
                    if (wind > 0 || whip > 0) {
                        // The arm cocks to -2.9 while the wind-up dominates and snaps to -1.25
                        // once the whip takes over.
                        arm.xRot = Mth.lerp(Math.max(wind, whip), arm.xRot, wind > whip ? -2.9f : -1.25f);
                        arm.zRot = (right ? 1 : -1) * Mth.lerp(whip, 0.5f, 0.1f);
                        rootYaw += (right ? -1 : 1) * (wind * 0.35f - whip * 0.45f);
                    }
                }
            }
            case 2 -> {
                // Three stages in sequence: hold out over 0..4 (released 9..14), pull back over
                // 9..14 (released 18..21), and an upswing peaking at t = 22.
                float th = k(t,0,4) * (1-k(t,9,14));
                rightArm.xRot = Mth.lerp(th, rightArm.xRot, -1.55f);
                float pull = k(t,9,14) * (1-k(t,18,21));
                rightArm.xRot = Mth.lerp(pull, rightArm.xRot, -0.5f); rightArm.zRot = Mth.lerp(pull, rightArm.zRot, 0.5f);
                rootPitch -= pull*0.15f;
                float up = hit(t, 22, 3, 12);
                rightArm.xRot = Mth.lerp(up, rightArm.xRot, -2.8f); rightArm.zRot = Mth.lerp(up, rightArm.zRot, -0.2f);
                rootPitch -= up*0.25f; rootYaw += up*0.3f;
            }
            case 3 -> {
                float up = k(t,0,8)*(1-k(t,22,26));
                blendArms(up, -2.6f, -2.6f, 0.6f, -0.6f); head.xRot = Mth.lerp(up, head.xRot, -0.35f);
                // After t = 22, the arms alternate every five ticks: at t = 24.5, p = 0.5, so the
                // right arm reaches -1 - 0.7 = -1.7.
                if (t > 22) { float p = (t-22)/5f; boolean r = ((int)p)%2==0; float s = Mth.sin(p%1*(float)Math.PI);
                    (r?rightArm:leftArm).xRot = -1 - s*0.7f; rootYaw += (r?-0.15f:0.15f)*s; }
            }
            case 4 -> {
                float o = k(t,0,8)*end;
                blendArms(o, -1.45f, -1.45f, 1.45f, -1.45f);
                // Spin is assigned, not added, and grows without limit: at t = 18 with end 1,
                // rootYaw is 5.5 radians.
                if (t>8) rootYaw = (t-8)*0.55f*end;
                rootDrop += o*2;
            }
            case 5 -> {
                // Crouch, then airborne over 6..24, then a landing that peaks at t = 24 and fades
                // by 40.
                float crouch = k(t,0,5)*(1-k(t,6,8));
                rootDrop += crouch*5; blendArms(crouch, 0.8f, 0.8f, 0.3f, -0.3f);
                float airk = k(t,6,9)*(1-k(t,22,24));
                blendArms(airk, -3, -3, 0.15f, -0.15f); rightLeg.xRot = Mth.lerp(airk, rightLeg.xRot, -0.7f); leftLeg.xRot = Mth.lerp(airk, leftLeg.xRot, 0.3f);
                float land = hit(t, 24, 2, 16);
                blendArms(land, -0.3f, -0.3f, 0.5f, -0.5f); rootDrop += land*8; rootPitch += land*0.35f;
                rightLeg.xRot = Mth.lerp(land, rightLeg.xRot, -1.2f); leftLeg.xRot = Mth.lerp(land, leftLeg.xRot, 0.9f);
            }
            case 6 -> {
                float down = k(t,0,6)*(1-k(t,12,20));
                blendArms(down, -0.55f, -0.55f, 0.15f, -0.15f); rootPitch += down*0.4f; rootDrop += down*3;
                float lift = k(t,12,28)*(1-k(t,44,48));
                blendArms(lift, -3, -3, 0.4f, -0.4f); rootPitch -= lift*0.12f; head.xRot = Mth.lerp(lift, head.xRot, -0.4f);
                float thr = hit(t, 46, 3, 14);
                blendArms(thr, -1.1f, -1.1f, 0.1f, -0.1f); rootPitch += thr*0.45f;
            }
            case 7 -> {
                // Slam time by id: 14 for id 6, 22 for id 27, otherwise 20; the arms rise until
                // just before it.
                float at = id==6 ? 14 : id==27 ? 22 : 20;
                float up = k(t,0,at-4)*(1-k(t,at-1,at));
                blendArms(up, -3.05f, -3.05f, 0.2f, -0.2f); rootPitch -= up*0.15f;
                float sl = k(t,at-1,at)*end;
                blendArms(sl, -0.55f, -0.55f, 0.12f, -0.12f); rootPitch += sl*0.45f; rootDrop += sl*4;
            }
            case 8 -> {
                // Stomp times by id; an unlisted id stomps once at len / 4, using integer
                // division.
                int[] is = switch (id) { case 8 -> new int[]{10,26,42}; case 16 -> new int[]{10,24,36}; case 32 -> new int[]{12,36}; case 7 -> new int[]{6}; default -> new int[]{len/4}; };
                for (int center : is) {
                    // The right leg lifts over center - 7..-2 and drops by the center, where the
                    // stomp weight peaks.
                    float liftx = k(t, center-7, center-2)*(1-k(t, center-1, center));
                    float st = hit(t, center, 0.5f, 10);
                    rightLeg.xRot = Mth.lerp(liftx, rightLeg.xRot, -1.3f);
                    blendArms(Math.max(liftx, st), -0.4f, -0.4f, 0.95f, -0.95f); rootDrop += st*4; rootPitch += st*0.15f;
                }
            }
            case 9 -> {
                float up = k(t,0,8)*(1-k(t,30,33));
                rightArm.xRot = Mth.lerp(up, rightArm.xRot, -3f); rightArm.zRot = Mth.lerp(up, rightArm.zRot, -0.15f);
                head.xRot = Mth.lerp(up, head.xRot, -0.5f);
                float dn = k(t,30,33)*end;
                rightArm.xRot = Mth.lerp(dn, rightArm.xRot, -0.6f); rootPitch += dn*0.4f; rootDrop += dn*3;
            }
            case 10 -> {
                // Sweep time: 16 for id 10 and 22 for any other id, with the gather yaw handing
                // over to the sweep around it.
                float at = id == 10 ? 16 : 22;
                float gather = k(t,0,at-4)*(1-k(t,at-2,at+2));
                blendArms(gather, -1.3f, -1.3f, 0.2f, -0.2f); rootYaw += gather*0.9f;
                float sw = k(t,at-2,at+6)*end;
                blendArms(sw, -1.5f, -1.5f, 1.2f, -1.2f); rootYaw += Mth.lerp(sw, 0, -0.8f);
            }
            case 11 -> {
                float up = k(t,0,8)*end;
                rightArm.xRot = Mth.lerp(up, rightArm.xRot, -2.95f); rightArm.zRot = Mth.lerp(up, rightArm.zRot, 0.25f);
                leftArm.zRot = Mth.lerp(up, leftArm.zRot, -0.55f); head.xRot = Mth.lerp(up, head.xRot, -0.45f);
            }
            case 12 -> {
                float charge = k(t,0,10)*(1-k(t,18,20));
                blendArms(charge, 0.9f, 0.9f, 0.35f, -0.35f); rootDrop += charge*4; rootPitch += charge*0.35f;
                float go = k(t,18,20)*(1-k(t,len-10,len));
                blendArms(go, 1.25f, 1.25f, 0.2f, -0.2f); rootPitch += go*0.75f;
                rightLeg.xRot = Mth.lerp(go, rightLeg.xRot, 0.6f); leftLeg.xRot = Mth.lerp(go, leftLeg.xRot, -0.5f);
            }
            case 13 -> {
                // Id 38 is a single jab: a pull back over 4..10, then a thrust peaking at t = 12.
                if (id == 38) {
                    float w = k(t,4,10)*(1-k(t,11,13));
                    rightArm.xRot = Mth.lerp(w, rightArm.xRot, 0.6f); rootYaw += w*0.5f;
                    float p = hit(t, 12, 1, 12);
                    rightArm.xRot = Mth.lerp(p, rightArm.xRot, -1.62f); rootYaw -= p*0.4f; rootPitch += p*0.25f;
                } else {
                    float onx = k(t,4,8)*end;
                    // Other ids alternate arms every three ticks, each punch following a half
                    // sine.
                    float ph = t/3f; boolean r = ((int)ph)%2==0; float s = Mth.sin(ph%1*(float)Math.PI);
                    rightArm.xRot = Mth.lerp(onx, rightArm.xRot, r ? -0.5f-s*1.15f : -0.5f);
                    leftArm.xRot = Mth.lerp(onx, leftArm.xRot, !r ? -0.5f-s*1.15f : -0.5f);
                    rootYaw += onx*(r?-0.18f:0.18f)*s; rootPitch += onx*0.15f;
                }
            }
            case 14 -> {
                float on = k(t,0,10)*end;
                float tr = Mth.sin(age*2.3f)*0.03f;
                blendArms(on, -1.5f+tr, -1.5f-tr, -0.25f, 0.25f); rootPitch -= on*0.1f;
            }
            case 15 -> {
                float on = k(t,0,6)*end;
                // c swings between 0 and 1 with a period of 2π / 0.6, about 10.5 ticks.
                float c = 0.5f + 0.5f*Mth.sin(t*0.6f);
                blendArms(on, -1.3f + c*0.8f, -1.3f + c*0.8f, 0.2f, -0.2f);
                rootPitch -= on*(0.15f + c*0.15f);
            }
            case 16 -> roar(k(t,0,8)*end, age);
            case 17 -> {
                // Release tick: 8 for id 24 and 56 for any other id; the arms stay crossed until
                // then.
                float rel = id==41 ? 56 : id==24 ? 8 : 56;
                float cross = k(t,0,8)*(1-k(t,rel,rel+3));
                rightArm.xRot = Mth.lerp(cross, rightArm.xRot, -1.3f); leftArm.xRot = Mth.lerp(cross, leftArm.xRot, -1.3f);
                rightArm.yRot = Mth.lerp(cross, rightArm.yRot, -0.9f); leftArm.yRot = Mth.lerp(cross, leftArm.yRot, 0.9f);
                rootDrop += cross*2;
                float open = k(t,rel,rel+3)*end;
                blendArms(open, -0.3f, -0.3f, 1.35f, -1.35f); rootPitch -= open*0.2f;
            }
            case 18 -> {
                float up = k(t,0,10)*(1-k(t,24,26));
                raise2(up);
                float dive = k(t,24,26)*(1-k(t,31,34));
                rootPitch += dive*1.35f; blendArms(dive, -3, -3, 0.1f, -0.1f);
                float land = hit(t, 31, 1, 16);
                blendArms(land, -0.3f, -0.3f, 0.7f, -0.7f); rootDrop += land*6;
            }
            case 19 -> raise2(k(t,0,8)*end);
            case 20 -> {
                // Cut time: 44 for id 54 and 20 for any other id.
                float at = id==54 ? 44 : 20;
                float up = k(t,0,10)*(1-k(t,at-1,at+1));
                blendArms(up, -3.1f, -3.1f, -0.18f, 0.18f); head.xRot = Mth.lerp(up, head.xRot, -0.5f);
                float cut = k(t,at-1,at+2)*end;
                blendArms(cut, -0.35f, -0.35f, -0.1f, 0.1f); rootPitch += cut*0.55f; rootDrop += cut*3;
            }
            // Unknown anim values leave the pose unchanged.
            default -> {
            }
        }
    }

    /**
     * Scripted scene poses keyed by tick t since the scene began; most end in a roar that eases in
     * from around t = 176 to 200.
     */
    private void scene(int id, float t, float age) {
        switch (id) {
            case 1 -> {
                // Hangs until 132..138, lands into a kneel over 136..140 and rises by 198, then
                // roars.
                float hang = 1 - k(t,132,138);
                blendArms(hang, 0.25f, 0.25f, 0.65f, -0.65f);
                rightLeg.xRot = Mth.lerp(hang, rightLeg.xRot, 0.2f); leftLeg.xRot = Mth.lerp(hang, leftLeg.xRot, 0.05f);
                head.xRot = Mth.lerp(hang, head.xRot, 0.45f);
                float land = k(t,136,140)*(1-k(t,186,198));
                kneel(land);
                rightArm.xRot = Mth.lerp(land, rightArm.xRot, -0.35f); rightArm.zRot = Mth.lerp(land, rightArm.zRot, 0.05f);
                head.xRot = Mth.lerp(land, head.xRot, 0.55f);
                roar(k(t,194,200)*(1-k(t,224,236)), age);
            }
            case 2 -> {
                // Starts kneeling and rises over 30..44, digs, holds the arms up from 66 to 184,
                // crushes, then roars.
                float kn = 1-k(t,30,44);
                kneel(kn); head.xRot = Mth.lerp(kn, head.xRot, 0.5f);
                float dig = k(t,38,46)*(1-k(t,66,76));
                blendArms(dig, -0.55f, -0.55f, 0.15f, -0.15f); rootPitch += dig*0.4f;
                float hold = k(t,66,84)*(1-k(t,178,184));
                raise2(hold);
                float crush = k(t,178,184)*(1-k(t,192,198));
                blendArms(crush, -1, -1, -0.35f, 0.35f);
                roar(k(t,194,200)*(1-k(t,230,240)), age);
            }
            case 3 -> {
                // The kneel eases out over the first 40 ticks, after which the arms spread wide
                // between 56 and 170.
                float kn = 1-k(t,0,40);
                kneel(kn);
                float wide = k(t,56,72)*(1-k(t,150,170));
                blendArms(wide, -0.35f, -0.35f, 1.3f, -1.3f); head.xRot = Mth.lerp(wide, head.xRot, -0.3f);
                roar(k(t,194,200)*(1-k(t,230,240)), age);
            }
            case 4 -> {
                // Right leg lifts over 30..39 into a stomp peaking at t = 40, followed by a raise,
                // a yank, and a roar.
                float st = hit(t, 40, 6, 16);
                rightLeg.xRot = Mth.lerp(k(t,30,38)*(1-k(t,39,40)), rightLeg.xRot, -1.2f);
                blendArms(st, -0.4f, -0.4f, 0.95f, -0.95f);
                raise2(k(t,92,102)*(1-k(t,128,132)));
                float yank = k(t,128,132)*(1-k(t,170,185));
                blendArms(yank, 0.3f, 0.3f, 0.5f, -0.5f); rootPitch += yank*0.2f;
                roar(k(t,194,200)*(1-k(t,230,240)), age);
            }
            case 5 -> {
                // Starts crouched 7 lower and rises over 30..60, while the arms open slowly over
                // 40..140.
                float cr = 1-k(t,30,60);
                rootDrop += cr*7; blendArms(cr, 0.2f, 0.2f, 0.25f, -0.25f); head.xRot = Mth.lerp(cr, head.xRot, 0.6f);
                float rise = k(t,40,140)*(1-k(t,176,182));
                blendArms(rise, -0.6f, -0.6f, 0.75f, -0.75f);
                roar(k(t,178,184)*(1-k(t,214,224)), age);
            }
            case 6 -> {
                // Right arm reaches out and the head turns aside from 10 to 140, then the arm goes
                // straight up before the roar.
                float look = k(t,10,26)*(1-k(t,132,140));
                rightArm.xRot = Mth.lerp(look, rightArm.xRot, -1.9f); rightArm.yRot = Mth.lerp(look, rightArm.yRot, -0.45f);
                head.xRot = Mth.lerp(look, head.xRot, 0.1f); head.yRot = Mth.lerp(look, head.yRot, -0.25f);
                float up = k(t,134,140)*(1-k(t,170,180));
                rightArm.xRot = Mth.lerp(up, rightArm.xRot, -3.05f); rightArm.yRot = Mth.lerp(up, rightArm.yRot, 0);
                roar(k(t,176,186)*(1-k(t,210,220)), age);
            }
            case 7, 8 -> {
                float look = k(t,0,20);
                head.xRot = Mth.lerp(look, head.xRot, -0.85f);
                // Scene 7 raises the arms from t = 54 and scene 8 from t = 14; the pulling and its
                // end times also differ by id.
                float thr = id==7 ? 54 : 14;
                raise2(k(t,thr,thr+8));
                float pulls = k(t, id==7 ? 96 : 36, id==7 ? 104 : 44) * (1-k(t, id==7 ? 204 : 198, id==7 ? 212 : 204));
                float c = 0.5f+0.5f*Mth.sin(t*0.35f);
                blendArms(pulls, -2.6f + c*0.9f, -2.6f + c*0.9f, 0.25f, -0.25f);
                rootPitch -= pulls*(0.2f+c*0.15f);
                // Scene 8 ends by lowering the arms and then bracing them crossed from t = 234,
                // where scene 7 roars instead.
                if (id==8) {
                    float down = k(t,198,206)*(1-k(t,232,238));
                    blendArms(down, 0.6f, 0.6f, 0.45f, -0.45f); rootPitch += down*0.35f;
                    float brace = k(t,234,240);
                    rightArm.xRot = Mth.lerp(brace, rightArm.xRot, -1.5f); leftArm.xRot = Mth.lerp(brace, leftArm.xRot, -1.5f);
                    rightArm.yRot = Mth.lerp(brace, rightArm.yRot, -0.8f); leftArm.yRot = Mth.lerp(brace, leftArm.yRot, 0.8f);
                } else {
                    roar(k(t,196,204)*(1-k(t,234,244)), age);
                }
            }
            case 9 -> {
                // Two separate roars, the first over 116..160 and the second over 176..224.
                float cast = k(t,6,16)*(1-k(t,110,120));
                rightArm.xRot = Mth.lerp(cast, rightArm.xRot, -1.7f);
                rightArm.zRot = Mth.lerp(cast, rightArm.zRot, 0.5f); rightArm.yRot = Mth.lerp(cast, rightArm.yRot, 0.8f);
                roar(k(t,116,124)*(1-k(t,150,160)), age);
                roar(k(t,176,184)*(1-k(t,214,224)), age);
            }
            case 10 -> {
                // Arms gather low until about 60, then open wide; the head lifts back only until
                // 90..110.
                float gather = k(t,4,30)*(1-k(t,56,62));
                blendArms(gather, 0.35f, 0.35f, 0.35f, -0.35f); rootPitch += gather*0.22f; head.xRot = Mth.lerp(gather, head.xRot, 0.35f);
                float open = k(t,58,66);
                blendArms(open, -0.15f, -0.15f, 1.35f, -1.35f);
                head.xRot = Mth.lerp(open*(1-k(t,90,110)), head.xRot, -0.55f);
            }
            case 11 -> {
                // Opens over 180 ticks and the spread widens with it: at open = 1, arm zRot is 0.4
                // + 1.1 = 1.5.
                float open = k(t,30,210);
                blendArms(open, -0.4f, -0.4f, 0.4f+open*1.1f, -0.4f-open*1.1f);
                head.xRot = Mth.lerp(open, head.xRot, -0.35f); rootPitch -= open*0.12f;
                roar(k(t,224,232)*(1-k(t,270,284)), age);
            }
            case 12 -> {
                float stag = k(t,0,6)*(1-k(t,20,30));
                head.xRot = Mth.lerp(stag, head.xRot, -0.6f); blendArms(stag, 0.4f, 0.4f, 0.7f, -0.7f); rootPitch -= stag*0.25f;
                // After the kneel, the left leg is also pulled forward to -1.45, overriding the
                // kneel's backward left leg.
                float kn = k(t,24,60); kneel(kn);
                leftLeg.xRot = Mth.lerp(kn, leftLeg.xRot, -1.45f); leftLeg.zRot = Mth.lerp(kn, leftLeg.zRot, 0.1f);
                blendArms(kn, 0.1f, 0.1f, 0.12f, -0.12f); head.xRot = Mth.lerp(kn, head.xRot, 0.75f);
                float look = k(t,84,96)*(1-k(t,160,176));
                head.xRot = Mth.lerp(look, head.xRot, -0.15f);
            }
            case 13 -> {
                // Arms stay crossed until 140..150, then reach forward, then a roar.
                float cross = 1-k(t,140,150);
                rightArm.xRot = Mth.lerp(cross, rightArm.xRot, -1.2f); leftArm.xRot = Mth.lerp(cross, leftArm.xRot, -1.2f);
                rightArm.yRot = Mth.lerp(cross, rightArm.yRot, -0.85f); leftArm.yRot = Mth.lerp(cross, leftArm.yRot, 0.85f);
                float reach = k(t,146,156)*(1-k(t,186,190));
                blendArms(reach, -1.5f, -1.5f, 0.1f, -0.1f);
                roar(k(t,188,196)*(1-k(t,224,234)), age);
            }
            // Scene ids without a case leave the pose unchanged.
            default -> {
            }
        }
    }
}
