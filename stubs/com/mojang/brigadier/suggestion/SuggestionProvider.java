// Stand-in for Mojang's Brigadier SuggestionProvider: only what Tensura Minesura calls.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<T> {
}
