// Stand-in for Minecraft's NbtOps: the host is not available here.
package net.minecraft.nbt;

import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Builds and reads NBT tags for the codecs. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    public Tag createInt(int value) {
        return new IntTag(value);
    }

    public Tag createFloat(float value) {
        return new FloatTag(value);
    }

    public Tag createString(String value) {
        return new StringTag(value);
    }

    public Tag createList(Stream<Tag> values) {
        ListTag l = new ListTag();
        values.forEach(l::add);
        return l;
    }

    public Tag emptyMap() {
        return new CompoundTag();
    }

    public DataResult<Tag> mergeToMap(Tag map, String key, Tag value) {
        if (!(map instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + map);
        // This stub puts the entry into the given compound itself and returns it. The game's
        // NbtOps puts it into a shallow copy, which leaves the input map unchanged.
        c.put(key, value);
        return DataResult.success(c);
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Tag t = c.get(key);
        return t != null ? DataResult.success(t) : DataResult.error(() -> "No key " + key + " in " + input);
    }
}
