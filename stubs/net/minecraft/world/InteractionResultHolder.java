// Stand-in for Minecraft's InteractionResultHolder: only what Tensura Minesura calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
