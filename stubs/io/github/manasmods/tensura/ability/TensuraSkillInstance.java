// Stand-in for Tensura Reincarnated's TensuraSkillInstance: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

public class TensuraSkillInstance {
}
