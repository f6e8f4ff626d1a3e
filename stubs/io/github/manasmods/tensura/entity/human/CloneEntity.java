// Stand-in for Tensura Reincarnated's CloneEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.human;

public class CloneEntity {
    public static class CopySkill {
    }
}
