// Stand-in for Tensura Reincarnated's IfritEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.monster;

public class IfritEntity {
}
