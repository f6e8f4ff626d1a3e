// Stand-in for Minecraft's DefaultPlayerSkin: only what Tensura Minesura calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
