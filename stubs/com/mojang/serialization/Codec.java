// Stand-in for Mojang's Codec: turns a value into plain Java data and back, so any DynamicOps format can carry it.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /** The value as plain Java data (see DynamicOps). */
    Object encodeJava(A value);

    /** The value read back from plain Java data; throws IllegalArgumentException when it does not fit. */
    A decodeJava(Object data);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(encodeJava(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodeJava(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to decode " + input + ": " + e.getMessage());
        }
    }

    /** A codec from two plain conversions (to and from plain Java data). */
    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encodeJava(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJava(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encodeJava(from.apply(s)), d -> to.apply(self.decodeJava(d)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.encodeJava(a));
            return out;
        }, d -> {
            if (!(d instanceof List<?> l)) throw new IllegalArgumentException("Not a list: " + d);
            List<A> out = new ArrayList<>();
            for (Object o : l) out.add(self.decodeJava(o));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    Codec<String> STRING = of(s -> s, d -> {
        if (!(d instanceof String s)) throw new IllegalArgumentException("Not a string: " + d);
        return s;
    });
    Codec<Boolean> BOOL = of(b -> b, d -> {
        if (d instanceof Boolean b) return b;
        // Any number whose int value is not zero reads as true here, while Mojang's DynamicOps
        // test the byte value, so 256 reads as true here but false there.
        if (d instanceof Number n) return n.intValue() != 0;
        throw new IllegalArgumentException("Not a boolean: " + d);
    });
    Codec<Integer> INT = of(i -> i, d -> number(d).intValue());
    Codec<Long> LONG = of(l -> l, d -> number(d).longValue());
    Codec<Float> FLOAT = of(f -> f, d -> number(d).floatValue());
    Codec<Double> DOUBLE = of(v -> v, d -> number(d).doubleValue());

    private static Number number(Object d) {
        if (d instanceof Number n) return n;
        throw new IllegalArgumentException("Not a number: " + d);
    }
}
