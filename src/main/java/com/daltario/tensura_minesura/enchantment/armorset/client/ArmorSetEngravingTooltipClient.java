/*
 * Adds a set-name line to the tooltip of sixteen specific armor pieces. On each tooltip event the
 * hovered item's registry id is turned into its "namespace:path" string and looked up in a fixed
 * table. When a label is found, it is inserted in aqua directly after the item's name line.
 */
package com.daltario.tensura_minesura.enchantment.armorset.client;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Surfaces each armor-set engraving on the piece so the player sees which set bonus it belongs to.
 */
public final class ArmorSetEngravingTooltipClient {

    /** Item-id → desc string. */
    private static final Map<String, String> LABEL_BY_ITEM = Map.ofEntries(
            Map.entry("tensura:ant_carapace_helmet",       "Ant's Power"),
            Map.entry("tensura:ant_carapace_chestplate",   "Ant's Power"),
            Map.entry("tensura:ant_carapace_leggings",     "Ant's Power"),
            Map.entry("tensura:ant_carapace_boots",        "Ant's Power"),

            Map.entry("tensura:serpent_scalemail_helmet",     "Serpent's Poison"),
            Map.entry("tensura:serpent_scalemail_chestplate", "Serpent's Poison"),
            Map.entry("tensura:serpent_scalemail_leggings",   "Serpent's Poison"),
            Map.entry("tensura:serpent_scalemail_boots",      "Serpent's Poison"),

            Map.entry("tensura:knight_spider_carapace_helmet",     "Spider Shot"),
            Map.entry("tensura:knight_spider_carapace_chestplate", "Spider Shot"),
            Map.entry("tensura:knight_spider_carapace_leggings",   "Spider Shot"),
            Map.entry("tensura:knight_spider_carapace_boots",      "Spider Shot"),

            Map.entry("tensura:armorsaurus_scalemail_helmet",     "Armorsaurus Scales"),
            Map.entry("tensura:armorsaurus_scalemail_chestplate", "Armorsaurus Scales"),
            Map.entry("tensura:armorsaurus_scalemail_leggings",   "Armorsaurus Scales"),
            Map.entry("tensura:armorsaurus_scalemail_boots",      "Armorsaurus Scales")
    );

    /**
     * Items missing from the table leave the tooltip untouched. Every label lookup needs a
     * registry id that exactly matches a key, including the namespace prefix.
     */
    @SubscribeEvent
    void onTooltip(ItemTooltipEvent event) {
        // ResourceLocation.toString gives "namespace:path", the same form as the table's keys. For
        // example, an item registered as ant_carapace_boots in the tensura namespace yields
        // "tensura:ant_carapace_boots".
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        String label = LABEL_BY_ITEM.get(id.toString());
        if (label == null) {
            return;
        }
        // Index 1 assumes the tooltip already holds its title at index 0.
        List<Component> tooltip = event.getToolTip();
        // Insert just below the title so it reads as the first visible enchant-style line.
        tooltip.add(1, Component.literal(label).withStyle(ChatFormatting.AQUA));
    }
}
