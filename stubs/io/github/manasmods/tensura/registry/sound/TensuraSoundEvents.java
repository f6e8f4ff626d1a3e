// Stand-in for Tensura Reincarnated's TensuraSoundEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.sound;

public class TensuraSoundEvents {
}
