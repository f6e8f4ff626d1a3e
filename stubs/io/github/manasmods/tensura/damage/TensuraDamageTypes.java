// Stand-in for Tensura Reincarnated's TensuraDamageTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.damage;

public class TensuraDamageTypes {
}
