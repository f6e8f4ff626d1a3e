// Stand-in for Minecraft's SoundSource: only what Tensura Minesura calls.
package net.minecraft.sounds;

public enum SoundSource {
    ;
}
