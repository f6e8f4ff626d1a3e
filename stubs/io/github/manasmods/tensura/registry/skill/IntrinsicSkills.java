// Stand-in for Tensura Reincarnated's IntrinsicSkills: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.skill;

public class IntrinsicSkills {
}
