// Stand-in for Tensura Reincarnated's TensuraSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

public class TensuraSkill {
}
