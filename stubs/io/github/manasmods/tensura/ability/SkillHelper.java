// Stand-in for Tensura Reincarnated's SkillHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

public class SkillHelper {
}
