// Stand-in for ManasCore's SkillAPI: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

public class SkillAPI {
}
