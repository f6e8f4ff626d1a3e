// Stand-in for Minecraft's EntityRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
