/*
 * A Curios-wearable item that holds a relic's type, rarity and lore, and hands its equip, unequip
 * and per-tick behaviour to lambdas given at construction. The rarity sets the vanilla item rarity
 * and styles the tooltip header, which is followed by the lore lines. Each Curios hook runs its
 * lambda only when the wearer is a LivingEntity and that lambda is non-null. A relic can therefore
 * pass null for any of the three behaviours it does not need.
 */
package com.daltario.tensura_minesura.feature.relic;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class RelicItem extends Item implements ICurioItem {

    public final RelicType type;
    public final RelicRarity rarity;

    private final List<Component> loreLines;
    private final BiConsumer<LivingEntity, ItemStack> onEquipEffect;
    private final BiConsumer<LivingEntity, ItemStack> onUnequipEffect;
    /**
     * Runs on every Curios tick while the relic is worn, not once, so it should stay cheap.
     */
    private final BiConsumer<LivingEntity, ItemStack> tickEffect;

    public RelicItem(
            Properties props,
            RelicType type,
            RelicRarity rarity,
            List<Component> loreLines,
            BiConsumer<LivingEntity, ItemStack> onEquipEffect,
            BiConsumer<LivingEntity, ItemStack> onUnequipEffect,
            BiConsumer<LivingEntity, ItemStack> tickEffect
    ) {
        // The rarity is applied to the properties before super, so the item name colour follows
        // the RelicRarity mapping, e.g. LEGENDARY gives Rarity.EPIC.
        super(props.rarity(rarity.vanillaRarity()));
        this.type = type;
        this.rarity = rarity;
        this.loreLines = loreLines;
        this.onEquipEffect = onEquipEffect;
        this.onUnequipEffect = onUnequipEffect;
        this.tickEffect = tickEffect;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // For a legendary utility relic this header reads "Legendary Relic — Utility", in light
        // purple italics.
        tooltip.add(Component.literal(rarity.displayName() + " Relic — " + relicTypeLabel())
                .withStyle(rarity.color(), ChatFormatting.ITALIC));
        tooltip.addAll(loreLines);
    }

    private String relicTypeLabel() {
        // A switch expression over an enum must cover every constant, so adding a RelicType
        // without a case here fails to compile.
        return switch (type) {
            case UTILITY -> "Utility";
        };
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        if (slotContext.entity() instanceof LivingEntity entity && onEquipEffect != null) {
            onEquipEffect.accept(entity, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof LivingEntity entity && onUnequipEffect != null) {
            onUnequipEffect.accept(entity, stack);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof LivingEntity entity && tickEffect != null) {
            tickEffect.accept(entity, stack);
        }
    }
}
