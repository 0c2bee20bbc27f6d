// Stand-in for Minecraft's MobEffects: the host is not available here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /** Lifts the entity (LivingEntity.travel). */
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation"));

    private MobEffects() {}
}
