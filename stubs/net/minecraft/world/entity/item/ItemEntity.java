// Stand-in for Minecraft's ItemEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setItem(item);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** Its custom name, else the name of the item it holds. */
    @Override
    public net.minecraft.network.chat.Component getName() {
        net.minecraft.network.chat.Component custom = getCustomName();
        // Minecraft uses the item's description id here, not the stack's hover name.
        return custom != null ? custom : item.getHoverName();
    }

    /** Each tick the stack's item may take the tick over (NeoForge's onEntityItemUpdate); else it lies still. */
    @Override
    public void tick() {
        if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) {
            return;
        }
        super.tick();
    }
}
