// Stand-in for Mojang's DataFixerUpper Pair: only what Tensura Minesura calls.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
