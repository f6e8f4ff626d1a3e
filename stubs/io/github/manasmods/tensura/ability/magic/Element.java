// Stand-in for Tensura Reincarnated's Element: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    ;
}
