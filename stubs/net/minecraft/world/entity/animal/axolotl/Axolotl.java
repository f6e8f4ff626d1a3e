// Stand-in for Minecraft's Axolotl: only what Tensura Minesura calls.
package net.minecraft.world.entity.animal.axolotl;

public class Axolotl {
    public static enum Variant {
        ;
    }
}
