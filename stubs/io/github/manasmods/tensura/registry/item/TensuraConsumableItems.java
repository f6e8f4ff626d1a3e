// Stand-in for Tensura Reincarnated's TensuraConsumableItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraConsumableItems {
}
