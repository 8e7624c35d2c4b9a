// Stand-in for Mojang's com.mojang.serialization.MapCodec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Reads and writes one or more fields of a map tree. */
public interface MapCodec<A> {
    /** Host: writes the fields of {@code value} into {@code map}. */
    void encodeInto(A value, Map<String, Object> map);

    /** Host: reads the value from the fields of {@code map}. */
    DataResult<A> decodeFrom(Map<String, Object> map);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** A codec whose tree is a map holding these fields. */
    @SuppressWarnings("unchecked")
    default Codec<A> codec() {
        // Works on plain Java maps here; DataFixerUpper's MapCodec works through DynamicOps.
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encodeInto(value, map);
            return map;
        }, tree -> tree instanceof Map<?, ?> map
                ? decodeFrom((Map<String, Object>) map)
                : DataResult.error(() -> "Not a map: " + tree));
    }
}
