// Stand-in for Tensura Reincarnated's MagicSpikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.spike;

public class MagicSpikeEntity {
}
