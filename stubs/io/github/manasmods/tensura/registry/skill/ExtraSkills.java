// Stand-in for Tensura Reincarnated's ExtraSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

public class ExtraSkills {
}
