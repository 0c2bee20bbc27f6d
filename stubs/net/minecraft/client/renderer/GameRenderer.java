// Stand-in for Minecraft's GameRenderer: the host is not available here. Runs a frame's hooks; nothing is rasterised.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * One frame: camera (ViewportEvent hooks), sky (custom skybox of the dimension, else the plain
 * sky, which draws nothing here), RenderLevelStageEvent.AfterSky, the entities through their
 * renderers and SubmitCustomGeometryEvent into one collector, clouds and weather (custom
 * renderers), RenderLevelStageEvent.AfterLevel, the hand (RenderHandEvent), then the GUI.
 */
public class GameRenderer {
    private static final float DEG = (float) (Math.PI / 180.0);
    private static final float NEAR = 0.05f;
    /** The plain sky's fog colour before the ComputeFogColor listeners. */
    private static final float[] FOG = {0.75f, 0.85f, 1.0f};

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /**
     * This stub builds the main target once at the fixed window size, while Minecraft's main
     * target is resized along with the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget("Main", Minecraft.WINDOW_WIDTH, Minecraft.WINDOW_HEIGHT);
    /** What the last frame computed, for the host to read. */
    public float lastFov;
    public float lastFogEnd;
    public final Vector4f lastFogColor = new Vector4f();
    public boolean lastCustomSky;
    public boolean lastHandDrawn;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** Host (Minecraft.frame): the level, if there is one and a camera entity, then the GUI. */
    public void render(DeltaTracker delta) {
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        if (level != null && camera != null) renderLevel(level, camera, delta.getGameTimeDeltaPartialTick(false));
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        minecraft.gui.render(g, delta);
    }

    private void renderLevel(ClientLevel level, Entity cameraEntity, float pt) {
        var bus = NeoForge.EVENT_BUS;
        mainCamera.setup(cameraEntity, pt);
        var angles = bus.post(new ViewportEvent.ComputeCameraAngles(pt,
                mainCamera.yRot(), mainCamera.xRot(), mainCamera.roll()));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        lastFov = bus.post(new ViewportEvent.ComputeFov(pt, minecraft.options.fov)).getFOV();

        float far = minecraft.options.getEffectiveRenderDistance() * 16f;
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = mainCamera.position();
        state.cameraRenderState.projectionMatrix.setPerspective(lastFov * DEG,
                (float) Minecraft.WINDOW_WIDTH / Minecraft.WINDOW_HEIGHT, NEAR, far * 4f, true);
        var fog = bus.post(new ViewportEvent.ComputeFogColor(pt, FOG[0], FOG[1], FOG[2]));
        state.cameraRenderState.fogData.color.set(fog.getRed(), fog.getGreen(), fog.getBlue(), 1f);
        lastFogColor.set(state.cameraRenderState.fogData.color);
        var fogDist = bus.post(new ViewportEvent.RenderFog(pt, far - Math.min(far / 10f, 16f), far));
        lastFogEnd = fogDist.getFarPlaneDistance();

        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(mainCamera.rotation()).conjugate());
        Identifier dim = level.dimension().identifier();

        CustomSkyboxRenderer sky = minecraft.skyRenderer(dim);
        GpuBufferSlice fogBuffer = RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(), state.cameraRenderState.fogData.color);
        lastCustomSky = sky != null && sky.renderSky(state, state.skyRenderState, new Matrix4f(modelView), fogBuffer);
        bus.post(new RenderLevelStageEvent.AfterSky(state, new Matrix4f(modelView)));

        SubmitNodeStorage collector = new SubmitNodeStorage();
        minecraft.getEntityRenderDispatcher().submitAll(level, mainCamera, state, pt, collector);
        bus.post(new SubmitCustomGeometryEvent(state, collector));
        collector.flush();

        CustomCloudsRenderer clouds = minecraft.cloudRenderer(dim);
        if (clouds != null) {
            try (RenderPass pass = openPass("Clouds")) {
                clouds.renderClouds(state, minecraft.options.getCloudsType(), new Matrix4f(modelView), pass);
            }
        }
        CustomWeatherEffectRenderer weather = minecraft.weatherRenderer(dim);
        if (weather != null) {
            try (RenderPass pass = openPass("Weather")) {
                weather.renderSnowAndRain(state, state.weatherRenderState, mainCamera.position(), pass);
            }
        }
        bus.post(new RenderLevelStageEvent.AfterLevel(state, new Matrix4f(modelView)));
        // This stub posts a single RenderHandEvent with no hand, item or partial tick and counts
        // the hand as drawn unless it is cancelled. NeoForge posts one event per hand that carries
        // those values, and only while the hand is actually rendered in first person.
        lastHandDrawn = !bus.post(new RenderHandEvent()).isCanceled();
    }

    private RenderPass openPass(String label) {
        return RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label,
                mainRenderTarget.getColorTextureView(), Optional.empty(),
                mainRenderTarget.getDepthTextureView(), OptionalDouble.empty());
    }
}
