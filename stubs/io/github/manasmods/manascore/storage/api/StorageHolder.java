// Stand-in for ManasCore's StorageHolder: only what Tensura Minesura calls.
package io.github.manasmods.manascore.storage.api;

/** Something that owns storages and can push them to clients. */
public interface StorageHolder {
    void manasCore$sync();
}
