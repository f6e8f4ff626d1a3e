// Stand-in for Minecraft's ModelBaker: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

/** Bakes models that a model refers to. */
public interface ModelBaker {
}
