// Stand-in for Minecraft's BakedModel: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

/** A model ready to draw. */
public interface BakedModel {
}
