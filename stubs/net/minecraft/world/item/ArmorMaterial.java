// Stand-in for Minecraft's ArmorMaterial: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class ArmorMaterial {
    public static class Layer {
    }
}
