// Small working replacement for Mojang's DataFixerUpper MapCodec (not served by any registry here).
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One named part of a map (a field); records are built from these. */
public interface MapCodec<A> {
    <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map);

    <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** This map part as a whole value: a map holding just these fields. */
    default Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return map.encode(value, ops, ops.emptyMap());
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return map.decode(ops, input);
            }
        };
    }
}
