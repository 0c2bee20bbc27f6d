// Stand-in for Minecraft's Music: the host is not available here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A music track and how it is scheduled (delays in ticks). */
public record Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
}
