// Stand-in for Tensura Reincarnated's IExistence: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
}
