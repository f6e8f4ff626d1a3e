// Stand-in for NeoForge's ItemEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Base of the events about an item entity. */
public abstract class ItemEvent extends EntityEvent {
    private final ItemEntity itemEntity;

    protected ItemEvent(ItemEntity itemEntity) {
        super(itemEntity);
        this.itemEntity = itemEntity;
    }

    @Override
    public ItemEntity getEntity() {
        return itemEntity;
    }
}
