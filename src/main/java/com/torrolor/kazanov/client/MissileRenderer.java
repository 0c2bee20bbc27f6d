/*
 * Draws each missile by choosing a look from its kind, and draws nothing while SpaceView is on.
 * The camera's left and up vectors go to every flat glow draw, age drives the spins, and the
 * missile's size scales every piece. Kinds that rotate geometry push the pose stack and pop it
 * before drawing their glows, and those glows use the matrix captured before any push.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.AosoKazanov;
import com.torrolor.kazanov.entity.KzMissile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a {@link KzMissile} according to its {@link KzMissile#kind()}:
 *
 * <ul>
 *   <li>0 — two crossed blades aimed along the flight direction, with a glow.</li>
 *   <li>1, 2, 5, 6 — a tumbling block; all but 1 add a glow, and 2 drags a fiery tail.</li>
 *   <li>3 — a dark bar with a hot streak and a glow at the front.</li>
 *   <li>4, 7 — a glowing bolt with a spinning star and a trail.</li>
 *   <li>8 — a dark disc with a glowing ring.</li>
 * </ul>
 */
public class MissileRenderer extends KzEntityRenderer<KzMissile> {

    static final Identifier GLOW = AosoKazanov.id("textures/fx/glow.png");
    static final Identifier STAR = AosoKazanov.id("textures/fx/star.png");
    static final Identifier FLAME = AosoKazanov.id("textures/fx/flame.png");
    static final Identifier BLADE = AosoKazanov.id("textures/fx/blade.png");

