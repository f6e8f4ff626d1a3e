// Stand-in for Tensura Reincarnated's TensuraDataComponents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item.misc;

public class TensuraDataComponents {
}
