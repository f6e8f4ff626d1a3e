// Stand-in for Tensura Reincarnated's Skill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill;

public class Skill {
    public static enum SkillType {
        ;
    }
}
