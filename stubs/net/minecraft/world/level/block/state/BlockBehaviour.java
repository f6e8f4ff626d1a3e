// Stand-in for Minecraft's BlockBehaviour: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class Properties {
    }
}
