// Stand-in for Tensura Reincarnated's TensuraToolItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

public class TensuraToolItems {
}
