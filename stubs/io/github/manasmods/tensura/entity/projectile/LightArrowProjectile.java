// Stand-in for Tensura Reincarnated's LightArrowProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

public class LightArrowProjectile {
}
