// Stand-in for Minecraft's Minecraft (the client): the host is not available here.
package net.minecraft.client;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionTransitionScreenEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client of an integrated server. Host entry points: {@link #create}, {@link #login},
 * {@link #tick} (one client tick, after the server tick), {@link #frame} (one rendered frame;
 * its draw counts are in {@link FrameCounts}), {@link #logout}.
 */
public class Minecraft {
    /** The GUI size: a 1920x1080 window at GUI scale 3. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    public static final int WINDOW_WIDTH = 1920;
    public static final int WINDOW_HEIGHT = 1080;

    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final File gameDirectory = new File(".");
    public final GameRenderer gameRenderer;

    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final ResourceManager resourceManager = new ResourceManager();

    private final Map<Identifier, CustomSkyboxRenderer> skies = new HashMap<>();
    private final Map<Identifier, CustomCloudsRenderer> clouds = new HashMap<>();
    private final Map<Identifier, CustomWeatherEffectRenderer> weather = new HashMap<>();
    private final Map<ResourceKey<Level>, RegisterDimensionTransitionScreenEvent.ScreenFactory> incoming = new HashMap<>();
    private final Map<ResourceKey<Level>, RegisterDimensionTransitionScreenEvent.ScreenFactory> outgoing = new HashMap<>();

    @Nullable
    private Entity cameraEntity;
    @Nullable
    private ClientPacketListener connection;
    @Nullable
    private LevelLoadTracker loading;
    private boolean paused;
    /** The player changed dimension since the last client tick (the host sends that as its own packet). */
    private boolean travelled;
    @Nullable
    private Music music;
    private long ticks;

    private Minecraft() {
        gameRenderer = new GameRenderer(this);
        entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    }

    public static Minecraft getInstance() {
        if (instance == null) throw new IllegalStateException("No client: the host has not created one");
        return instance;
    }

    /**
     * Host: starts the client. Posts the client registration events on the mod bus (model layers,
     * entity renderers, sky/cloud/weather renderers, GUI layers, transition screens), then
     * FMLClientSetupEvent. Call after the registries are filled.
     */
    public static Minecraft create(IEventBus modBus) {
        if (instance != null) throw new IllegalStateException("The client exists already");
        Minecraft mc = new Minecraft();
        instance = mc;
        PacketDistributor.clientPlayer = () -> mc.player;

        var layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        layers.layers().forEach(mc.entityModels::register);
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        mc.entityRenderDispatcher.register(renderers.renderers());

        var env = modBus.post(new RegisterCustomEnvironmentEffectRendererEvent());
        mc.skies.putAll(env.skies());
        mc.clouds.putAll(env.clouds());
        mc.weather.putAll(env.weather());

        var gui = modBus.post(new RegisterGuiLayersEvent(Gui.vanillaLayers()));
        mc.gui.setLayers(gui.layers());

        var screens = modBus.post(new RegisterDimensionTransitionScreenEvent());
        mc.incoming.putAll(screens.incoming());
        mc.outgoing.putAll(screens.outgoing());

        modBus.post(new FMLClientSetupEvent());
        // A dimension change rebuilds the client level even when the player is back in the same one by the next tick.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (mc.connection != null && e.getEntity().getUUID().equals(mc.connection.serverPlayer().getUUID())) mc.travelled = true;
        });
        return mc;
    }

    /** Host: the server player joins with this client; the client mirrors its level. */
    public void login(ServerPlayer serverPlayer) {
        if (player != null) throw new IllegalStateException("Already logged in");
        connection = new ClientPacketListener(serverPlayer);
        loading = new LevelLoadTracker();
        gui.setScreen(new LevelLoadingScreen(loading, LevelLoadingScreen.Reason.OTHER));
        enter(serverPlayer.level());
    }

    /** Host: the player leaves; posts ClientPlayerNetworkEvent.LoggingOut and drops the level. */
    public void logout() {
        if (connection == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        player = null;
        level = null;
        cameraEntity = null;
        loading = null;
        gui.setScreen(null);
        particleEngine.clearParticles();
        music = null;
    }

    private void enter(ServerLevel serverLevel) {
        ServerPlayer sp = connection.serverPlayer();
        level = new ClientLevel(this, serverLevel);
        player = level.addPlayer(sp);
        cameraEntity = player;
        level.sync();
    }

    /** Moves the client to the server player's new level, showing the transition screen. */
    private void changeLevel(ServerLevel to) {
        ResourceKey<Level> from = level.dimension();
        RegisterDimensionTransitionScreenEvent.ScreenFactory f = incoming.get(to.dimension());
        if (f == null) f = outgoing.get(from);
        loading = new LevelLoadTracker();
        gui.setScreen(f != null ? f.create(loading, LevelLoadingScreen.Reason.OTHER)
                : new LevelLoadingScreen(loading, LevelLoadingScreen.Reason.OTHER));
        enter(to);
    }

    /** Host: one client tick. Runs after the server tick, so the mirror shows that tick's state. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ticks++;
        if (connection != null) {
            ServerPlayer sp = connection.serverPlayer();
            ServerPlayer now = sp.getServer().getPlayerList().getPlayer(sp.getUUID());
            if (now == null) {
                logout();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                return;
            }
            if (now != sp) {
                // Respawned: the server made a new player object.
                connection = new ClientPacketListener(now);
                if (now.level() == level.serverLevel()) enter(now.level());
                sp = now;
            }
            if (travelled || sp.level() != level.serverLevel()) {
                travelled = false;
                changeLevel(sp.level());
            } else if (loading != null) {
                // The level was mirrored on the previous tick: the loading screen closes.
                loading.setReady();
                loading = null;
                gui.setScreen(null);
            }
            level.sync();
            if (!paused) {
                NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player.input));
                level.tickEntities();
                CustomWeatherEffectRenderer w = weatherRenderer(level.dimension().identifier());
                if (w != null) w.tickRain(level, ticks, gameRenderer.mainCamera());
                particleEngine.tick();
            }
            selectMusic();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** No vanilla music table: the situational track is none unless a listener picks one. */
    private void selectMusic() {
        Music chosen = NeoForge.EVENT_BUS.post(new SelectMusicEvent(null)).getMusic();
        if (chosen == null) {
            music = null;
            return;
        }
        if (music == null || (chosen.replaceCurrentMusic() && !chosen.event().value().location().equals(music.event().value().location()))) {
            music = chosen;
            soundManager.playMusic(chosen.event().value().location().toString());
        }
    }

    /**
     * Host: one rendered frame at this partial tick. Resets {@link FrameCounts}, posts
     * RenderFrameEvent.Pre, renders the level and the GUI, posts RenderFrameEvent.Post.
     */
    public void frame(float partialTick) {
        FrameCounts.reset();
        deltaTracker.set(partialTick);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        gameRenderer.render(deltaTracker);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
    }

    /** Host: the server player of this client's connection, or null. */
    @Nullable
    public ServerPlayer serverPlayer() {
        return connection == null ? null : connection.serverPlayer();
    }

    public boolean isPaused() {
        return paused;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Host: the environment renderers registered for a dimension id, or null. */
    @Nullable
    public CustomSkyboxRenderer skyRenderer(Identifier dimension) {
        return skies.get(dimension);
    }

    @Nullable
    public CustomCloudsRenderer cloudRenderer(Identifier dimension) {
        return clouds.get(dimension);
    }

    @Nullable
    public CustomWeatherEffectRenderer weatherRenderer(Identifier dimension) {
        return weather.get(dimension);
    }
}
