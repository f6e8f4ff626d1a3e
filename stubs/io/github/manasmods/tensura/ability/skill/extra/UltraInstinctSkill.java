// Stand-in for Tensura Reincarnated's UltraInstinctSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

public class UltraInstinctSkill {
}
