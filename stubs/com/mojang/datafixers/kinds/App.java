// Stand-in for Mojang's DataFixerUpper App: "a value of type A inside the kind F" (a type marker).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
