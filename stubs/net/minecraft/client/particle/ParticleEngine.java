// Stand-in for Minecraft's ParticleEngine: only what Tensura Minesura calls.
package net.minecraft.client.particle;

public class ParticleEngine {
    /** Makes a particle provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
