// Stand-in for Minecraft's LivingEntityRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U> {
}
