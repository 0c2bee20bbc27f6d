// Small working replacement for Mojang's DataFixerUpper DynamicOps (not served by any registry here).
package com.mojang.serialization;

import java.util.stream.Stream;

/** How a data format (NBT here) builds and reads values; the codecs go through it. */
public interface DynamicOps<T> {
    T createInt(int value);

    T createFloat(float value);

    T createString(String value);

    T createList(Stream<T> values);

    T emptyMap();

    /** A map with the entry added (the given map may be reused). */
    DataResult<T> mergeToMap(T map, String key, T value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The value under key in a map; an error when input is no map or has no such key. */
    DataResult<T> get(T input, String key);
}
