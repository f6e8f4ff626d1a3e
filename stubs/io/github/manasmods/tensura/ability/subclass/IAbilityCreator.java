// Stand-in for Tensura Reincarnated's IAbilityCreator: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.subclass;

public interface IAbilityCreator {
}
