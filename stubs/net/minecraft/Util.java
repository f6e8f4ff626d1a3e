// Stand-in for Minecraft's Util: only what Tensura Minesura calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Util {
    /** A function that computes each input's result once and then returns the kept result. */
    public static <T, R> Function<T, R> memoize(Function<T, R> fn) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, fn);
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
