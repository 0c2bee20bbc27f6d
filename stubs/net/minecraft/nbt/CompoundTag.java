// Stand-in for Minecraft's CompoundTag: the host is not available here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

/** Named NBT values. The get...Or readers return the fallback when the key is missing or of another kind. */
public class CompoundTag implements Tag {
    /** Passes a compound through unchanged; works with NbtOps (also inside RegistryOps). */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            // Only NbtOps, bare or inside RegistryOps, is accepted here, and any other ops give an
            // error; the game's codec converts through NbtOps, so it also reads and writes other
            // formats such as JSON.
            return nbt(ops) ? DataResult.success((T) value.copy()) : DataResult.error(() -> "CompoundTag needs NbtOps");
        }

        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            if (!nbt(ops)) return DataResult.error(() -> "CompoundTag needs NbtOps");
            return input instanceof CompoundTag c ? DataResult.success(c.copy()) : DataResult.error(() -> "Not a compound: " + input);
        }

        private boolean nbt(DynamicOps<?> ops) {
            return (ops instanceof RegistryOps<?> r ? r.delegate() : ops) == NbtOps.INSTANCE;
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag n ? n.box().intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tags.get(key) instanceof NumericTag n ? n.box().longValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return tags.get(key) instanceof NumericTag n ? n.box().floatValue() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return tags.get(key) instanceof NumericTag n ? n.box().doubleValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tags.get(key) instanceof NumericTag n ? n.box().byteValue() != 0 : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    /** The stored compound itself, or a new empty one (not put into this tag). */
    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list itself, or a new empty one (not put into this tag). */
    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            // Each value prints by its own toString, so numbers come out without the b, L, f and d
            // type suffixes of the game's text form, and keys are written without quoting.
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
