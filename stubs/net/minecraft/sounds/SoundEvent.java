// Stand-in for Minecraft's SoundEvent: only what Tensura Minesura calls.
package net.minecraft.sounds;

public class SoundEvent {
}
