// Stand-in for Tensura Reincarnated's ISpiritWielder: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.spirit;

public interface ISpiritWielder {
}
