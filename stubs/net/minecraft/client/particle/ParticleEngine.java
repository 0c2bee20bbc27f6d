// Stand-in for Minecraft's ParticleEngine: the host is not available here. Particles are counted and aged, not drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    /** How long a stand-in particle lives, in ticks. */
    private static final int LIFETIME = 20;

    private record Live(ParticleOptions options, int[] age) {
    }

    private final List<Live> live = new ArrayList<>();

    public void createParticle(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        live.add(new Live(options, new int[1]));
    }

    public void tick() {
        for (Iterator<Live> it = live.iterator(); it.hasNext(); ) {
            if (++it.next().age()[0] >= LIFETIME) it.remove();
        }
    }

    public void clearParticles() {
        live.clear();
    }

    public int countParticles() {
        return live.size();
    }
}
