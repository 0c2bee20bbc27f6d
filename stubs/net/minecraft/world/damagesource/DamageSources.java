// Stand-in for Minecraft's DamageSources: the host is not available here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources the host and the mod use. */
public final class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    private DamageSources() {}

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource fall() {
        return new DamageSource(DamageTypes.FALL);
    }

    public DamageSource onFire() {
        return new DamageSource(DamageTypes.ON_FIRE);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD);
    }

}
