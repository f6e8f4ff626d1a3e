// Stand-in for Tensura Reincarnated's MiscEntityTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.entity;

public class MiscEntityTypes {
}
