/*
 * Wires the client side of the Kazanov mod into the mod and game event buses: entity renderers,
 * sky, cloud and weather renderers, GUI layers, dimension transition screens, music choice and
 * per-frame drawing. Per frame, the shared pool KzBuf.FRAME is emptied at frame start and filled
 * by entity renderers during submit. After the level it is flushed with the level's model-view
 * matrix, or discarded when there is no level or SpaceView is on. Network and entity hooks in
 * KzNet and KazanovEntity are pointed at client handlers here. Each new level is reported once to
 * the server.
 */
package com.torrolor.kazanov.client;

import com.torrolor.kazanov.KzReg;
import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.net.KzNet;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class KzClient {

    private KzClient() {}

    /** With Iris loaded, turns on its option that lets Kazanov's own shaders draw under shader packs. */
    private static void irisCompat() {
        // Checking the mod list first skips all reflection when Iris is absent.
        if (!ModList.get().isLoaded("iris")) return;
        try {
            // Iris is reached only by reflection, so this class needs no compile-time dependency
            // on it.
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            Object con = iris.getMethod("getIrisConfig").invoke(null);
            boolean on = (Boolean) con.getClass().getMethod("shouldAllowUnknownShaders").invoke(con);
            // The option is written only when it is off, so the info line is logged at most once
            // per setup.
            if (!on) {
                con.getClass().getMethod("setUnknown", boolean.class).invoke(con, true);
                LogUtils.getLogger().info("[AOSO: Kazanov] Iris: allowed Kazanov's own shaders to draw under shader packs");
            }
        } catch (Throwable t) {
            // Any Throwable, such as a missing class or method or a failed Boolean cast, is only
            // logged, so client setup goes on without the Iris change.
            LogUtils.getLogger().warn("[AOSO: Kazanov] Iris found, but its options could not be read: {}", t.toString());
        }
    }

    public static void register(IEventBus mod) {
        mod.addListener(KzClient::layers);
        // Pieces.start runs directly in the setup event, while the next two listeners defer their
        // work through enqueueWork to a later point in the setup.
        mod.addListener(FMLClientSetupEvent.class, e -> Pieces.start());
        mod.addListener((FMLClientSetupEvent e) -> e.enqueueWork(KzClient::irisCompat));
        mod.addListener((FMLClientSetupEvent e) -> e.enqueueWork(KzGlowType::pipes));
        mod.addListener(KzClient::renderers);
        mod.addListener(KzClient::effects);
        mod.addListener(KzClient::gui);
        mod.addListener(KzClient::travel);

        // These static hooks let the network code and KazanovEntity call client-only classes
        // without naming them. They are set when register runs, so messages handled before then do
        // not reach them.
        KzNet.onFx    = FxClient::add;
        KzNet.onScene = Cine::play;
        KzNet.onSky   = SkyFx::set;
        KazanovEntity.CLIENT_TICK = KzClient::auraTick;

        NeoForge.EVENT_BUS.addListener(KzClient::afterSky);
        NeoForge.EVENT_BUS.addListener(KzClient::afterLevel);
        // HIGHEST priority makes lateSky run before afterLevel, which listens to the same
        // AfterLevel event at default priority, so the sky is redrawn before the frame's effects
        // are flushed.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, KzClient::lateSky);
        NeoForge.EVENT_BUS.addListener(FxClient::submitNumbers);
        NeoForge.EVENT_BUS.addListener(FxClient::tick);
        NeoForge.EVENT_BUS.addListener(SkyFx::fog);
        NeoForge.EVENT_BUS.addListener(SkyFx::fogDist);
        NeoForge.EVENT_BUS.addListener(Cine::frame);
        NeoForge.EVENT_BUS.addListener(Cine::frameEnd);
        NeoForge.EVENT_BUS.addListener(KzClient::angles);
        NeoForge.EVENT_BUS.addListener(Cine::fov);
        NeoForge.EVENT_BUS.addListener(Overlay::fov);
        NeoForge.EVENT_BUS.addListener(Cine::input);
        NeoForge.EVENT_BUS.addListener(Cine::hand);
        NeoForge.EVENT_BUS.addListener(Cine::hideGui);
        NeoForge.EVENT_BUS.addListener(KzClient::logout);
        NeoForge.EVENT_BUS.addListener(KzClient::music);
        // Each client tick advances Heavens first, then checks whether the level has changed and
        // must be reported.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> { Heavens.tick(); ready(); });
        // Each frame starts with an empty effect pool and the current sky light.
        NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Pre e) -> {
            KzBuf.FRAME.discard();
            Heavens.light(e.getPartialTick().getGameTimeDeltaPartialTick(false));
        });
    }

    private static void layers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(KazanovRenderer.LAYER, KazanovLayer::create);
    }

    private static void renderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(KzReg.KAZANOV.get(), KazanovRenderer::new);
        e.registerEntityRenderer(KzReg.MISSILE.get(), MissileRenderer::new);
        e.registerEntityRenderer(KzReg.BOULDER.get(), BoulderRenderer::new);
        e.registerEntityRenderer(KzReg.HAZARD.get(), HazardRenderer::new);
    }

    /** Sky, clouds and weather of the two heavens, registered with the vanilla system. */
    private static void effects(RegisterCustomEnvironmentEffectRendererEvent e) {
        SkyFx.Ruin ruin = new SkyFx.Ruin();
        Heavens.EchoSky echo = new Heavens.EchoSky();
        e.registerSkyboxRenderer(com.torrolor.kazanov.AosoKazanov.id("ruin"), ruin);
        e.registerCloudRenderer(com.torrolor.kazanov.AosoKazanov.id("ruin"), ruin);
        e.registerWeatherEffectRenderer(com.torrolor.kazanov.AosoKazanov.id("ruin"), ruin);
        e.registerSkyboxRenderer(com.torrolor.kazanov.AosoKazanov.id("echo"), echo);
        e.registerCloudRenderer(com.torrolor.kazanov.AosoKazanov.id("echo"), echo);
        e.registerWeatherEffectRenderer(com.torrolor.kazanov.AosoKazanov.id("echo"), echo);
    }

    /**
     * Partial tick between game ticks, shared by the draw handlers so that sky, colossus and
     * effects interpolate with the same value.
     */
    private static float pt() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** The sky effects and the colossus, drawn right after the vanilla sky. */
    private static void afterSky(RenderLevelStageEvent.AfterSky e) {
        if (Minecraft.getInstance().level == null) return;
        float pt = pt();
        // KzGl.frame is called again with a new identity matrix before each of the two draws. The
        // colossus therefore gets the same frame setup as the sky effects instead of whatever they
        // left.
        KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
        SkyFx.afterSky(e.getModelViewMatrix(), pt);
        KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
        Colossus.afterSky(e.getModelViewMatrix(), pt);
    }

    /** The sky's pieces re-drawn above the shader pack's own sky.
     *  Only when a pack is in use - without one, {@link #afterSky} already drew them. */
    private static void lateSky(RenderLevelStageEvent.AfterLevel e) {
        // Without a shader pack, afterSky has already drawn these pieces, so this pass would only
        // draw them twice.
        if (Minecraft.getInstance().level == null || !IrisLink.packInUse()) return;
        // With SpaceView on, afterLevel shows the machine's view instead, so there is no sky to
        // overdraw.
        if (SpaceView.on()) return;
        float pt = pt();
        try {
            KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
            // The two lateBegin arguments are passed as they stand; the sky pieces and the
            // colossus each get their own.
            KzGl.lateBegin(100);
            SkyFx.lateSky(e.getModelViewMatrix(), pt);
            KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
            KzGl.lateBegin(180);
            Colossus.afterSky(e.getModelViewMatrix(), pt);
        } catch (RuntimeException ex) {
            // drop the overdraw, keep the frame
            LogUtils.getLogger().error("[AOSO: Kazanov] the sky could not be drawn over the shader pack's", ex);
        } finally {
            // Run even after an exception, so that lateEnd always pairs with the lateBegin calls
            // and later drawing starts from an identity-matrix frame.
            KzGl.lateEnd();
            KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
        }
    }

    /** The frame's effects, then the machine's view. */
    private static void afterLevel(RenderLevelStageEvent.AfterLevel e) {
        if (Minecraft.getInstance().level == null) {
            // no level to draw the pending effects in
            KzBuf.FRAME.discard();
            return;
        }
        float pt = pt();
        // The pool filled during submit is drawn only here. Every path, including the no-level
        // one, either flushes it or discards it, so nothing carries into the next frame.
        if (!SpaceView.on()) {
            KzGl.frame(e.getLevelRenderState(), e.getModelViewMatrix());
            KzBuf.FRAME.endBatch();
            FxClient.afterLevel(pt);
            SkyFx.afterLevel(pt);
        } else {
            // the machine's view is shown instead: drop the frame's effects
            KzBuf.FRAME.discard();
        }
        // SpaceView gets a fresh identity-matrix frame, not the level's model-view matrix used for
        // the effects above.
        KzGl.frame(e.getLevelRenderState(), new org.joml.Matrix4f());
        SpaceView.afterLevel();
    }

    /* ---------------- the GUI ---------------- */

    private static void gui(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) {
        e.registerAbove(net.neoforged.neoforge.client.gui.VanillaGuiLayers.BOSS_OVERLAY,
                com.torrolor.kazanov.AosoKazanov.id("boss"), Hud::render);
        e.registerAboveAll(com.torrolor.kazanov.AosoKazanov.id("cine"), Cine::render);
        e.registerAboveAll(com.torrolor.kazanov.AosoKazanov.id("flash"), Overlay::render);
    }

    private static void angles(net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles e) {
        // Overlay runs second on the same event, so it sees the angles Cine has already set.
        Cine.angles(e);
        Overlay.angles(e);
    }

    /** Entering a heaven crosses a border. It gets its own frame, with its own name on it. */
    private static void travel(net.neoforged.neoforge.client.event.RegisterDimensionTransitionScreenEvent e) {
        // Both heavens use the Between screen in both directions, so entering and leaving either
        // one shows the same black travel screen.
        for (net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> k : java.util.List.of(KzReg.ECHO, KzReg.RUIN)) {
            e.registerIncomingEffect(k, Between::new);
            e.registerOutgoingEffect(k, Between::new);
        }
    }

    /** The nearest living Kazanov's phase picks the track; scene 12 has none. */
    private static void music(net.neoforged.neoforge.client.event.SelectMusicEvent e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        com.torrolor.kazanov.entity.KazanovEntity near = null;
        // The search is limited to 220 blocks, held squared so it can be compared with
        // distanceToSqr without a square root. A Kazanov 250 blocks away sets no music.
        double best = 220 * 220;
        for (net.minecraft.world.entity.Entity x : mc.level.entitiesForRendering()) {
            if (x instanceof com.torrolor.kazanov.entity.KazanovEntity k && k.isAlive()) {
                double d = k.distanceToSqr(mc.player);
                if (d < best) { best = d; near = k; }
            }
        }
        if (near == null) return;
        if (near.sceneId() == 12) {
            e.setMusic(null);
            return;
        }
        // the phase picks the track
        int p = near.phase();
        // Phases up to 4 give music_war, 5 to 7 give music_wrath, and 8 or more give music_cosmos.
        // For example, phase 6 plays music_wrath.
        String track = p <= 4 ? "music_war" : p <= 7 ? "music_wrath" : "music_cosmos";
        e.setMusic(new net.minecraft.sounds.Music(KzReg.SND.get(track), 0, 0, true));
    }

    /**
     * The level object last reported to the server, compared by identity so that a new level
     * object counts as a new level even in the same dimension.
     */
    private static Object readyIn;

    /** Tells the server once per level that the client is in it. */
    private static void ready() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.getConnection() == null) return;
        // not while the level is still loading
        if (mc.gui.screen() instanceof net.minecraft.client.gui.screens.LevelLoadingScreen) return;
        // Once the level has been reported, later ticks return here, which keeps the message to
        // one per level object.
        if (readyIn == mc.level) return;
        readyIn = mc.level;
        // The message carries the dimension's identifier as a string, such as the key of ECHO or
        // RUIN.
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new KzNet.ReadyMsg(mc.level.dimension().identifier().toString()));
    }

    private static void logout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
        // Cinematics, sky state and effects are cleared on logout so none of them carries into the
        // next connection.
        Cine.stop();
        SkyFx.clear();
        FxClient.clear();
    }

    static boolean unused(
            net.neoforged.neoforge.client.event.RenderFrameEvent e,
            net.neoforged.neoforge.client.event.RenderGuiLayerEvent g,
            net.neoforged.neoforge.client.event.MovementInputUpdateEvent m,
            net.neoforged.neoforge.client.event.ClientTickEvent t,
            net.neoforged.neoforge.client.event.RenderLevelStageEvent r) {
        return false;
    }

    /** The loading screen between the heavens: black, with a pulsing travel line. */
    static final class Between extends net.minecraft.client.gui.screens.LevelLoadingScreen {
        Between(net.minecraft.client.multiplayer.LevelLoadTracker got, net.minecraft.client.gui.screens.LevelLoadingScreen.Reason r) {
            super(got, r);
        }

        @Override
        public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float pt) {
            extractBackground(g, mx, my, pt);
            // t rises from 0 to 1 every 3000 ms of wall-clock time, so the pulse keeps moving
            // while the level loads and no ticks run.
            float t = (System.currentTimeMillis() % 3000) / 3000f;
            // The sine swings the alpha between 20 and 200. At t = 0.25 it is 110 + 90 = 200, and
            // at t = 0.75 it is 20. It is shifted into the top byte of the text colour.
            int a = (int) (110 + 90 * Math.sin(t * Math.PI * 2));
            g.centeredText(this.font,
                    net.minecraft.network.chat.Component.translatable("aoso_kazanov.travel"),
                    this.width / 2, this.height / 2 - 4, (a << 24) | 0xC8D2E6);
        }

        @Override
        public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float pt) {
            // Fully opaque fill over the whole screen, replacing the vanilla loading background.
            g.fill(0, 0, this.width, this.height, 0xFF000000);
        }
    }

    /**
     * Set as KazanovEntity.CLIENT_TICK in register, so it runs on the client side for each
     * Kazanov.
     */
    public static void auraTick(com.torrolor.kazanov.entity.KazanovEntity e) {
        Aura.particles(e);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Every 60 ticks, and only within 48 blocks of the player, a drone plays at volume 0.5.
        // Its pitch rises by 0.02 for each unit of shownPhase, so a value of 5 gives pitch 1.0.
        if (e.tickCount % 60 == 0 && mc.player != null && mc.player.distanceTo(e) < 48) {
            mc.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                    com.torrolor.kazanov.KzReg.snd("drone"), net.minecraft.sounds.SoundSource.HOSTILE, 0.5f,
                    0.9f + com.torrolor.kazanov.client.KazanovRenderer.shownPhase(e, 0) * 0.02f,
                    e.getRandom(), e.getX(), e.getY(), e.getZ()));
        }
    }

}
