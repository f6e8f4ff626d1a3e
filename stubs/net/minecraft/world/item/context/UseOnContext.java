// Stand-in for Minecraft's UseOnContext: only what Tensura Minesura calls.
package net.minecraft.world.item.context;

public class UseOnContext {
}
