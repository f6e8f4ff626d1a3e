// Stand-in for Tensura Reincarnated's SpiritualMagic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic.spiritual;

public class SpiritualMagic {
    public static enum SpiritLevel {
        ;
    }
}
