// Stand-in for Minecraft's MobEffect: the host is not available here.
package net.minecraft.world.effect;

/** A status effect kind; what it does is applied by LivingEntity. */
public final class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
