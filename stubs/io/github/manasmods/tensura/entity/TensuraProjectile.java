// Stand-in for Tensura Reincarnated's TensuraProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity;

public class TensuraProjectile {
}
