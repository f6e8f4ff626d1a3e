// Stand-in for Tensura Reincarnated's ResistanceSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

public class ResistanceSkills {
}
