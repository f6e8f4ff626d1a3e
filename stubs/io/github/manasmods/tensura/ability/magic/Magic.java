// Stand-in for Tensura Reincarnated's Magic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic;

public class Magic {
    public static enum MagicType {
        ;
    }
}
