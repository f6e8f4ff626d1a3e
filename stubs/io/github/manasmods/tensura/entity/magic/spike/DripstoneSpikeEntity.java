// Stand-in for Tensura Reincarnated's DripstoneSpikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.spike;

public class DripstoneSpikeEntity {
}
