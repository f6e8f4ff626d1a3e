// Stand-in for ManasCore's SkillStorage: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

public class SkillStorage {
}
