// Stand-in for Minecraft's SimpleParticleType: the host is not available here.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/** A particle type without extra data: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(Identifier id) {
        super(id);
    }
}
