// Stand-in for Minecraft's PlayerSkin: only what Tensura Minesura calls.
package net.minecraft.client.resources;

public class PlayerSkin {
    public static enum Model {
        ;
    }
}
