/*
 * Sets up the water legendary glaive on the LegendaryWeaponItem base: the constructor fixes its
 * numbers and green colour, meleeElement names the water damage type, and fireAbility builds a
 * water blade owned by the wielder and hands it to LegendaryShot, which sets its speed, damage and
 * position before spawning it.
 */
package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.entity.projectile.magic.WaterBladeProjectile;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Green Dragon Blade: a water-cored legendary glaive; its held ability looses a water blade. */
public class GreenDragonBladeItem extends LegendaryWeaponItem {

    public GreenDragonBladeItem() {
        super(16, -2.8f, ChatFormatting.GREEN, 8, false);
    }

    @Override
    protected ResourceKey<DamageType> meleeElement() {
        return TensuraDamageTypes.WATER_ELEMENTAL;
    }

    @Override
    protected String abilityName() {
        return "Water Blade";
    }

    @Override
    protected void fireAbility(ServerLevel level, Player player, ItemStack stack) {
        WaterBladeProjectile projectile = new WaterBladeProjectile(level, player);
        LegendaryShot.loose(level, player, projectile);
    }
}
