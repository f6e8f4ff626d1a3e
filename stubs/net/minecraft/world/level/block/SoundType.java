// Stand-in for Minecraft's SoundType: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class SoundType {
}
