// Stand-in for Tensura Reincarnated's TensuraToolTiers: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item;

public enum TensuraToolTiers {
    ;
}
