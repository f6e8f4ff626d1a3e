// Stand-in for Tensura Reincarnated's TensuraMobDropItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraMobDropItems {
}
