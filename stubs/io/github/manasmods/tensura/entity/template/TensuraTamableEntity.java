// Stand-in for Tensura Reincarnated's TensuraTamableEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.template;

public class TensuraTamableEntity {
}
