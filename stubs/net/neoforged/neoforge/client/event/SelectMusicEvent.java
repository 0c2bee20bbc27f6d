// Stand-in for NeoForge's SelectMusicEvent: the host is not available here.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

public class SelectMusicEvent extends Event {
    private Music music;

    public SelectMusicEvent(@Nullable Music music) {
        this.music = music;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    /** Null means silence. */
    public void setMusic(@Nullable Music music) {
        this.music = music;
    }
}
