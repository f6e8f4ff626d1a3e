// Stand-in for Minecraft's RenderStateShard: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static class ShaderStateShard {
    }
    public static class TextureStateShard {
    }
}
