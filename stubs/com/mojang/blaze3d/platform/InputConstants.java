// Stand-in for Minecraft's InputConstants: only what Tensura Minesura calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static enum Type {
        ;
    }
}
