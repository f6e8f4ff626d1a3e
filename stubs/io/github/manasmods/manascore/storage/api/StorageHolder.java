// Stand-in for ManasCore's StorageHolder: only what Tensura Minesura calls.
package io.github.manasmods.manascore.storage.api;

public interface StorageHolder {
}
