// Stand-in for Minecraft's Direction: only what Tensura Minesura calls.
package net.minecraft.core;

public enum Direction {
    ;
}
