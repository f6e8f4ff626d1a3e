// Stand-in for Minecraft's CubeDeformation: only what Tensura Minesura calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
