// Stand-in for Minecraft's Minecraft: only what Tensura Minesura calls.
package net.minecraft.client;

public class Minecraft {
}
