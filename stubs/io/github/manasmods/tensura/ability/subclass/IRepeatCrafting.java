// Stand-in for Tensura Reincarnated's IRepeatCrafting: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

public interface IRepeatCrafting<T> {
}
