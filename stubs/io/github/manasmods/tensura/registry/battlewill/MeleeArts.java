// Stand-in for Tensura Reincarnated's MeleeArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

public class MeleeArts {
}
