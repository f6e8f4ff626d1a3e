// Stand-in for Tensura Reincarnated's TensuraMobEffects: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.effect;

public class TensuraMobEffects {
}
