// Stand-in for Minecraft's RandomSource: only what Tensura Minesura calls.
package net.minecraft.util;

public interface RandomSource {
}
