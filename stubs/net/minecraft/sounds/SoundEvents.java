// Stand-in for Minecraft's SoundEvents (vanilla sounds the mod plays): the host is not available here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = sound("block.beacon.deactivate");
    public static final SoundEvent BLAZE_BURN = sound("entity.blaze.burn");
    public static final SoundEvent BLAZE_SHOOT = sound("entity.blaze.shoot");
    public static final SoundEvent CHAIN_BREAK = sound("block.chain.break");
    public static final SoundEvent CHAIN_PLACE = sound("block.chain.place");
    public static final SoundEvent ENDERMAN_SCREAM = sound("entity.enderman.scream");
    public static final SoundEvent ENDER_DRAGON_GROWL = sound("entity.ender_dragon.growl");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = sound("entity.firework_rocket.blast");
    public static final SoundEvent GLASS_BREAK = sound("block.glass.break");
    public static final SoundEvent RAVAGER_STEP = sound("entity.ravager.step");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = sound("ui.toast.challenge_complete");
    public static final SoundEvent WITHER_AMBIENT = sound("entity.wither.ambient");
    public static final SoundEvent WITHER_SHOOT = sound("entity.wither.shoot");
    public static final SoundEvent WITHER_SPAWN = sound("entity.wither.spawn");
    /**
     * These holders are direct, and none of these events is registered here, whereas the game's
     * SoundEvents registers every sound in the sound event registry and gives registry references
     * for these two.
     */
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(sound("entity.generic.explode"));
    public static final Holder<SoundEvent> SOUL_ESCAPE = Holder.direct(sound("particle.soul_escape"));

    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
