// Stand-in for Minecraft's ParticleProvider: only what Tensura Minesura calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** Makes the client particle for a particle type's options (null: none). */
public interface ParticleProvider<T> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
}
