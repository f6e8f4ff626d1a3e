// Stand-in for Tensura Reincarnated's KunaiProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

public class KunaiProjectile {
}
