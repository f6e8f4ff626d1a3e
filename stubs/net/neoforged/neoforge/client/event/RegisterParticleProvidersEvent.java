// Stand-in for NeoForge's RegisterParticleProvidersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

/** Mod-bus event collecting client particle providers (made at once from an empty sprite set); they go to the client's particle engine. */
public class RegisterParticleProvidersEvent extends Event {
    private static final SpriteSet NO_SPRITES = (age, lifetime) -> null;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public <T extends net.minecraft.core.particles.ParticleOptions> void registerSpriteSet(
            ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        ParticleProvider<T> provider = registration.create(NO_SPRITES);
        providers.put(type, provider);
        net.minecraft.client.Minecraft.getInstance().particleEngine.register(type, provider);
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() {
        return Collections.unmodifiableMap(providers);
    }
}
