// Stand-in for Minecraft's KeyMapping: only what Tensura Minesura calls.
package net.minecraft.client;

public class KeyMapping {
}
