// Stand-in for Tensura Reincarnated's CommonSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

public class CommonSkills {
}
