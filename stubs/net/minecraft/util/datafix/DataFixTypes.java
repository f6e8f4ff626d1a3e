// Stand-in for Minecraft's DataFixTypes: only what Tensura Minesura calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    ;
}
