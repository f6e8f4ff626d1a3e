// Stand-in for ManasCore's TickingSkill: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

public class TickingSkill {
}
