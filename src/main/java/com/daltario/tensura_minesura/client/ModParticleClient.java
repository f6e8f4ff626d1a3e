package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.registry.particle.ModParticles;

import net.minecraft.client.particle.SoulParticle;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Client wiring for the mod's particle types. */
public class ModParticleClient {
    /**
     * A provider is made per sprite set, and every wonder soul particle draws its frames from that
     * set.
     */
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // The wonder soul uses the vanilla soul particle behaviour with its own sprites.
        event.registerSpriteSet(ModParticles.WONDER_SOUL.get(), sprites -> new SoulParticle.Provider(sprites));
    }
}
