// Stand-in for Minecraft's MutableComponent: only what Tensura Minesura calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
