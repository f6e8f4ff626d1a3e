// Stand-in for Mojang's DataFixerUpper MapCodec: only what Tensura Minesura calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
