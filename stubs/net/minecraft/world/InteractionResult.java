// Stand-in for Minecraft's InteractionResult: only what Tensura Minesura calls.
package net.minecraft.world;

public enum InteractionResult {
    ;
}
