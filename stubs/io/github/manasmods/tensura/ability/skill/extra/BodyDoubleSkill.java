// Stand-in for Tensura Reincarnated's BodyDoubleSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

public class BodyDoubleSkill {
}
