// Stand-in for Tensura Reincarnated's SpiritualMagic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic.spiritual;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;

/** Magic lent by a spirit of an element and level. */
public class SpiritualMagic extends Magic {
    private final Element element;
    private final SpiritLevel level;

    public SpiritualMagic(Element element, SpiritLevel level) {
        super(MagicType.SPIRITUAL);
        this.element = element;
        this.level = level;
    }

    public enum SpiritLevel {
        LESSER,
        MEDIUM,
        GREATER,
        LORD
    }

    public Element getElement() {
        return element;
    }

    public SpiritLevel getSpiritLevel() {
        return level;
    }
}
