// Stand-in for Tensura Reincarnated's ITrulyUnique: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.unique;

public interface ITrulyUnique {
}
