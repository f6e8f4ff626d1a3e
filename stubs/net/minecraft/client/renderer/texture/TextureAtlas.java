// Stand-in for Minecraft's TextureAtlas: only what Tensura Minesura calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
