// Stand-in for Minecraft's BlockTags: only what Tensura Minesura calls.
package net.minecraft.tags;

public class BlockTags {
}
