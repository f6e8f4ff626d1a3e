// Stand-in for Tensura Reincarnated's ResetScrollItem: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item.misc;

public class ResetScrollItem {
}
