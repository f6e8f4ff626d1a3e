// Stand-in for Minecraft's ChatFormatting: only what Tensura Minesura calls.
package net.minecraft;

public enum ChatFormatting {
    ;
}
