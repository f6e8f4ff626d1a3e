// Stand-in for Tensura Reincarnated's TensuraParticleTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.particle;

public class TensuraParticleTypes {
}
