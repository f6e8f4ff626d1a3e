/*
 * An immutable record describing one bounty. It converts to and from a compound tag for the
 * bounties list in BountyData, and it builds two display strings for items and coins. save and
 * load use the same key names, so any key renamed in one must be renamed in the other.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import com.daltario.tensura_minesura.feature.trading.CoinFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * A live bounty on a target. Its items and coin value are held by the server
 * until the target is killed by someone other than the placer, or it expires.
 */
public record BountyEntry(
        UUID bountyId,
        UUID placerId,
        String placerName,
        UUID targetId,
        String targetName,
        List<ItemStack> items,
        long coinValue,
        long expiresAtGameTime
) {

    /**
     * Every stack in items is written as it is, and the record keeps whatever list it was built
     * with.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("bountyId", bountyId);
        tag.putUUID("placerId", placerId);
        tag.putString("placerName", placerName);
        tag.putUUID("targetId", targetId);
        tag.putString("targetName", targetName);
        ListTag itemList = new ListTag();
        for (ItemStack stack : items) {
            itemList.add(stack.save(registries));
        }
        tag.put("items", itemList);
        tag.putLong("coinValue", coinValue);
        tag.putLong("expiresAt", expiresAtGameTime);
        return tag;
    }

    /**
     * Stacks that read back as empty are skipped, so the loaded items list can be shorter than the
     * one saved.
     */
    public static BountyEntry load(CompoundTag tag, HolderLookup.Provider registries) {
        UUID bountyId   = tag.getUUID("bountyId");
        UUID placerId   = tag.getUUID("placerId");
        String placerName = tag.getString("placerName");
        UUID targetId   = tag.getUUID("targetId");
        String targetName = tag.getString("targetName");
        ListTag itemList = tag.getList("items", Tag.TAG_COMPOUND);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            ItemStack s = ItemStack.parseOptional(registries, itemList.getCompound(i));
            if (!s.isEmpty()) items.add(s);
        }
        long coinValue    = tag.getLong("coinValue");
        // The value is stored under "expiresAt" on disk, while the record component is named
        // expiresAtGameTime.
        long expiresAt    = tag.getLong("expiresAt");
        return new BountyEntry(bountyId, placerId, placerName, targetId, targetName, items, coinValue, expiresAt);
    }

    /**
     * Each stack becomes its count, "x " and its display name, joined with ", ". An empty list
     * gives "(none)".
     */
    public String itemsSummary() {
        return items.stream()
                .map(s -> s.getCount() + "x " + s.getDisplayName().getString())
                .reduce((a, b) -> a + ", " + b)
                .orElse("(none)");
    }

    public String coinSummary() {
        // Zero or negative coin values show "(none)" instead of being passed to CoinFormat.
        if (coinValue <= 0) return "(none)";
        return CoinFormat.text(coinValue);
    }
}
