// Stand-in for Tensura Reincarnated's TensuraEntityTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

public class TensuraEntityTags {
}
