// Stand-in for ManasCore's Changeable: only what Tensura Minesura calls.
package io.github.manasmods.manascore.network.api.util;

public interface Changeable<T> {
}
