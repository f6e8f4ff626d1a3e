/*
 * Defines a netherite-tier sword item with epic rarity, fire resistance and a stack size of one,
 * whose name and dropped-item handling use the same IUltimateWeapon helpers as the bow and
 * trident.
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

public class UltimateWeaponItem extends SwordItem implements IUltimateWeapon {

    private final ChatFormatting[] style;

    public UltimateWeaponItem(float speedModifier, ChatFormatting... style) {
        // Base damage is 87 here against the trident's 82, with the netherite bonus added by
        // createAttributes; the tier given to super also supplies durability and repair rules.
        super(Tiers.NETHERITE, new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 87, speedModifier)));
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
