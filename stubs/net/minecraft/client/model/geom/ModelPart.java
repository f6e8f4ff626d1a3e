// Stand-in for Minecraft's ModelPart: only what Tensura Minesura calls.
package net.minecraft.client.model.geom;

public class ModelPart {
}
