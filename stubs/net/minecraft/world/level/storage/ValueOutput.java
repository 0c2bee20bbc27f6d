// Stand-in for Minecraft's ValueOutput: the host is not available here.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

/** Where an entity writes its saved values: an NBT compound. */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() {
        return tag;
    }

    public void putInt(String key, int v) { tag.putInt(key, v); }
    public void putFloat(String key, float v) { tag.putFloat(key, v); }
    public void putDouble(String key, double v) { tag.putDouble(key, v); }
    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }
    public void putString(String key, String v) { tag.putString(key, v); }

    /** Encodes the value with the codec into NBT under the key (nothing is written when it fails). */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(t -> tag.put(key, t));
    }
}
