// Stand-in for ManasCore's SkillRegistry: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

public class SkillRegistry {
}
