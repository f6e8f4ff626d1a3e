// Stand-in for Tensura Reincarnated's SubordinateHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

public class SubordinateHelper {
}
