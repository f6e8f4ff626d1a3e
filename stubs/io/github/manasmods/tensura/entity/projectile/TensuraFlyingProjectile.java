// Stand-in for Tensura Reincarnated's TensuraFlyingProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

public class TensuraFlyingProjectile {
    public static class PositionDirection {
    }
}
