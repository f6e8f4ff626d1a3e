// Stand-in for Tensura Reincarnated's TensuraMobEffect: only what Tensura Minesura calls.
package io.github.manasmods.tensura.effect.template;

public class TensuraMobEffect {
}
