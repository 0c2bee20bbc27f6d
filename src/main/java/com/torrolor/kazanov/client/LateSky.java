package com.torrolor.kazanov.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

public final class LateSky {

    public static boolean active;

    // depth range the sky is moved into when it turns the depth test off or draws with ALWAYS
    public static final double NEAR_LO = 0.99993;
    public static final double NEAR_HI = 0.99996;
    // depth range the sky is drawn into with the depth test on
    public static final double FAR_LO = 0.99996;
    public static final double FAR_HI = 1.0;

    private LateSky() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LateSky::onStage);
    }

    public static boolean deferred() {
        return !active && IrisLink.packInUse();
    }

    private static void onStage(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!IrisLink.packInUse() || SpaceView.on()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);

        mc.getMainRenderTarget().bindWrite(false);

        // m11 is 1/tan(fov/2) and m00 is m11/aspect, so m11 = 1 gives 90 degrees, and m00 = 0.5625
        // with m11 = 1 gives an aspect of about 1.78.
        Matrix4f proj = e.getProjectionMatrix();
        // same field of view and aspect as the level's projection, with its own near and far planes
        Matrix4f skyProj = new Matrix4f().setPerspective(
                (float) (2.0 * Math.atan(1.0 / proj.m11())),
                proj.m11() / proj.m00(),
                20.0F, 420.0F);

        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(skyProj, VertexSorting.DISTANCE_TO_ORIGIN);

        Matrix4fStack mvs = RenderSystem.getModelViewStack();
        mvs.pushMatrix();
        mvs.identity();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // the sky is confined to the far end of the depth range, behind what the shader pack drew
        GL11.glDepthRange(FAR_LO, FAR_HI);
        // Set only once the far range is in place; from here on, depth calls through RenderSystem
        // are rewritten by the mixin.
        active = true;
        try {
            // the Ruin sky first, then the AFTER_SKY layers
            if (level.effects() instanceof SkyFx.Ruin ruin) {
                // The view matrix is copied for each consumer, so neither can change the event's
                // own matrix.
                ruin.renderSky(level, (int) level.getGameTime(), pt, new Matrix4f(e.getModelViewMatrix()),
                        e.getCamera(), skyProj, false, () -> {});
            }
            RenderLevelStageEvent sky = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY,
                    e.getLevelRenderer(), null, new Matrix4f(e.getModelViewMatrix()), skyProj,
                    e.getRenderTick(), e.getPartialTick(), e.getCamera(), e.getFrustum());
            SkyFx.stage(sky);
            Colossus.stage(sky);
        } catch (RuntimeException ex) {
            LogUtils.getLogger().error("[AOSO: Kazanov] the sky could not be drawn over the shader pack's", ex);
        } finally {
            // Cleared before the restore calls below so the mixin lets them through unchanged;
            // otherwise enableDepthTest would put the far depth range back.
            active = false;
            GL11.glDepthRange(0, 1);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            mvs.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }
}
