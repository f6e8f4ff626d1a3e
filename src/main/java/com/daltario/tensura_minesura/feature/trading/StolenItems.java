/*
 * Reads and writes a stolen marker, with owner and thief details, inside an item stack's custom
 * data component, and shows it as a lore line. The lookups work on copies of the tag. mark and
 * clear rebuild the tag and set it back on the stack, leaving keys they do not own untouched.
 * isStolen, stolenFrom and stolenFromName read the keys that mark writes, and clear removes them.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/** Stolen-provenance tagging for trade-stall items. */
public final class StolenItems {
    /**
     * These keys sit beside any other custom data the stack already has.
     */
    public static final String TAG_STOLEN = "Stolen"; // boolean
    public static final String TAG_FROM = "StolenFrom"; // owner uuid
    public static final String TAG_FROM_NAME = "StolenFromName";
    public static final String TAG_BY = "StolenBy"; // thief uuid
    public static final String TAG_BY_NAME = "StolenByName";

    private StolenItems() {}

    public static boolean isStolen(ItemStack stack) {
        // An empty stack never counts as stolen, whatever data it holds.
        if (stack.isEmpty()) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag returns a copy, so reading never changes the stack.
        return data != null && data.copyTag().getBoolean(TAG_STOLEN);
    }

    public static UUID stolenFrom(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        // Returns null when the stack is not marked, has no owner id, or has an id that does not
        // parse.
        if (!tag.getBoolean(TAG_STOLEN) || !tag.contains(TAG_FROM)) return null;
        try { return UUID.fromString(tag.getString(TAG_FROM)); }
        catch (IllegalArgumentException e) { return null; }
    }

    public static String stolenFromName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Gives an empty string when there is no custom data or no name was stored.
        return data == null ? "" : data.copyTag().getString(TAG_FROM_NAME);
    }

    /** Marks the stack as stolen with full provenance and adds an italic lore line. */
    public static void mark(ItemStack stack, UUID merchant, String merchantName, UUID thief, String thiefName) {
        // Starts from the stack's existing custom data so other keys survive; merchant and thief
        // must be non-null, since toString is called on both.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(TAG_STOLEN, true);
        tag.putString(TAG_FROM, merchant.toString());
        tag.putString(TAG_FROM_NAME, merchantName == null ? "" : merchantName);
        tag.putString(TAG_BY, thief.toString());
        tag.putString(TAG_BY_NAME, thiefName == null ? "" : thiefName);
        // The edited copy takes effect only once it is set back onto the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        applyLore(stack, merchantName);
    }

    public static void clear(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        CompoundTag tag = data.copyTag();
        // A stack without the stolen flag is left untouched, including its lore.
        if (!tag.contains(TAG_STOLEN)) return;
        tag.remove(TAG_STOLEN);
        tag.remove(TAG_FROM);
        tag.remove(TAG_FROM_NAME);
        tag.remove(TAG_BY);
        tag.remove(TAG_BY_NAME);
        // Dropping the component when nothing else remains leaves no empty custom data on the
        // stack.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // All lore is removed, not just the line that mark added.
        stack.remove(DataComponents.LORE);
    }

    /** Replaces the stack lore with a single red italic "Stolen from <name>" line. */
    private static void applyLore(ItemStack stack, String merchantName) {
        // A null or empty name gives plain "Stolen"; a name such as Steve gives "Stolen from
        // Steve".
        Component line = Component.literal("Stolen" + (merchantName == null || merchantName.isEmpty()
                        ? "" : " from " + merchantName))
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF5555)).withItalic(true));
        stack.set(DataComponents.LORE, new ItemLore(List.of(line)));
    }
}
