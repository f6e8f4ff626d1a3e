/*
 * Defines a single-stack, epic, fire-resistant bow whose display name and dropped-item behaviour
 * come from static helpers on IUltimateWeapon, which receive the style array given at
 * construction.
 */
package com.daltario.tensura_minesura.item.ultimate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/** Ultimate bow base with a styled name; shatters when dropped. */
public class UltimateBowItem extends BowItem implements IUltimateWeapon {

    /**
     * Kept as the varargs array passed in; nameStyle returns this same reference.
     */
    private final ChatFormatting[] style;

    public UltimateBowItem(ChatFormatting... style) {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant());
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
        // A true result from the helper skips the rest of the loader's dropped-item update.
        return IUltimateWeapon.shatterOnGround(entity);
    }
}
