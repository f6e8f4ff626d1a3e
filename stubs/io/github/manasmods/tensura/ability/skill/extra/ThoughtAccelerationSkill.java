// Stand-in for Tensura Reincarnated's ThoughtAccelerationSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

public class ThoughtAccelerationSkill {
}
