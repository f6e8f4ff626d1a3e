// Stand-in for Minecraft's ParticleType: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
