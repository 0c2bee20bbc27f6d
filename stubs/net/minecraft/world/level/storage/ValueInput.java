// Stand-in for Minecraft's ValueInput: the host is not available here.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** Where an entity reads its saved values from: an NBT compound. */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() {
        return tag;
    }

    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    /** Decodes the value under the key with the codec; empty when missing or not decodable. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        return t == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }
}
