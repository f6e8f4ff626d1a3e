// Stand-in for Minecraft's ParticleEngine: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;

/** The client's particle providers, by particle type (nothing is spawned headless). */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public void register(ParticleType<?> type, ParticleProvider<?> provider) {
        providers.put(type, provider);
    }

    /** The provider that makes this type's particles, or null if none was registered. */
    public ParticleProvider<?> getProvider(ParticleType<?> type) {
        return providers.get(type);
    }

    /** Makes a particle provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
