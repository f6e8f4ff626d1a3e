// Stand-in for Tensura Reincarnated's TensuraDamageHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.damage;

public class TensuraDamageHelper {
}
