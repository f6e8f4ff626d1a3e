/*
 * Applies the bonuses of four Tensura armor sets through NeoForge event handlers, and each handler
 * returns early on the client. A set is detected from the registry ids of the items in the four
 * armor slots: pieceCountWithEngraving counts pieces of the set in any slot, while isFullSet
 * requires each slot to hold the piece at the same index of the set's array. Three handlers
 * rescale or react to LivingIncomingDamageEvent, one blocks poison effects, one refunds arrows and
 * one runs per tick. The armorsaurus stack count and its expiry tick live in the player's
 * persistent data, written by onDefend and cleared by onPlayerTick.
 */
package com.daltario.tensura_minesura.enchantment.armorset;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ArmorSetEngravingsEvents {
    /**
     * The same key with "Expire" appended holds the tick after which the stacks are cleared.
     */
    private static final String PD_ARMORSAURUS_STACKS = "ArmorsaurusDamageReductionStacks";

    private static final class AntSet {
        /**
         * Order must stay helmet, chestplate, leggings, boots in every set, because isFullSet
         * compares index i against HEAD, CHEST, LEGS, FEET in that order.
         */
        static final String[] PIECES = {
                "ant_carapace_helmet", "ant_carapace_chestplate",
                "ant_carapace_leggings", "ant_carapace_boots"
        };
    }

    private static final class SerpentSet {
        static final String[] PIECES = {
                "serpent_scalemail_helmet", "serpent_scalemail_chestplate",
                "serpent_scalemail_leggings", "serpent_scalemail_boots"
        };
    }

    private static final class SpiderSet {
        static final String[] PIECES = {
                "knight_spider_carapace_helmet", "knight_spider_carapace_chestplate",
                "knight_spider_carapace_leggings", "knight_spider_carapace_boots"
        };
    }

    private static final class ArmorsaurusSet {
        static final String[] PIECES = {
                "armorsaurus_scalemail_helmet", "armorsaurus_scalemail_chestplate",
                "armorsaurus_scalemail_leggings", "armorsaurus_scalemail_boots"
        };
    }

    /**
     * Highest priority makes this boost apply to the amount before normal-priority handlers such
     * as onDefend rescale it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onOutgoingProjectileDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide()) return;

        DamageSource src = event.getSource();
        // A projectile hit is inferred from the direct entity differing from the credited player,
        // so arrows, bolts and any other entity the player is credited for all qualify.
        boolean isProjectile = src.getDirectEntity() != null && src.getDirectEntity() != attacker;
        if (!isProjectile) return;

        int antPieces = pieceCountWithEngraving(attacker, AntSet.PIECES);
        boolean antFullSet = antPieces > 0 && isFullSet(attacker, AntSet.PIECES);

        int spiderPieces = pieceCountWithEngraving(attacker, SpiderSet.PIECES);
        boolean spiderFullSet = spiderPieces > 0 && isFullSet(attacker, SpiderSet.PIECES);

        float boostPerPiece = ArmorSetEngravingsConfig.PROJECTILE_DAMAGE_BOOST_PER_PIECE.get().floatValue();

        // The ant boost needs a crossbow in the main hand and the spider boost below needs
        // anything else, including an empty hand, so at most one of the two applies per hit.
        if (antPieces > 0 && attacker.getMainHandItem().getItem() instanceof CrossbowItem) {
            event.setAmount(event.getAmount() * (1f + boostPerPiece * antPieces));
        }

        if (spiderPieces > 0 && !(attacker.getMainHandItem().getItem() instanceof CrossbowItem)) {
            event.setAmount(event.getAmount() * (1f + boostPerPiece * spiderPieces));
        }

        // The bypasses are only set on Tensura damage sources; other damage sources keep the
        // boosted amount alone.
        if ((antFullSet || spiderFullSet) && src instanceof TensuraDamageSource tds) {
            tds.tensura$setResistanceBypassLevel(1.0F);
            tds.tensura$setDodgeBypass();
        }
    }

    @SubscribeEvent
    public void onMeleeHit(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getDirectEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide()) return;
        // Requires the direct and causing entity to be the same, so only hits the player deals in
        // person count as melee.
        if (!event.getSource().isDirect()) return;

        int serpentPieces = pieceCountWithEngraving(attacker, SerpentSet.PIECES);
        if (serpentPieces <= 0) return;

        // For example 3 pieces at 0.25 gives 0.75; since nextFloat is in [0,1), a chance of 1
        // always poisons and 0 never does.
        float chance = Math.min(1F,
                ArmorSetEngravingsConfig.SERPENT_POISON_CHANCE_PER_PIECE.get().floatValue() * serpentPieces);
        if (attacker.getRandom().nextFloat() >= chance) return;

        boolean fullSet = isFullSet(attacker, SerpentSet.PIECES);
        int amplifier = fullSet ? ArmorSetEngravingsConfig.SERPENT_POISON_AMPLIFIER_FULL_SET.get() : 0;

        LivingEntity target = event.getEntity();
        // Lasts 100 ticks, 5 seconds.
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON),
                100,
                amplifier));
    }

    @SubscribeEvent
    public void onDefend(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (victim.level().isClientSide()) return;

        int pieceCount = pieceCountWithEngraving(victim, ArmorsaurusSet.PIECES);
        if (pieceCount <= 0) return;

        float staticReduction =
                ArmorSetEngravingsConfig.ARMORSAURUS_STATIC_REDUCTION_PER_PIECE.get().floatValue() * pieceCount;

        float stackedReduction = 0F;
        if (isFullSet(victim, ArmorsaurusSet.PIECES)) {
            CompoundTag pd = victim.getPersistentData();
            int maxStacks = ArmorSetEngravingsConfig.ARMORSAURUS_MAX_STACKS.get();
            // The count is raised before it is used and each hit resets the expiry; with defaults
            // the first full-set hit gives 0.2 + 0.05 = 0.25, so damage × 0.75, and the fourth and
            // later hits give 0.4, so damage × 0.6.
            int stacks = Math.min(maxStacks, pd.getInt(PD_ARMORSAURUS_STACKS) + 1);
            pd.putInt(PD_ARMORSAURUS_STACKS, stacks);
            pd.putInt(PD_ARMORSAURUS_STACKS + "Expire",
                    victim.tickCount + ArmorSetEngravingsConfig.ARMORSAURUS_STACK_DURATION_TICKS.get());

            stackedReduction = ArmorSetEngravingsConfig.ARMORSAURUS_STACKED_REDUCTION_PER_HIT.get().floatValue() * stacks;
        }

        float totalReduction = Math.min(
                ArmorSetEngravingsConfig.ARMORSAURUS_TOTAL_REDUCTION_CAP.get().floatValue(),
                staticReduction + stackedReduction);

        // The config caps the reduction at no more than 1, so the multiplier never goes below
        // zero.
        event.setAmount(event.getAmount() * (1f - totalReduction));
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Limits the work below to once a second.
        if (player.tickCount % 20 != 0) return;

        if (isFullSet(player, AntSet.PIECES)) {
            // 30 ticks outlasts the 20-tick interval, so the effect stays on without gaps while
            // the full ant set is worn.
            player.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN),
                    30,
                    4));
        }

        CompoundTag pd = player.getPersistentData();
        // Only the count is zeroed; the expiry key stays, so the next hit in onDefend starts again
        // from one stack.
        if (pd.contains(PD_ARMORSAURUS_STACKS + "Expire")) {
            if (player.tickCount > pd.getInt(PD_ARMORSAURUS_STACKS + "Expire")) {
                pd.putInt(PD_ARMORSAURUS_STACKS, 0);
            }
        }
    }

    @SubscribeEvent
    public void onEffectApplied(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (!isFullSet(player, SerpentSet.PIECES)) return;

        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        // An effect with no registry key yields an empty path, which never matches below.
        String path = effect.unwrapKey()
                .map(k -> k.location().getPath())
                .orElse("");

        // Any effect whose id path contains "poison", in any namespace, is refused, which includes
        // the Fatal Poison the serpent set inflicts.
        if (path.contains("poison")) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public void onArrowFired(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Arrows reloaded with their chunk were not just fired
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.getOwner() instanceof Player shooter)) return;

        if (!isFullSet(shooter, SpiderSet.PIECES)) return;

        // While drawing, the use item is the bow; if nothing is in use, the main hand item is
        // checked for Infinity instead.
        ItemStack usedWeapon = shooter.getUseItem();
        if (usedWeapon.isEmpty()) usedWeapon = shooter.getMainHandItem();

        int infinityLevel = TensuraEnchantmentHelper.getEnchantmentLevel(shooter.level(), Enchantments.INFINITY, usedWeapon);
        if (infinityLevel > 0) return;

        if (arrow.pickup != AbstractArrow.Pickup.ALLOWED) return;
        ItemStack origin = arrow.getPickupItemStackOrigin();
        if (origin.isEmpty()) return;
        // Making the arrow creative-only keeps survival players from picking it up as well, so the
        // ammo is returned exactly once.
        arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;

        // One item is returned; if the inventory cannot take it, it is dropped at the player.
        ItemStack refund = origin.copyWithCount(1);
        if (!shooter.getInventory().add(refund)) {
            shooter.drop(refund, false);
        }
    }

    /**
     * Counts pieces of the set in any armor slot, regardless of which slot; e.g. a set helmet and
     * a set boots piece give 2.
     */
    private static int pieceCountWithEngraving(Player player, String[] itemIds) {
        int count = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            if (!piece.isEmpty() && matchesSet(piece, itemIds)) count++;
        }
        return count;
    }

    private static boolean matchesSet(ItemStack piece, String[] itemIds) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(piece.getItem());
        for (String id : itemIds) {
            if (("tensura:" + id).equals(key.toString())) return true;
        }
        return false;
    }

    private static boolean isFullSet(Player player, String[] itemIds) {
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        for (int i = 0; i < 4; i++) {
            ItemStack piece = player.getItemBySlot(slots[i]);
            if (piece.isEmpty()) return false;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(piece.getItem());
            // Returns false on the first slot whose item differs from the expected piece, so a set
            // piece in the wrong slot fails the check.
            if (!("tensura:" + itemIds[i]).equals(key.toString())) return false;
        }
        return true;
    }
}
