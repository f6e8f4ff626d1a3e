// Stand-in for Minecraft's InteractionHand: only what Tensura Minesura calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
