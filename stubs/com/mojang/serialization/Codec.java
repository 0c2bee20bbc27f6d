// Small working replacement for Mojang's DataFixerUpper Codec (not served by any registry here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/** Turns values of A into a data format (through DynamicOps) and back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) {
            return DataResult.success(ops.createFloat(value));
        }

        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>(value.size());
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (Iterator<T> it = s.iterator(); it.hasNext(); ) {
                        DataResult<A> r = element.parse(ops, it.next());
                        // Decoding stops at the first bad element, while DataFixerUpper reads on
                        // through the list and keeps the elements that decoded as a partial
                        // result.
                        if (r.isError()) return r.map(x -> List.<A>of());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    /** A codec of B built on this one: decoding may refuse (to), encoding always works (from). */
    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to,
            Function<? super B, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return base.encodeStart(ops, from.apply(value));
            }

            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> to.apply(a).map(b -> (B) b));
            }
        };
    }

    /** The value under name in a map; a missing name is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map) {
                return codec.encodeStart(ops, value).flatMap(v -> ops.mergeToMap(map, name, v));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                DataResult<T> v = ops.get(map, name);
                // This message names only the key; DataFixerUpper's message also shows the map it
                // searched.
                if (v.isError()) return DataResult.error(() -> "No key " + name);
                return codec.parse(ops, v.getOrThrow());
            }
        };
    }

    /** The value under name in a map; missing reads as def, and def itself is not written. */
    default MapCodec<A> optionalFieldOf(String name, A def) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map) {
                if (java.util.Objects.equals(value, def)) return DataResult.success(map);
                return codec.encodeStart(ops, value).flatMap(v -> ops.mergeToMap(map, name, v));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                DataResult<T> v = ops.get(map, name);
                return v.isError() ? DataResult.success(def) : codec.parse(ops, v.getOrThrow());
            }
        };
    }
}
