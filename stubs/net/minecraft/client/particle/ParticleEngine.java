// Stand-in for Minecraft's ParticleEngine: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** The client's particle providers, by particle type, and the particles they made (nothing is drawn headless). */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public void register(ParticleType<?> type, ParticleProvider<?> provider) {
        providers.put(type, provider);
    }

    /** The provider that makes this type's particles, or null if none was registered. */
    public ParticleProvider<?> getProvider(ParticleType<?> type) {
        return providers.get(type);
    }

    /** The type's provider makes the particle in the client's level (null: no provider, or it made none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider provider = providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    /** The particles made so far, oldest first. */
    public List<Particle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** Makes a particle provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
