// Stand-in for Minecraft's SoundManager: the host is not available here. No sound engine: it records and prints.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound the client played, in order: "aoso_kazanov:drone" etc.; music as "[music] id". */
    public final List<String> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        record(sound.getLocation().toString());
    }

    /** Host: the music manager starts a track. */
    public void playMusic(String id) {
        record("[music] " + id);
    }

    private void record(String what) {
        played.add(what);
        System.out.println("[client sound] " + what);
    }
}
