// Stand-in for Minecraft's GlobalPos: only what Tensura Minesura calls.
package net.minecraft.core;

public class GlobalPos {
}
