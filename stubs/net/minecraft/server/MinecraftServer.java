// Stand-in for Minecraft's MinecraftServer (an integrated server in this process): the host is not available here.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: the overworld plus every dimension file (data/NS/dimension/NAME.json) of the given
 * namespaces, its players, the command dispatcher (RegisterCommandsEvent is posted when it is
 * made), a tick counter, and save/reload of the levels' entities and saved data.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;
    private long averageTickNanos;

    /** Builds the levels and registers the commands; the mod must have been constructed before. */
    public MinecraftServer(String... namespaces) {
        addLevel(Level.OVERWORLD, "minecraft:noise", List.of(), -64, 384);
        for (String ns : namespaces) loadDimensions(ns);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    // ---- levels ----

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** The server-wide saved data (kept with the overworld). */
    public DimensionDataStorage getDataStorage() { return overworld().getDataStorage(); }

    public int getTickCount() { return tickCount; }

    public long getAverageTickTimeNanos() { return averageTickNanos; }

    // ---- ticking ----

    /** ServerTickEvent.Pre, each level's tick, each player's tick (PlayerTickEvent.Pre/Post), ServerTickEvent.Post; prints each level's block changes. */
    public void tickServer() {
        long t0 = System.nanoTime();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel l : new ArrayList<>(levels.values())) l.tick();
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            if (p.isRemoved() && !p.isDeadOrDying()) continue;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            p.level().tickEntity(p);
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerLevel l : levels.values()) {
            int n = l.takeBlocksChanged();
            if (n > 0) System.out.println("[blocks] " + l.dimension().identifier() + ": " + n + " changed");
        }
        long dt = System.nanoTime() - t0;
        // An exponential average in which each tick weighs 1/20: from 1,000,000 ns, a 3,000,000 ns
        // tick gives (19,000,000 + 3,000,000) / 20 = 1,100,000. Minecraft averages the last 100
        // tick times instead.
        averageTickNanos = averageTickNanos == 0 ? dt : (averageTickNanos * 19 + dt) / 20;
    }

    // ---- saving ----

    /** Saves every level's entities and dirty saved data; returns how many entities were saved. */
    public int saveAll() {
        int n = 0;
        // Returns an entity count here, where Minecraft's saveAll takes flags and returns whether
        // saving succeeded.
        for (ServerLevel l : levels.values()) n += l.saveEntities();
        return n;
    }

    /** Unloads and re-creates every level's entities (and saved data) from the last save. */
    public int reloadAll() {
        int n = 0;
        for (ServerLevel l : levels.values()) n += l.reloadEntities();
        return n;
    }

    // ---- dimension files ----

    private void addLevel(ResourceKey<Level> key, String generator, List<BlockState> layers, int minY, int height) {
        boolean land = generator.equals("minecraft:noise");
        Level.Terrain t = land ? Level.Terrain.land(minY, height) : new Level.Terrain(minY, height, layers);
        levels.put(key, new ServerLevel(this, key, t, land));
    }

    private void loadDimensions(String ns) {
        for (String name : listJson("data/" + ns + "/dimension")) {
            JsonObject dim = readJson("data/" + ns + "/dimension/" + name + ".json");
            if (dim == null) continue;
            int minY = -64, height = 384;
            if (dim.has("type") && dim.get("type").isJsonPrimitive()) {
                Identifier typeId = Identifier.tryParse(dim.get("type").getAsString());
                JsonObject type = typeId == null ? null : readJson("data/" + typeId.getNamespace()
                        + "/dimension_type/" + typeId.getPath() + ".json");
                if (type != null) {
                    if (type.has("min_y")) minY = type.get("min_y").getAsInt();
                    if (type.has("height")) height = type.get("height").getAsInt();
                }
            }
            JsonObject gen = dim.has("generator") ? dim.getAsJsonObject("generator") : new JsonObject();
            String kind = gen.has("type") ? gen.get("type").getAsString() : "";
            List<BlockState> layers = new ArrayList<>();
            if (kind.equals("minecraft:flat")) {
                JsonObject settings = gen.has("settings") ? gen.getAsJsonObject("settings") : new JsonObject();
                if (settings.has("layers")) for (JsonElement e : settings.getAsJsonArray("layers")) {
                    JsonObject l = e.getAsJsonObject();
                    Identifier bid = Identifier.tryParse(l.get("block").getAsString());
                    Block b = bid == null ? null : Block.byName(bid);
                    if (b == null) {
                        // An unknown block id becomes stone here, where Minecraft fails to load
                        // the dimension.
                        System.out.println("[host] WARN unknown block " + l.get("block") + " in " + ns + ":" + name + "; using stone");
                        b = Blocks.STONE;
                    }
                    for (int i = 0; i < l.get("height").getAsInt(); i++) layers.add(b.defaultBlockState());
                }
            } else if (!kind.equals("minecraft:noise")) {
                System.out.println("[host] WARN generator " + kind + " of " + ns + ":" + name + " is not modelled; empty level");
            }
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(ns, name));
            addLevel(key, kind, layers, minY, height);
            System.out.println("[host] Level " + key.identifier() + ": " + (kind.equals("minecraft:noise") ? "land"
                    : layers.isEmpty() ? "void" : layers.size() + " flat layers"));
        }
    }

    @Nullable
    private static JsonObject readJson(String path) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                System.out.println("[host] WARN missing resource " + path);
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] WARN cannot read " + path + ": " + e);
            return null;
        }
    }

    /** Names (without .json) of the json files in a classpath folder, from directories and jars. */
    private static List<String> listJson(String folder) {
        TreeSet<String> out = new TreeSet<>();
        try {
            Enumeration<URL> urls = MinecraftServer.class.getClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> s = Files.list(Path.of(u.toURI()))) {
                        s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                                .forEach(n -> out.add(n.substring(0, n.length() - 5)));
                    }
                } else if (u.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile()) {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(folder + "/") && n.endsWith(".json")
                                && n.indexOf('/', folder.length() + 1) < 0)
                                .forEach(n -> out.add(n.substring(folder.length() + 1, n.length() - 5)));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            System.out.println("[host] WARN cannot list " + folder + ": " + e);
        }
        if (out.isEmpty()) System.out.println("[host] WARN no dimension files in " + folder);
        return new ArrayList<>(out);
    }
}
