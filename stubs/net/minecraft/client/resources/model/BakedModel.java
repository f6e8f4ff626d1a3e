// Stand-in for Minecraft's BakedModel: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
