// Stand-in for ManasCore's SkillEvents: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

public class SkillEvents {
}
