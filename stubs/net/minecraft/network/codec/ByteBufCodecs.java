// Stand-in for Minecraft's ByteBufCodecs: only what Tensura Minesura calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
