// Stand-in for Mojang's DataFixerUpper Applicative: combines values inside the kind F.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

/**
 * Lacks point and ap, and ap2/ap3 take unwrapped functions.
 */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {
    }

    <A, R> App<F, R> map(Function<? super A, ? extends R> fn, App<F, A> a);

    <A, B, R> App<F, R> ap2(java.util.function.BiFunction<? super A, ? super B, ? extends R> fn, App<F, A> a, App<F, B> b);

    <A, B, C, R> App<F, R> ap3(com.mojang.datafixers.util.Function3<? super A, ? super B, ? super C, ? extends R> fn,
                               App<F, A> a, App<F, B> b, App<F, C> c);
}
