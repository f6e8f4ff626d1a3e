// Stand-in for Tensura Reincarnated's ThunderLanceProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

public class ThunderLanceProjectile {
}
