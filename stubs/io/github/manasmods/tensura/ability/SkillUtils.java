// Stand-in for Tensura Reincarnated's SkillUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

public class SkillUtils {
}
