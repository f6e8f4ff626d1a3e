// Stand-in for Tensura Reincarnated's ExistenceStorage: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ep;

public class ExistenceStorage {
}
