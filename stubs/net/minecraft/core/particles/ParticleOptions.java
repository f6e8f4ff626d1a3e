// Stand-in for Minecraft's ParticleOptions: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