    public MissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void render(KzMissile e, float pt, PoseStack pose, KzBuf buf, int light) {
        if (SpaceView.on()) return;

        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 left = new Vec3(cam.leftVector());
        Vec3 up = new Vec3(cam.upVector());
        // Age in ticks plus the partial tick keeps spins smooth between ticks; for example,
        // tickCount 10 with pt 0.5 gives t = 10.5, so a tumbling block turns 136.5° about X.
        float t = e.tickCount + pt;
        float s = e.size();
        // Captured before any push, so this matrix stays at the entity origin and the glows drawn
        // with it ignore the blade and block rotations.
        Matrix4f m = pose.last().pose();
        Vec3 o = Vec3.ZERO; // the pose is already at the entity origin
        // Yaw uses rotLerp so the blend takes the short way across the ±180° wrap; pitch never
        // wraps, so a plain lerp is enough.
        float ry = Mth.rotLerp(pt, e.yRotO, e.getYRot());
        float rx = Mth.lerp(pt, e.xRotO, e.getXRot());

        switch (e.kind()) {
            case 3 -> {
                // Dark bar under a hot streak, with a glow at the front end.
                Vec3 v = e.getDeltaMovement();
                // If the squared speed is 1.0E-4 or less (under 0.01 blocks per tick), normalizing
                // would give a useless direction, so the facing from the rotation is used instead.
                Vec3 dir = v.lengthSqr() > 1.0E-4 ? v.normalize() : Vec3.directionFromRotation(rx, ry);
                // The bar runs from 1.8s behind the origin to 1.4s ahead; with s = 1 it is 3.2
                // blocks long with its glow at the front end.
                Vec3 stern = dir.scale(-1.8 * s);
                Vec3 bow = dir.scale(1.4 * s);
                VertexConsumer dark = buf.getBuffer(KzTypes.VEIL);
                Kd.strip(dark, m, stern, bow, 0.05 * s, 0.32 * s,
                        new float[]{0.04F, 0.0F, 0.01F, 0.0F}, new float[]{0.05F, 0.0F, 0.02F, 0.95F});
                VertexConsumer hot = buf.getBuffer(KzTypes.GLOW);
                // The streak's widths (0.02s to 0.12s) sit inside the dark bar's (0.05s to 0.32s),
                // so dark edges frame it.
                Kd.strip(hot, m, stern, bow, 0.02 * s, 0.12 * s,
                        Kd.rgb(0xFF2020, 0.0F), Kd.rgb(0xFF3020, 0.9F));
                VertexConsumer glow = buf.getBuffer(KzTypes.texGlow(GLOW));
                Kd.board(glow, m, bow, 0.7 * s, left, up, 0F, 0F, 0F, 1F, 1F, Kd.rgb(0xFF2020, 0.6F));
            }

            case 0 -> {
                // Two blades crossed at 90°, turned by yaw then pitch so their long axis
                // follows the flight direction.
                {
                    pose.pushPose();
                    pose.rotate(Axis.YP.rotationDegrees(ry));
                    // The +90° tips the blades' long Y axis forward, and subtracting rx then
                    // applies the pitch before the yaw turns it toward the heading.
                    pose.rotate(Axis.XP.rotationDegrees(-rx + 90F));
                    Matrix4f bm = pose.last().pose();
                    VertexConsumer blade = buf.getBuffer(KzTypes.texCut(BLADE));
                    float w = 0.45F * s, h = 1.5F * s;
                    float[] tint = {1F, 1F, 1F, 1F};
                    for (int ax = 0; ax < 2; ax++) {
                        // Pass 0 spreads the quad along X and pass 1 along Z, so the two blades
                        // share a long axis and stand at right angles.
                        Vec3 span = ax == 0 ? new Vec3(w, 0, 0) : new Vec3(0, 0, w);
                        // The quad spans -0.3h to 0.7h along Y, so 70% of the blade lies ahead of
                        // the origin; with s = 1 that is -0.45 to 1.05.
                        Kd.tquad(blade, bm,
                                new Vec3(0, -h * 0.3, 0).subtract(span),
                                new Vec3(0, -h * 0.3, 0).add(span),
                                new Vec3(0, h * 0.7, 0).add(span),
                                new Vec3(0, h * 0.7, 0).subtract(span),
                                0F, 0F, 1F, 1F, tint);
                    }
                    pose.popPose();
                }
                VertexConsumer glow = buf.getBuffer(KzTypes.texGlow(GLOW));
                Kd.board(glow, m, o, 1.1 * s, left, up, 0F, 0F, 0F, 1F, 1F, Kd.rgb(0xFF7A1C, 0.75F));
            }

            case 1, 5, 2, 6 -> {
                BlockState orb;
                if (e.kind() == 5) {
                    // The block comes from the entity id, so a missile keeps the same block every
                    // frame: even ids give andesite and odd ids give calcite. For kind 2, id 7
                    // gives 7 % 3 = 1, which is blackstone.
                    orb = (e.getId() % 2 == 0 ? Blocks.ANDESITE : Blocks.CALCITE).defaultBlockState();
                } else if (e.kind() == 6) {
                    orb = Blocks.MAGMA_BLOCK.defaultBlockState();
                } else if (e.kind() == 2) {
                    orb = (e.getId() % 3 == 0 ? Blocks.MAGMA_BLOCK
                            : e.getId() % 3 == 1 ? Blocks.BLACKSTONE : Blocks.NETHERRACK).defaultBlockState();
                } else orb = e.blockState();

                // Tumbles about two axes at once, driven by age rather than velocity.
                pose.pushPose();
                pose.rotate(Axis.XP.rotationDegrees(t * 13F));
                pose.rotate(Axis.ZP.rotationDegrees(t * 9F));
                pose.scale(s, s, s);
                // The translate comes after the rotations and scale, so the unit block is centred
                // on the origin and spins about its middle.
                pose.translate(-0.5, -0.5, -0.5);
                // Kinds 2 and 6 draw at full brightness; the others follow the light level.
                float rock = (e.kind() != 1 && e.kind() != 5)
                        ? 1F : 0.25F + 0.75F * Math.max(light & 0xFFFF, (light >> 16) & 0xFFFF) / 240F;
                KzBlocks.draw(orb, pose.last(), buf.getBuffer(KzBlocks.type()), rock);
                pose.popPose();

                if (e.kind() != 1) {
                    VertexConsumer glow = buf.getBuffer(KzTypes.texGlow(GLOW));
                    int hot = e.kind() == 5 ? 0xE8ECFF
                            : e.kind() == 6 ? 0xFFB43C : 0xFF6A20;
                    Kd.board(glow, m, o, 1.6 * s, left, up, 0F, 0F, 0F, 1F, 1F, Kd.rgb(hot, 0.7F));

                    if (e.kind() == 2) {
                        // Fiery tail trailing behind the direction of travel.
                        Vec3 v = e.getDeltaMovement();
                        if (v.lengthSqr() > 1.0E-4) {
                            // The tail points opposite to velocity for 6s and narrows from 0.9s to
                            // 0.1s as its alpha drops from 0.8 to 0. It is skipped when the
                            // missile is nearly still.
                            Vec3 tail = v.normalize().scale(-6F * s);
                            VertexConsumer fire = buf.getBuffer(KzTypes.GLOW);
                            Kd.strip(fire, m, o, tail, s * 0.9, s * 0.1,
                                    Kd.rgb(0xFFB060, 0.8F), Kd.rgb(0xFF4010, 0.0F));
                        }
                    }
                }
            }

            case 4, 7 -> {
                // Kind 4 is blue and kind 7 is white; the same colour tints both the bead and its
                // trail.
                int c = e.kind() == 4 ? 0x6FB0FF : 0xFFFFFF;
                VertexConsumer bead = buf.getBuffer(KzTypes.texGlow(GLOW));
                Kd.board(bead, m, o, 1.3 * s, left, up, 0F, 0F, 0F, 1F, 1F, Kd.rgb(c, 0.85F));
                // Spinning star over the glow.
                VertexConsumer cap = buf.getBuffer(KzTypes.texGlow(STAR));
                // The age-scaled argument t * 0.1F is what makes the star turn over time.
                Kd.board(cap, m, o, 1.1 * s, left, up, t * 0.1F, 0F, 0F, 1F, 1F, Kd.rgb(0xFFFFFF, 0.95F));
                Vec3 v = e.getDeltaMovement();
                if (v.lengthSqr() > 1.0E-4) {
                    VertexConsumer trail = buf.getBuffer(KzTypes.GLOW);
                    Kd.strip(trail, m, o, v.normalize().scale(-4F * s), s * 0.45, s * 0.05,
                            Kd.rgb(c, 0.7F), Kd.rgb(c, 0.0F));
                }
            }

            case 8 -> {
                VertexConsumer rift = buf.getBuffer(KzTypes.texVeil(GLOW));
                Kd.board(rift, m, o, 1.2 * s, left, up, 0F, 0F, 0F, 1F, 1F, new float[]{0f, 0f, 0f, 0.95f});
                VertexConsumer edge = buf.getBuffer(KzTypes.GLOW);
                // The band spans radii 0.8s to 1.1s in 24 segments, with alpha going from 0.9 to 0
                // across it.
                Kd.ring3(edge, m, o, left, up, 0.8 * s, 1.1 * s, 24,
                        Kd.rgb(0xA64CFF, 0.9F), Kd.rgb(0xA64CFF, 0.0F));
            }

            // Kinds outside the listed cases draw nothing.
            default -> {
            }
        }
    }
}
