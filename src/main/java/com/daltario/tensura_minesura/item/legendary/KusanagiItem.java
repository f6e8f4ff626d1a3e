/*
 * Sets up the wind legendary sword on the LegendaryWeaponItem base; its held ability creates a
 * wind blade owned by the wielder, then LegendaryShot.loose gives it speed 2, damage 40 and no
 * gravity, places it one block along the look direction from just below the eyes, and adds it to
 * the level.
 */
package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.entity.projectile.magic.WindBladeProjectile;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Kusanagi: a wind-cored legendary sword; its held ability looses a wind blade. */
public class KusanagiItem extends LegendaryWeaponItem {

    public KusanagiItem() {
        super(14, -2.4f, ChatFormatting.AQUA, 6, false);
    }

    @Override
    protected ResourceKey<DamageType> meleeElement() {
        return TensuraDamageTypes.WIND_ELEMENTAL;
    }

    @Override
    protected String abilityName() {
        return "Wind Blade";
    }

    @Override
    protected void fireAbility(ServerLevel level, Player player, ItemStack stack) {
        WindBladeProjectile projectile = new WindBladeProjectile(level, player);
        LegendaryShot.loose(level, player, projectile);
    }
}
