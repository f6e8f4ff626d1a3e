// Stand-in for Tensura Reincarnated's TensuraAttributes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.attribute;

public class TensuraAttributes {
}
