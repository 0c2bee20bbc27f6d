// Stand-in for Minecraft's SoundSource (volume category): the host is not available here.
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER,
    HOSTILE,
    PLAYERS,
    AMBIENT
}
