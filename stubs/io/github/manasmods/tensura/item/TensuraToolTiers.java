// Stand-in for Tensura Reincarnated's TensuraToolTiers: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/** Tensura's tool materials. */
public enum TensuraToolTiers implements Tier {
    ADAMANTITE(3500, 11.0F, 6.0F, 20);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;

    TensuraToolTiers(int uses, float speed, float damage, int enchantmentValue) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.EMPTY;
    }
}
