// Stand-in for Tensura Reincarnated's HakiField: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.field.haki;

public class HakiField {
    public static enum HakiVariant {
        ;
    }
}
