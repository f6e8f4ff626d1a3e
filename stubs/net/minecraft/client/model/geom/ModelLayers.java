// Stand-in for Minecraft's ModelLayers: only what Tensura Minesura calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
