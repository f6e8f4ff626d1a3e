// Stand-in for Minecraft's ParticleTypes: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
