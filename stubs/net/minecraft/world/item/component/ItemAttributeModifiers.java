// Stand-in for Minecraft's ItemAttributeModifiers: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
    public static class Entry {
    }
}
