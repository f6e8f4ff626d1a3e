// Stand-in for Tensura Reincarnated's ObjectSelectionHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

public class ObjectSelectionHelper {
}
