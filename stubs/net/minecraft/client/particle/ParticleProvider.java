// Stand-in for Minecraft's ParticleProvider: only what Tensura Minesura calls.
package net.minecraft.client.particle;

/** Makes the client particle for a particle type's options (nothing is spawned headless). */
public interface ParticleProvider<T> {
}
