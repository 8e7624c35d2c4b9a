// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/** One field of a record codec: its map codec and its getter. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /** {@code create(i -> i.group(f1, f2[, f3]).apply(i, constructor))}. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    private void encode(O value, Map<String, Object> map) {
        field.encodeInto(getter.apply(value), map);
    }

    private static <O> DataResult<O> build(Supplier<O> constructor, DataResult<?>... parts) {
        // Only the first failing field's message is kept here, whereas the real record codec joins
        // the messages of every failing field.
        for (DataResult<?> part : parts)
            if (part.isError())
                return DataResult.error(() -> part.message().orElse(""));
        try {
            return DataResult.success(constructor.get());
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot build the record: " + e.getMessage());
        }
    }

    public static final class Instance<O> {
        /**
         * This stub offers groups of two or three fields only; the real Instance has group
         * overloads for up to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new MapCodec<>() {
                @Override
                public void encodeInto(O value, Map<String, Object> map) {
                    f1.encode(value, map);
                    f2.encode(value, map);
                }

                @Override
                public DataResult<O> decodeFrom(Map<String, Object> map) {
                    DataResult<F1> a = f1.field.decodeFrom(map);
                    DataResult<F2> b = f2.field.decodeFrom(map);
                    return build(() -> constructor.apply(a.getOrThrow(), b.getOrThrow()), a, b);
                }
            };
        }
    }

    public static final class P3<O, F1, F2, F3> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;

        P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public MapCodec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return new MapCodec<>() {
                @Override
                public void encodeInto(O value, Map<String, Object> map) {
                    f1.encode(value, map);
                    f2.encode(value, map);
                    f3.encode(value, map);
                }

                @Override
                public DataResult<O> decodeFrom(Map<String, Object> map) {
                    DataResult<F1> a = f1.field.decodeFrom(map);
                    DataResult<F2> b = f2.field.decodeFrom(map);
                    DataResult<F3> c = f3.field.decodeFrom(map);
                    return build(() -> constructor.apply(a.getOrThrow(), b.getOrThrow(), c.getOrThrow()), a, b, c);
                }
            };
        }
    }
}
