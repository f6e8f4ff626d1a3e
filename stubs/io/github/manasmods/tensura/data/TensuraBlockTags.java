// Stand-in for Tensura Reincarnated's TensuraBlockTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

public class TensuraBlockTags {
}
