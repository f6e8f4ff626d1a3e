// Stand-in for Tensura Reincarnated's MudHands: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.field;

public class MudHands {
}
