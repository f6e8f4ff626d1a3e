// Stand-in for Minecraft's Mth: only what Tensura Minesura calls.
package net.minecraft.util;

public class Mth {
}
