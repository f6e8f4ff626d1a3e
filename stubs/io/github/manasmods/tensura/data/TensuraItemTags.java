// Stand-in for Tensura Reincarnated's TensuraItemTags: only what Tensura Minesura calls.
package io.github.manasmods.tensura.data;

public class TensuraItemTags {
}
