// Stand-in for Minecraft's DimensionSpecialEffects: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public static enum SkyType {
        ;
    }
}
