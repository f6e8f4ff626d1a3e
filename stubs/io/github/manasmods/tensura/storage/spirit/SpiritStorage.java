// Stand-in for Tensura Reincarnated's spirit storage: the ISpiritWielder kept per entity.
package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class SpiritStorage extends Storage implements ISpiritWielder {
    private final Map<Element, SpiritualMagic.SpiritLevel> spirits = new EnumMap<>(Element.class);

    public SpiritStorage(LivingEntity owner) {
        super(owner);
    }

    @Override
    @Nullable
    public SpiritualMagic.SpiritLevel getSpiritLevel(Element element) {
        return spirits.get(element);
    }

    @Override
    public void setSpiritLevel(Element element, @Nullable SpiritualMagic.SpiritLevel level) {
        if (level == null) spirits.remove(element);
        else spirits.put(element, level);
        markDirty();
    }
}
