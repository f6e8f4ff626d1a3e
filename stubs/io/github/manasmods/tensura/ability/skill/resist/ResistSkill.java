// Stand-in for Tensura Reincarnated's ResistSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.resist;

public class ResistSkill {
}
