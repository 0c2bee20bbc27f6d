// Stand-in for Minecraft's DamageSource: the host is not available here.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** A damage type plus who caused it (causing entity) and what touched (direct entity). */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity causing;
    @Nullable private final Entity direct;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public boolean is(ResourceKey<DamageType> k) {
        return type == k;
    }

    /**
     * Only the few fixed sets in DamageTypeTags count as tag members here, unlike Minecraft, where
     * tags come from data.
     */
    public boolean is(TagKey<DamageType> tag) {
        return DamageTypeTags.contains(tag, type);
    }

    @Nullable
    public Entity getEntity() {
        return causing;
    }

    @Nullable
    public Entity getDirectEntity() {
        return direct;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.identifier() + ")";
    }
}
