// Stand-in for Tensura Reincarnated's TensuraGameRules: only what Tensura Minesura calls.
package io.github.manasmods.tensura.world;

public class TensuraGameRules {
}
