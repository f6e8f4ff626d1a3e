// Stand-in for Minecraft's TextureAtlasSprite: only what Tensura Minesura calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
