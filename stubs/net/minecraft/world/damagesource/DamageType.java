// Stand-in for Minecraft's DamageType: the host is not available here.
package net.minecraft.world.damagesource;

/** Only a type for damage type keys here (DamageTypes). */
public final class DamageType {
    private DamageType() {}
}
