// Stand-in for Mysticism's IElement: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.storage.element;

import io.github.manasmods.tensura.ability.magic.Element;

/** The element an entity is attuned to (null: none). */
public interface IElement {
    Element getElement();

    void setElement(Element element);
}
