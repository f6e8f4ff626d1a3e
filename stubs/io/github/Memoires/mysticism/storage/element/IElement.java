// Stand-in for Mysticism's IElement: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.storage.element;

public interface IElement {
}
