// Stand-in for Mysticism's BlueFlareProjectile: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.entity.projectile;

public class BlueFlareProjectile {
}
