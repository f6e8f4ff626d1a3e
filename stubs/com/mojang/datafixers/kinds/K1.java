// Stand-in for Mojang's DataFixerUpper K1: marker for one-parameter kinds.
package com.mojang.datafixers.kinds;

public interface K1 {
}
