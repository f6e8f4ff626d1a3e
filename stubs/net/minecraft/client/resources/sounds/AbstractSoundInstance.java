// Stand-in for Minecraft's AbstractSoundInstance: only what Tensura Minesura calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound with its event, category and play settings. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public SoundEvent getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public boolean isLooping() {
        return looping;
    }

    public float getVolume() {
        // Returns the stored volume as is, unlike Minecraft, which multiplies it by a sample of
        // the sound event's own volume range.
        return volume;
    }
}
