// Stand-in for Minecraft's Animal: only what Tensura Minesura calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An ageable mob that can be fed (breeding is not done here). */
public class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Whether the stack is this animal's food; nothing by default. */
    public boolean isFood(ItemStack stack) {
        return false;
    }
}
