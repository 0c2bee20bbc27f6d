// Small working replacement for Mojang's DataFixerUpper RecordCodecBuilder (not served by any registry here).
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/**
 * One field of a record O: its map codec and how to read it from an O. A record codec is made with
 * {@code create(i -> i.group(field, ...).apply(i, constructor))}.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    private <T> DataResult<T> encode(O record, DynamicOps<T> ops, T map) {
        return field.encode(getter.apply(record), ops, map);
    }

    private <T> DataResult<F> decode(DynamicOps<T> ops, T map) {
        return field.decode(ops, map);
    }

    public static final class Instance<O> {
        /**
         * Only groups of one or three fields exist in this stub, while DataFixerUpper's Instance
         * offers group overloads for one to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public MapCodec<O> apply(Instance<O> i, Function<F1, O> make) {
            return new MapCodec<>() {
                public <T> DataResult<T> encode(O value, DynamicOps<T> ops, T map) {
                    return f1.encode(value, ops, map);
                }

                public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                    return f1.decode(ops, map).map(make);
                }
            };
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3) {
        public MapCodec<O> apply(Instance<O> i, Function3<F1, F2, F3, O> make) {
            return new MapCodec<>() {
                public <T> DataResult<T> encode(O value, DynamicOps<T> ops, T map) {
                    return f1.encode(value, ops, map).flatMap(m -> f2.encode(value, ops, m))
                            .flatMap(m -> f3.encode(value, ops, m));
                }

                // Decoding stops at the first field that fails, whereas DataFixerUpper's builder
                // combines the errors of all failing fields into one result.
                public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                    return f1.decode(ops, map).flatMap(a -> f2.decode(ops, map)
                            .flatMap(b -> f3.decode(ops, map).map(c -> make.apply(a, b, c))));
                }
            };
        }
    }
}
