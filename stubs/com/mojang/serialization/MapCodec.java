// Stand-in for Mojang's MapCodec: turns a value into named fields (a map) and back.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Writes the value's fields into the map. */
    public abstract void encodeFields(A value, Map<String, Object> out);

    /** Reads the value from the fields. */
    public abstract A decodeFields(Map<String, Object> fields);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            self.encodeFields(value, out);
            return out;
        }, data -> {
            if (!(data instanceof Map<?, ?> m)) throw new IllegalArgumentException("Not a map: " + data);
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) m;
            return self.decodeFields(fields);
        });
    }

    /**
     * Takes the whole encoded map, where Mojang's MapCodec.decode takes a MapLike of fields.
     */
    public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
        return codec().parse(ops, input);
    }

    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return codec().encodeStart(ops, value);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void encodeFields(A value, Map<String, Object> out) {
                out.put(name, codec.encodeJava(value));
            }

            @Override
            public A decodeFields(Map<String, Object> fields) {
                // A missing key throws here; Mojang's field decoder returns an error result
                // instead.
                if (!fields.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + fields.keySet());
                return codec.decodeJava(fields.get(name));
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void encodeFields(Optional<A> value, Map<String, Object> out) {
                value.ifPresent(v -> out.put(name, codec.encodeJava(v)));
            }

            @Override
            public Optional<A> decodeFields(Map<String, Object> fields) {
                return fields.containsKey(name) ? Optional.of(codec.decodeJava(fields.get(name))) : Optional.empty();
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public void encodeFields(A v, Map<String, Object> out) {
            }

            @Override
            public A decodeFields(Map<String, Object> fields) {
                return value;
            }
        };
    }
}
