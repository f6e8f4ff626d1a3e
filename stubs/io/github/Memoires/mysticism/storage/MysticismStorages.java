// Stand-in for Mysticism's MysticismStorages: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.storage;

import io.github.Memoires.mysticism.storage.element.IElement;
import io.github.manasmods.tensura.ability.magic.Element;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

/** Mysticism's per-entity storages, kept by entity. */
public class MysticismStorages {
    private static final Map<LivingEntity, IElement> ELEMENTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The entity's element storage (made empty on first use). */
    public static IElement getElementFrom(LivingEntity entity) {
        return entity == null ? null : ELEMENTS.computeIfAbsent(entity, e -> new ElementStorage());
    }

    private static final class ElementStorage implements IElement {
        private Element element;

        @Override
        public Element getElement() {
            return element;
        }

        @Override
        public void setElement(Element element) {
            this.element = element;
        }
    }
}
