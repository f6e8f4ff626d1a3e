// Stand-in for Tensura Reincarnated's AspectualMagics: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.magic;

public class AspectualMagics {
}
