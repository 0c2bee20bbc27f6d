// Stand-in for Minecraft's SoundManager: the host is not available here. No sound engine: it resolves, records and prints.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound the client played, in order: "aoso_kazanov:drone" etc.; music as "[music] id". */
    public final List<String> played = new ArrayList<>();
    /** sounds.json of each namespace, read once; null when the namespace has none. */
    private final Map<String, JsonObject> events = new HashMap<>();

    public void play(SoundInstance sound) {
        record(sound.getLocation().toString());
    }

    /** Host: the music manager starts a track. */
    public void playMusic(String id) {
        record("[music] " + id);
    }

    private void record(String what) {
        played.add(what);
        System.out.println("[client sound] " + what + resolve(what.replace("[music] ", "")));
    }

    /** The sound file an event names in its namespace's sounds.json, as the host resolves it. */
    private String resolve(String id) {
        String ns = id.substring(0, id.indexOf(':')), name = id.substring(id.indexOf(':') + 1);
        if (ns.equals("minecraft")) return "";
        JsonObject all = events.computeIfAbsent(ns, SoundManager::read);
        JsonElement ev = all == null ? null : all.get(name);
        if (ev == null) return " (WARN: no sound event " + id + " in sounds.json)";
        JsonElement s = ev.getAsJsonObject().getAsJsonArray("sounds").get(0);
        String file = s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString();
        String path = "assets/" + file.replace(":", "/sounds/") + ".ogg";
        return SoundManager.class.getClassLoader().getResource(path) == null ? " (WARN: missing " + path + ")" : "";
    }

    private static JsonObject read(String ns) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + ns + "/sounds.json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
