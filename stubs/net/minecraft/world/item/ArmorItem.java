// Stand-in for Minecraft's ArmorItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class ArmorItem {
    public static enum Type {
        ;
    }
}
