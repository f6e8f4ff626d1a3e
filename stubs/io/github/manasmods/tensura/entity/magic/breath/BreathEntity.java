// Stand-in for Tensura Reincarnated's BreathEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.breath;

public class BreathEntity {
}
