/*
 * Configures the fire legendary blade by filling in the shared LegendaryWeaponItem base: the
 * constructor passes its fixed numbers and colour, and three overrides supply the melee damage
 * type and the name and server-side effect of the held ability.
 */
package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.entity.projectile.magic.FireBoltProjectile;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Dyrnwyn: a fire-cored legendary sword whose elemental hits are intangible; its held ability looses a fire bolt. */
public class DyrnwynItem extends LegendaryWeaponItem {

    public DyrnwynItem() {
        // Of Dyrnwyn, Gandiva, Geb, Green Dragon Blade and Kusanagi, only this one passes true as
        // the last base argument.
        super(15, -2.4f, ChatFormatting.RED, 8, true);
    }

    @Override
    protected ResourceKey<DamageType> meleeElement() {
        return TensuraDamageTypes.FIRE_ELEMENTAL;
    }

    @Override
    protected String abilityName() {
        return "Fire Bolt";
    }

    @Override
    protected void fireAbility(ServerLevel level, Player player, ItemStack stack) {
        FireBoltProjectile projectile = new FireBoltProjectile(level, player);
        LegendaryShot.loose(level, player, projectile);
    }
}
