// Stand-in for Minecraft's SimpleSoundInstance: the host is not available here. No sound engine: only the id is kept.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once at a place. */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier location;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this.location = sound.location();
    }

    @Override
    public Identifier getLocation() {
        return location;
    }
}
