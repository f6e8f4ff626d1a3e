// Stand-in for Tensura Reincarnated's BeamProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.beam;

public class BeamProjectile {
}
