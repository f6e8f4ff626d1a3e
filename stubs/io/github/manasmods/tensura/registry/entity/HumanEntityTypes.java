// Stand-in for Tensura Reincarnated's HumanEntityTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.entity;

public class HumanEntityTypes {
}
