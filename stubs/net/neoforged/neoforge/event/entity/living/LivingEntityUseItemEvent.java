// Stand-in for NeoForge's LivingEntityUseItemEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Events about an entity using an item over time (eating, drinking, drawing a bow). */
public abstract class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private final int duration;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getDuration() {
        return duration;
    }

    /** Posted when the use finished; item = a copy of the stack before use, result = what the hand then holds. */
    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * Fixed in this stub, unlike NeoForge's Finish, which lets handlers replace the result.
         */
        private final ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, duration);
            this.result = result;
        }

        public ItemStack getResultStack() {
            return result;
        }
    }
}
