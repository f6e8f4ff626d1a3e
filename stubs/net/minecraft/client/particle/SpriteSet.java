// Stand-in for Minecraft's SpriteSet: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The animation frames of a particle type. */
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
}
