// Stand-in for Minecraft's EntityAnchorArgument: only what Tensura Minesura calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static enum Anchor {
        ;
    }
}
