// Stand-in for Mojang's com.mojang.serialization.Codec.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Encodes values to a plain tree (String, Boolean, Integer, Long, Float, Double,
 * List&lt;Object&gt;, Map&lt;String,Object&gt;) and decodes them back.
 */
public interface Codec<A> {
    Codec<String> STRING = of(value -> value, tree -> tree instanceof String s ? DataResult.success(s) : mismatch("string", tree));
    Codec<Integer> INT = of(value -> value, tree -> tree instanceof Number n ? DataResult.success(n.intValue()) : mismatch("int", tree));
    Codec<Long> LONG = of(value -> value, tree -> tree instanceof Number n ? DataResult.success(n.longValue()) : mismatch("long", tree));
    Codec<Boolean> BOOL = of(value -> value, tree -> tree instanceof Boolean b ? DataResult.success(b) : mismatch("boolean", tree));
    Codec<Float> FLOAT = of(value -> value, tree -> tree instanceof Number n ? DataResult.success(n.floatValue()) : mismatch("float", tree));
    Codec<Double> DOUBLE = of(value -> value, tree -> tree instanceof Number n ? DataResult.success(n.doubleValue()) : mismatch("double", tree));

    /** Host: the tree for {@code value}. */
    Object encode(A value);

    /** Host: the value read from {@code tree}. */
    DataResult<A> decode(Object tree);

    /** Host: a codec from two functions. */
    static <A> Codec<A> of(Function<? super A, ?> encoder, Function<Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                // Encoding here returns the plain tree at once, with no DynamicOps and no
                // DataResult, unlike the real Codec, whose encoding goes through a DynamicOps and
                // can report failure.
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> decode(Object tree) {
                return tree == null ? DataResult.error(() -> "Missing value") : decoder.apply(tree);
            }
        };
    }

    private static <A> DataResult<A> mismatch(String expected, Object tree) {
        return DataResult.error(() -> "Not a " + expected + ": " + tree);
    }

    default Codec<List<A>> listOf() {
        return of(values -> {
            List<Object> list = new ArrayList<>();
            for (A value : values)
                list.add(encode(value));
            return list;
        }, tree -> {
            if (!(tree instanceof List<?> list))
                return mismatch("list", tree);
            List<A> values = new ArrayList<>();
            for (Object element : list) {
                DataResult<A> result = decode(element);
                if (result.isError())
                    return DataResult.error(() -> result.message().orElse(""));
                values.add(result.getOrThrow());
            }
            return DataResult.success(List.copyOf(values));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public void encodeInto(A value, Map<String, Object> map) {
                map.put(name, encode(value));
            }

            @Override
            public DataResult<A> decodeFrom(Map<String, Object> map) {
                return map.containsKey(name) ? decode(map.get(name)) : DataResult.error(() -> "No key " + name);
            }
        };
    }

    /** The field may be absent (then {@code defaultValue}); a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public void encodeInto(A value, Map<String, Object> map) {
                if (!Objects.equals(value, defaultValue))
                    map.put(name, encode(value));
            }

            @Override
            public DataResult<A> decodeFrom(Map<String, Object> map) {
                return map.containsKey(name) ? decode(map.get(name)) : DataResult.success(defaultValue);
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)),
                tree -> decode(tree).flatMap(a -> to.apply(a).<S>map(s -> s)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tree -> decode(tree).map(to));
    }
}
