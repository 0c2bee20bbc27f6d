// Stand-in for Minecraft's ParticleOptions: the host is not available here.
package net.minecraft.core.particles;

/** What a particle spawn asks for: a particle type, with any extra data. */
public interface ParticleOptions {
}
