// Stand-in for ManasCore's Storage: only what Tensura Minesura calls.
package io.github.manasmods.manascore.storage.api;

public class Storage {
}
