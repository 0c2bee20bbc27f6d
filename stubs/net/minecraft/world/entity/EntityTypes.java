// Stand-in for Minecraft's EntityTypes (vanilla entity types): the host is not available here.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<IronGolem> IRON_GOLEM =
            EntityType.Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4f, 2.7f).build(key("iron_golem"));
    public static final EntityType<Marker> MARKER =
            EntityType.Builder.<Marker>of(Marker::new, MobCategory.MISC).sized(0, 0).build(key("marker"));
    public static final EntityType<ItemEntity> ITEM =
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build(key("item"));

    /** Players are made by the host (ServerPlayer / the client's player), never by this type. */
    public static final EntityType<Player> PLAYER =
            EntityType.Builder.<Player>of((t, l) -> null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f)
                    .build(key("player"));

    private EntityTypes() {}

    private static ResourceKey<EntityType<?>> key(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(path));
    }
}
