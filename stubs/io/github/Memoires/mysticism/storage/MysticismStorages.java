// Stand-in for Mysticism's MysticismStorages: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.storage;

public class MysticismStorages {
}
