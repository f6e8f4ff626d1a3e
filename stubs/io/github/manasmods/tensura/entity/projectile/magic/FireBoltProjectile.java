// Stand-in for Tensura Reincarnated's FireBoltProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

public class FireBoltProjectile {
}
