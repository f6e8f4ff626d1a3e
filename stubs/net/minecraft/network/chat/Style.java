// Stand-in for Minecraft's Style: only what Tensura Minesura calls.
package net.minecraft.network.chat;

public class Style {
}
