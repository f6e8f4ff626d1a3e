// Stand-in for Tensura Reincarnated's UtilityArts: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.battlewill;

public class UtilityArts {
}
