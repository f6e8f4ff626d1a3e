// Stand-in for Tensura Reincarnated's IRefining: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

public interface IRefining<T> {
}
