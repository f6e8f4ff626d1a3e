// Stand-in for Tensura Reincarnated's MagicCircleVariant: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.variant;

/** The look of a magic circle. */
public enum MagicCircleVariant {
    DARK,
    EARTH,
    FLAME,
    HOLY,
    ICE,
    ILLUSION,
    LIGHT,
    LIGHTNING,
    MENTAL,
    SPACE,
    WATER;
}
