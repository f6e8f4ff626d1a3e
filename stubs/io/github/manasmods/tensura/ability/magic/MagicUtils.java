// Stand-in for Tensura Reincarnated's MagicUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

public class MagicUtils {
}
