// Stand-in for Minecraft's ClientPacketListener: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
