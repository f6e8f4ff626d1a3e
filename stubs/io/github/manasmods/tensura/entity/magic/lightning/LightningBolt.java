// Stand-in for Tensura Reincarnated's LightningBolt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.lightning;

public class LightningBolt {
}
