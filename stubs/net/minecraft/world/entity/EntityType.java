// Stand-in for Minecraft's EntityType: the host is not available here.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

/** A kind of entity: its factory, size and flags. Built types are known by id for loading. */
public class EntityType<T extends Entity> {
    private static final Map<Identifier, EntityType<?>> BY_ID = new HashMap<>();

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final Identifier id;

    /**
     * Category, tracking range and update interval are accepted but not kept, unlike Minecraft's
     * EntityType, which stores and reports them.
     */
    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            int clientTrackingRange, int updateInterval, Identifier id) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.id = id;
        BY_ID.put(id, this);
    }

    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored, and there is no feature-flag check here; Minecraft returns
        // null when the level's enabled features exclude the type.
        return factory.create(this, level);
    }

    /** Re-creates a saved entity from the "id" its save wrote, then loads the rest. */
    public static Optional<Entity> create(ValueInput in, Level level, EntitySpawnReason reason) {
        EntityType<?> type = byString(in.getStringOr("id", "")).orElse(null);
        if (type == null) {
            System.out.println("[host] Skipping entity with unknown id " + in.getStringOr("id", "?"));
            return Optional.empty();
        }
        Entity e = type.create(level, reason);
        if (e == null) return Optional.empty();
        e.load(in);
        return Optional.of(e);
    }

    /** The built type with this id ("iron_golem" is minecraft:iron_golem). */
    public static Optional<EntityType<?>> byString(String id) {
        Identifier i = Identifier.tryParse(id);
        return Optional.ofNullable(i == null ? null : BY_ID.get(i));
    }

    public Identifier id() { return id; }
    public EntityDimensions getDimensions() { return dimensions; }
    public boolean fireImmune() { return fireImmune; }

    @Override
    public String toString() { return id.toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private Float eyeHeight;
        private boolean fireImmune;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        public Builder<T> eyeHeight(float e) {
            eyeHeight = e;
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            trackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            updateInterval = ticks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions d = EntityDimensions.scalable(width, height);
            if (eyeHeight != null) d = d.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, d, fireImmune, trackingRange, updateInterval, key.identifier());
        }
    }
}
