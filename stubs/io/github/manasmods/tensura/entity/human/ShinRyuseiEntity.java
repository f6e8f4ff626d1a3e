// Stand-in for Tensura Reincarnated's ShinRyuseiEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.human;

public class ShinRyuseiEntity {
}
