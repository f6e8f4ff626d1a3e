// Stand-in for Minecraft's ClientLevel: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
