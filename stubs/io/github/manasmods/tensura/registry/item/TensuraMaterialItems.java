// Stand-in for Tensura Reincarnated's TensuraMaterialItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraMaterialItems {
}
