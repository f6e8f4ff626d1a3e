// Stand-in for Minecraft's SoundEvents: only what Tensura Minesura calls.
package net.minecraft.sounds;

public class SoundEvents {
}
