// Stand-in for Minecraft's LayerDefinition: only what Tensura Minesura calls.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
