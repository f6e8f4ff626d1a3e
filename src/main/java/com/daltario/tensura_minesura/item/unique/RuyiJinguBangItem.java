package com.daltario.tensura_minesura.item.unique;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;

/** Ruyi Jingu Bang: the staff of Heaven's Fool and Great Sage. The summoning skill writes the marker and owner into the custom data
 *  and sets attributes, enchantments, owner and unbreakable itself. */
public class RuyiJinguBangItem extends Item {

    /** Marker + owner in the custom data. */
    public static final String TAG_MARK = "RuyiJinguBang";
    public static final String TAG_OWNER = "RuyiOwner";

    public RuyiJinguBangItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant());
    }

    public static boolean isStaff(ItemStack s) {
        if (!(s.getItem() instanceof RuyiJinguBangItem)) return false;
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        return d != null && d.copyTag().getBoolean(TAG_MARK);
    }

    public static String ownerOf(ItemStack s) {
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        return d == null ? "" : d.copyTag().getString(TAG_OWNER);
    }
}
