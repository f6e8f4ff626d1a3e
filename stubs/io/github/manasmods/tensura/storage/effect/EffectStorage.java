// Stand-in for Tensura Reincarnated's EffectStorage: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.effect;

public class EffectStorage {
}
