// Stand-in for Tensura Reincarnated's ProjectileArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

public class ProjectileArts {
}
