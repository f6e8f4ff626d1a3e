/*
 * Maps each relic rarity to a display name, a chat colour and a vanilla Rarity one step lower,
 * e.g. RARE uses Rarity.UNCOMMON. RelicItem uses the vanilla rarity for its item properties, and
 * the name and colour for its tooltip header.
 */
package com.daltario.tensura_minesura.feature.relic;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Rarity;

public enum RelicRarity {
    COMMON("Common", ChatFormatting.WHITE, Rarity.COMMON),
    RARE("Rare", ChatFormatting.YELLOW, Rarity.UNCOMMON),
    EPIC("Epic", ChatFormatting.AQUA, Rarity.RARE),
    LEGENDARY("Legendary", ChatFormatting.LIGHT_PURPLE, Rarity.EPIC);

    private final String displayName;
    private final ChatFormatting color;
    private final Rarity vanillaRarity;

    RelicRarity(String displayName, ChatFormatting color, Rarity vanillaRarity) {
        this.displayName = displayName;
        this.color = color;
        this.vanillaRarity = vanillaRarity;
    }

    public String displayName() { return displayName; }
    public ChatFormatting color() { return color; }
    public Rarity vanillaRarity() { return vanillaRarity; }
}
