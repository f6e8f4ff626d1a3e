// Stand-in for Minecraft's TextureAtlasSprite: only what Tensura Minesura calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One texture inside an atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation atlasLocation() {
        return atlas;
    }

    /**
     * Gives the sprite's name here; Minecraft returns a SpriteContents.
     */
    public ResourceLocation contents() {
        return name;
    }
}
