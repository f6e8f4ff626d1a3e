// Stand-in for Minecraft's ItemTags: only what Tensura Minesura calls.
package net.minecraft.tags;

public class ItemTags {
}
