// Stand-in for Tensura Reincarnated's BlackLightningBolt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.lightning;

public class BlackLightningBolt {
}
