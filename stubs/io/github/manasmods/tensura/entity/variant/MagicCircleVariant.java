// Stand-in for Tensura Reincarnated's MagicCircleVariant: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.variant;

public class MagicCircleVariant {
}
