// Stand-in for Tensura Reincarnated's IOtherworlder: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.template.subclass;

/** Marks creatures that came from another world. */
public interface IOtherworlder {
}
