// Stand-in for Minecraft's ItemDisplayContext: only what Tensura Minesura calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    ;
}
