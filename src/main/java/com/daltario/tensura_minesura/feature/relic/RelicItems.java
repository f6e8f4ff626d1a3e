/*
 * Registers the relic items in the "tensura_minesura" namespace through a deferred item register,
 * each one limited to stacks of one. CREATIVE_FEATHER turns infinite flight on for a player when
 * it is equipped and off when it is removed, and has no tick effect. UTILITY_RELIC is the shared
 * base item that tiered utility relics are built on.
 */
package com.daltario.tensura_minesura.feature.relic;

import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Relic item registry. Only infrastructure and truly unique items live here.
 */
public final class RelicItems {
    private RelicItems() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("tensura_minesura");

    /**
     * Lore lines are gray literal text, which sets them apart from the coloured rarity header
     * RelicItem puts above them.
     */
    private static Component lore(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }

    // ── Unique items (fixed behavior, no tiers) ───────────────────────────────

    public static final DeferredHolder<Item, RelicItem> CREATIVE_FEATHER =
            ITEMS.registerItem("creative_feather", props -> new RelicItem(
                    props.stacksTo(1),
                    RelicType.UTILITY, RelicRarity.LEGENDARY,
                    List.of(
                            lore("Infinite flight — the exhaustion bar never fills."),
                            lore("§8(Creative/admin only — not obtainable in survival)")
                    ),
                    (entity, stack) -> {
                        // Only players have their flight state changed, so other living wearers
                        // get no effect.
                        if (entity instanceof Player p) {
                            FlightExhaustionEvents.setInfiniteFlight(p, true);
                        }
                    },
                    (entity, stack) -> {
                        if (entity instanceof Player p) {
                            // The unequip lambda mirrors the equip one, so that removing the
                            // feather clears the flag that equipping set.
                            FlightExhaustionEvents.setInfiniteFlight(p, false);
                        }
                    },
                    null
            ));

    // ── Infrastructure ────────────────────────────────────────────────────────

    private static ResourceLocation id(String path) {
        // Builds a resource location in the same namespace the register uses.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    /** Base item for tiered UTILITY relics. */
    public static final DeferredHolder<Item, UtilityRelicItem> UTILITY_RELIC =
            ITEMS.registerItem("utility_relic",
                    props -> new UtilityRelicItem(props.stacksTo(1)));

}
