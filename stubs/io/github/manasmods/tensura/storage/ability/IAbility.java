// Stand-in for Tensura Reincarnated's IAbility: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ability;

public interface IAbility {
}
