// Stand-in for ManasCore's ManasSkill: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

public class ManasSkill {
}
