// Stand-in for Tensura Reincarnated's MagicCircle: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic;

public class MagicCircle {
}
