// Stand-in for Minecraft's ColorRGBA: only what Tensura Minesura calls.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
