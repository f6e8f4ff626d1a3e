// Stand-in for Tensura Reincarnated's TensuraStorages: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage;

public class TensuraStorages {
}
