// Stand-in for Tensura Reincarnated's HypnosisEffect: only what Tensura Minesura calls.
package io.github.manasmods.tensura.effect;

public class HypnosisEffect {
}
