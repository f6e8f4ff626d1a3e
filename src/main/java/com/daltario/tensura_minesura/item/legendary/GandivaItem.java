/*
 * Sets up the space legendary blade on the LegendaryWeaponItem base; unlike the fire, water and
 * wind blades, its shot carries a marker, so its melee element (space) and its projectile's added
 * element (light) differ.
 */
package com.daltario.tensura_minesura.item.legendary;

import com.daltario.tensura_minesura.event.LegendaryWeaponHandler;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Gandiva: a space-cored legendary weapon; its held ability looses a light arrow whose hit adds the legendary light element (LegendaryWeaponHandler). */
public class GandivaItem extends LegendaryWeaponItem {

    public GandivaItem() {
        super(12, -2.2f, ChatFormatting.LIGHT_PURPLE, 5, false);
    }

    @Override
    protected ResourceKey<DamageType> meleeElement() {
        return TensuraDamageTypes.SPACE_ELEMENTAL;
    }

    @Override
    protected String abilityName() {
        return "Light Arrow";
    }

    @Override
    protected void fireAbility(ServerLevel level, Player player, ItemStack stack) {
        LightArrowProjectile projectile = new LightArrowProjectile(level, player);
        // The key comes from LegendaryWeaponHandler and is written before LegendaryShot.loose
        // calls addFreshEntity, so the marker is already on the projectile when it joins the
        // level.
        projectile.getPersistentData().putString(LegendaryWeaponHandler.TAG, "light");
        LegendaryShot.loose(level, player, projectile);
    }
}
