/*
 * Defines a single-stack, epic, fire-resistant trident that carries sword-style melee attributes
 * and, like the bow and sword items, hands its name styling and dropped-item handling to
 * IUltimateWeapon's static helpers.
 */
package com.daltario.tensura_minesura.item.ultimate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TridentItem;

public class UltimateTridentItem extends TridentItem implements IUltimateWeapon {

    private final ChatFormatting[] style;

    public UltimateTridentItem(float speedModifier, ChatFormatting... style) {
        // Damage comes from SwordItem.createAttributes with a base of 82 plus the netherite tier's
        // bonus; speedModifier is passed through as the attack speed value, so each caller picks
        // the swing rate.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 82, speedModifier)));
        this.style = style;
    }

    @Override
    public ChatFormatting[] nameStyle() {
        return style;
    }

    @Override
    public Component getName(ItemStack stack) {
        return IUltimateWeapon.styledName(stack, style);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return IUltimateWeapon.shatterOnGround(entity);
    }
}
