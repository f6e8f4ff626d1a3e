// Stand-in for Tensura Reincarnated's TensuraDamageSource: only what Tensura Minesura calls.
package io.github.manasmods.tensura.damage;

public class TensuraDamageSource {
}
