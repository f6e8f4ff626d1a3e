// Stand-in for Tensura Reincarnated's ManaManipulationSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

public class ManaManipulationSkill {
}
