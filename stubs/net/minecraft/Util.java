// Stand-in for Minecraft's Util: only what Tensura Minesura calls.
package net.minecraft;

public class Util {
}
