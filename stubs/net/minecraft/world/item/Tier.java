// Stand-in for Minecraft's Tier: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** A tool material: durability, mining speed, attack bonus, enchantability, repair ingredient. */
public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    int getEnchantmentValue();

    Ingredient getRepairIngredient();
}
