// Stand-in for Tensura Reincarnated's AttributeHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

public class AttributeHelper {
}
