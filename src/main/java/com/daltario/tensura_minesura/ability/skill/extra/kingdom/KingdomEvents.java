/*
 * Applies the effects of three passive kingdom skills through game event handlers, each first
 * checking with ModUtil.hasSkill that the relevant entity owns the skill id. Bulwark and Conquest
 * both scale the same incoming-damage event, one for the victim and one for the attacker, so both
 * multipliers apply when the two meet. The two Abundance handlers add extra item entities to the
 * drops of mined ore blocks or of player-killed entities, gated on Fortune on the tool or Looting
 * on the main-hand item.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import com.daltario.tensura_minesura.core.ModUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class KingdomEvents {

    /**
     * These are the same skill ids that KingdomChatListener uses when revoking the skills.
     */
    private static final ResourceLocation BULWARK     = id("kingdom_bulwark");
    private static final ResourceLocation CONQUEST    = id("kingdom_conquest");
    private static final ResourceLocation ABUNDANCE   = id("kingdom_abundance");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    // -------------------------------------------------------------------------
    // Bulwark: flat 15% reduction applied to every damage instance before armor.
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public void onKingdomBulwarkDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // Example: 20 damage becomes 17; if the attacker also has Conquest it becomes 20 × 0.85 ×
        // 1.15 = 19.55, whichever handler runs first.
        if (ModUtil.hasSkill(event.getEntity(), BULWARK))
            event.setAmount(event.getAmount() * 0.85F);
    }

    // -------------------------------------------------------------------------
    // Conquest: +15% multiplicative on all outgoing damage.
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public void onKingdomConquestDamage(LivingIncomingDamageEvent event) {
        // Uses the causing entity of the source, so damage with no living cause is skipped.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (ModUtil.hasSkill(attacker, CONQUEST))
            event.setAmount(event.getAmount() * 1.15F);
    }

    // -------------------------------------------------------------------------
    // Abundance: with a Fortune tool, each stackable ore drop gains 0..fortune
    // extra copies.
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public void onKingdomAbundanceBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player player)) return;
        if (!ModUtil.hasSkill(player, ABUNDANCE)) return;

        // Only blocks in the common ores tag qualify; all other blocks keep their normal drops.
        if (!event.getState().is(Tags.Blocks.ORES)) return;

        ItemStack tool = event.getTool();
        if (tool.isEmpty()) return;

        int fortuneLevel = ModUtil.getEnchantLevel(tool, "fortune");
        if (fortuneLevel == 0) return;

        List<ItemEntity> toAdd = new ArrayList<>();
        RandomSource rng = player.getRandom();

        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) continue;

            // Skip unstackable items (armor, elytra, nether star, totem, trident, etc.)
            if (stack.getMaxStackSize() == 1) continue;

            // nextInt(fortune + 1) is uniform over 0..fortune, so with Fortune III each drop gains
            // 0, 1, 2 or 3 extra items, each with a 25% chance.
            int bonus = rng.nextInt(fortuneLevel + 1);
            if (bonus <= 0) continue;

            // The extra count is capped at the item's max stack size so the new stack stays valid,
            // and it spawns at the original drop's position.
            ItemStack extraStack = stack.copyWithCount(Math.min(bonus, stack.getMaxStackSize()));
            toAdd.add(new ItemEntity(event.getLevel(), drop.getX(), drop.getY(), drop.getZ(), extraStack));
        }

        // New entities are gathered first and added after the loop, because adding to the drop
        // list while iterating over it would break the iteration.
        event.getDrops().addAll(toAdd);
    }

    // -------------------------------------------------------------------------
    // Abundance: with a Looting weapon, each stackable drop of a player-killed
    // entity has a 50% chance to drop one extra copy.
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public void onKingdomAbundanceMobDrops(LivingDropsEvent event) {
        // Only deaths whose causing entity is a player count, so environmental deaths get no
        // bonus.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (!ModUtil.hasSkill(player, ABUNDANCE)) return;

        // Require Looting enchant on the held weapon as prerequisite
        ItemStack weapon = player.getMainHandItem();
        int lootingLevel = ModUtil.getEnchantLevel(weapon, "looting");
        // The Looting level only gates the bonus; every level from 1 up gives the same 50% chance
        // from nextBoolean.
        if (lootingLevel == 0) return;

        List<ItemEntity> toAdd = new ArrayList<>();
        RandomSource rng = player.getRandom();

        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) continue;
            // Skip unstackable items (armor, elytra, nether star, totem, trident, etc.)
            if (stack.getMaxStackSize() == 1) continue;
            if (!rng.nextBoolean()) continue;

            // Always exactly one extra item, even when the original stack holds several, placed at
            // the killed entity's position.
            ItemStack copy = stack.copyWithCount(1);
            toAdd.add(new ItemEntity(event.getEntity().level(),
                    event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(),
                    copy));
        }

        event.getDrops().addAll(toAdd);
    }
}
