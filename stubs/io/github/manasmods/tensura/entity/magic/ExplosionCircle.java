// Stand-in for Tensura Reincarnated's ExplosionCircle: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic;

public class ExplosionCircle {
}
