// Stand-in for Minecraft's ModelBaker: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
