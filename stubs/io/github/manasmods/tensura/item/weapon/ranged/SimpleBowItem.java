// Stand-in for Tensura Reincarnated's SimpleBowItem: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item.weapon.ranged;

public class SimpleBowItem {
}
