// Stand-in for Tensura Reincarnated's ISpiritWielder: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import org.jetbrains.annotations.Nullable;

/** The spirits an entity has bound, one level per element. */
public interface ISpiritWielder {
    /** The level of the spirit bound for that element, or null when there is none. */
    @Nullable
    SpiritualMagic.SpiritLevel getSpiritLevel(Element element);

    void setSpiritLevel(Element element, @Nullable SpiritualMagic.SpiritLevel level);
}
