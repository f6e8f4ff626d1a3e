// Stand-in for Minecraft's ColoredFallingBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import net.minecraft.util.ColorRGBA;

/** A falling block (sand, gravel) with its dust colour. */
public class ColoredFallingBlock extends FallingBlock {
    protected final ColorRGBA dustColor;

    public ColoredFallingBlock(ColorRGBA dustColor, Properties properties) {
        super(properties);
        this.dustColor = dustColor;
    }

    public ColorRGBA getDustColor() {
        return dustColor;
    }
}
