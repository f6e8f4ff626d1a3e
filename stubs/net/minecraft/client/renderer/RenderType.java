// Stand-in for Minecraft's RenderType: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class RenderType {
    public static class CompositeState {
    }
}
