// Stand-in for Minecraft's DamageTypeTags: the host is not available here.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_FALL = TagKey.of("is_fall");
    public static final TagKey<DamageType> IS_DROWNING = TagKey.of("is_drowning");
    public static final TagKey<DamageType> IS_FIRE = TagKey.of("is_fire");
    public static final TagKey<DamageType> IS_FREEZING = TagKey.of("is_freezing");

    /**
     * The sets are fixed here, while Minecraft loads tag members from data, and its fire tag also
     * holds types such as hot floor.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = Map.of(
            IS_FALL, Set.of(DamageTypes.FALL),
            IS_DROWNING, Set.of(DamageTypes.DROWN),
            IS_FIRE, Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA),
            IS_FREEZING, Set.of(DamageTypes.FREEZE));

    private DamageTypeTags() {}

    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        Set<ResourceKey<DamageType>> s = MEMBERS.get(tag);
        return s != null && s.contains(type);
    }
}
