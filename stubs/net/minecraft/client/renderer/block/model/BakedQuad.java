// Stand-in for Minecraft's BakedQuad: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** A baked face: its four corner positions (x, y, z each, in block units), tint, side, sprite, shading. */
public class BakedQuad {
    private final float[] positions;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(float[] positions, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.positions = positions;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public float[] getPositions() {
        return positions.clone();
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public boolean isShade() {
        return shade;
    }
}
