// Stand-in for ManasCore's ManasSkillInstance: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

public class ManasSkillInstance {
}
