// Stand-in for Minecraft's TextColor: only what Tensura Minesura calls.
package net.minecraft.network.chat;

public class TextColor {
}
