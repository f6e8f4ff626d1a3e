// Stand-in for Mojang's RecordCodecBuilder: builds a MapCodec from fields (each with its getter) and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** One field of a record O, of type F: how to write it from an O and how to read it from the fields. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final BiConsumer<O, Map<String, Object>> encoder;
    private final Function<Map<String, Object>, F> decoder;

    private RecordCodecBuilder(BiConsumer<O, Map<String, Object>> encoder, Function<Map<String, Object>, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>((o, out) -> codec.encodeFields(getter.apply(o), out), codec::decodeFields);
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>((o, out) -> { }, fields -> value);
    }

    /**
     * Package-private here, while Mojang's unbox is public.
     */
    static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public void encodeFields(O value, Map<String, Object> out) {
                built.encoder.accept(value, out);
            }

            @Override
            public O decodeFields(Map<String, Object> fields) {
                return built.decoder.apply(fields);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    /**
     * Groups one to three fields here; Mojang's Instance groups up to sixteen.
     */
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                           App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                                   App<RecordCodecBuilder.Mu<O>, T2> t2,
                                                                                   App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) {
            return RecordCodecBuilder.point(value);
        }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> fn, App<RecordCodecBuilder.Mu<O>, A> a) {
            RecordCodecBuilder<O, A> ra = unbox(a);
            return new RecordCodecBuilder<O, R>(ra.encoder, fields -> fn.apply(ra.decoder.apply(fields)));
        }

        @Override
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> ap2(BiFunction<? super A, ? super B, ? extends R> fn,
                                                             App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b) {
            RecordCodecBuilder<O, A> ra = unbox(a);
            RecordCodecBuilder<O, B> rb = unbox(b);
            // Decoding calls the field readers in turn and stops at the first exception; Mojang's
            // builder decodes each field and joins all their error messages.
            return new RecordCodecBuilder<O, R>((o, out) -> {
                ra.encoder.accept(o, out);
                rb.encoder.accept(o, out);
            }, fields -> fn.apply(ra.decoder.apply(fields), rb.decoder.apply(fields)));
        }

        @Override
        public <A, B, C, R> App<RecordCodecBuilder.Mu<O>, R> ap3(Function3<? super A, ? super B, ? super C, ? extends R> fn,
                                                                App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b,
                                                                App<RecordCodecBuilder.Mu<O>, C> c) {
            RecordCodecBuilder<O, A> ra = unbox(a);
            RecordCodecBuilder<O, B> rb = unbox(b);
            RecordCodecBuilder<O, C> rc = unbox(c);
            return new RecordCodecBuilder<O, R>((o, out) -> {
                ra.encoder.accept(o, out);
                rb.encoder.accept(o, out);
                rc.encoder.accept(o, out);
            }, fields -> fn.apply(ra.decoder.apply(fields), rb.decoder.apply(fields), rc.decoder.apply(fields)));
        }
    }
}
