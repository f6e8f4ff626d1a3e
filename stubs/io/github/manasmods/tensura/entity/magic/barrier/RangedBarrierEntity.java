// Stand-in for Tensura Reincarnated's RangedBarrierEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.barrier;

public class RangedBarrierEntity {
}
