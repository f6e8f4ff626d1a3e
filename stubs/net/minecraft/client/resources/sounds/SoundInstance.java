// Stand-in for Minecraft's SoundInstance: only what Tensura Minesura calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/** A sound being played on the client. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    /** How the volume falls off with distance. */
    public static enum Attenuation {
        NONE,
        LINEAR;
    }
}
