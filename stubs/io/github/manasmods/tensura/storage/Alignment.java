// Stand-in for Tensura Reincarnated's Alignment: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    DEFAULT,
    CHAOS
}
