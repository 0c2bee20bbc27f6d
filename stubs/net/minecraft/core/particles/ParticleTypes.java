// Stand-in for Minecraft's ParticleTypes: the host is not available here.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType FIREWORK = simple("firework");
    public static final SimpleParticleType POOF = simple("poof");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(Identifier.withDefaultNamespace("block"));

    /**
     * Each type here is built from its id and never registered, while the game's particle types
     * take no id in their constructor and are registered in the particle type registry under these
     * names.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
