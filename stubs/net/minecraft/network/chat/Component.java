// Stand-in for Minecraft's Component: only what Tensura Minesura calls.
package net.minecraft.network.chat;

public interface Component {
}
