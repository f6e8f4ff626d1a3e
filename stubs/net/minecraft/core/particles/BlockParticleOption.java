// Stand-in for Minecraft's BlockParticleOption: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
