// Stand-in for Minecraft's ShaderInstance: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
