// Stand-in for Tensura Reincarnated's SpiritualMagics: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.magic;

public class SpiritualMagics {
}
