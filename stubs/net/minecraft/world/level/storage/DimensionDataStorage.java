// Stand-in for Minecraft's DimensionDataStorage: the host is not available here.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * A level's saved data: live objects, and their saved NBT (what is "on disk"). save() encodes
 * dirty data with its type's codec; a reload forgets the live objects, so they are decoded again.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> live = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, Tag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData d = live.get(type.id());
        if (d == null) {
            Tag t = saved.get(type.id());
            d = t == null ? null : type.codec().parse(NbtOps.INSTANCE, t).result().orElse(null);
            if (d == null) d = type.constructor().get();
            live.put(type.id(), d);
            types.put(type.id(), type);
        }
        return (T) d;
    }

    /** Writes every dirty data to its saved NBT. */
    public void saveAndJoin() {
        live.forEach((id, d) -> {
            if (d.isDirty()) {
                encode(types.get(id), d);
                d.setDirty(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void encode(SavedDataType<T> type, SavedData d) {
        type.codec().encodeStart(NbtOps.INSTANCE, (T) d).result().ifPresent(t -> saved.put(type.id(), t));
    }

    /** Forgets the live objects; the next computeIfAbsent reads the saved NBT. */
    public void reload() {
        live.clear();
    }

}
