// Stand-in for Tensura Reincarnated's Element: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    DARKNESS,
    EARTH,
    FLAME,
    HOLY,
    LIGHT,
    LIGHTNING,
    SPACE,
    UNIDENTIFIED,
    WATER,
    WIND
}
