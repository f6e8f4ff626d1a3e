// Stand-in for Minecraft's UUIDUtil: only what Tensura Minesura calls.
package net.minecraft.core;

public class UUIDUtil {
}
