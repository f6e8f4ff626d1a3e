/*
 * A sound instance that loops from the start, with no delay and at full volume. Because it is
 * relative and has no attenuation, it plays at the listener rather than from a place in the world,
 * so moving never fades it.
 */
package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** The True Name trial's boss music: loops, heard everywhere, until TrueNameClient stops it. */
public class BossMusicInstance extends AbstractSoundInstance {

    public BossMusicInstance() {
        super(ModSounds.BOSS_FIGHT_MUSIC.get(), SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0F;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }
}
