/*
 * Applies three passives to living entities whose race is one of four construct races. Every heal
 * event on them is cancelled, and incoming damage is halved. A player right-clicking a listed ore
 * item restores a set fraction of max health and uses up one of the item. Each handler first asks
 * isConstruct, which reads the race through the race API. The handlers are instance methods, so an
 * instance of the class has to be registered on the event bus for them to run.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.construct;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Construct passives:
 * <ul>
 *   <li>Unnatural physiology — immune to all healing effects.</li>
 *   <li>On-the-fly Body Repair — consuming ores restores a fraction of max HP.</li>
 *   <li>Resilient frame — 50 % reduced incoming damage.</li>
 * </ul>
 */
public class ConstructEvents {

    // ------------------------------------------------------------------ races

    private static final Set<ResourceLocation> CONSTRUCT_RACES = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "living_construct"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "advanced_construct"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "perfect_construct"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divine_construct"));

    // ------------------------------------------------------------------ ore → heal %

    private static final Map<ResourceLocation, Float> ORE_HEAL = Map.ofEntries(
            Map.entry(rl("minecraft", "coal"),             0.05f),
            Map.entry(rl("minecraft", "raw_copper"),       0.075f),
            Map.entry(rl("minecraft", "copper_ingot"),     0.075f),
            Map.entry(rl("minecraft", "raw_iron"),         0.125f),
            Map.entry(rl("minecraft", "iron_ingot"),       0.125f),
            Map.entry(rl("minecraft", "raw_gold"),         0.15f),
            Map.entry(rl("minecraft", "gold_ingot"),       0.15f),
            Map.entry(rl("minecraft", "emerald"),          0.20f),
            Map.entry(rl("minecraft", "diamond"),          0.30f),
            Map.entry(rl("minecraft", "netherite_scrap"),  0.45f),
            Map.entry(rl("minecraft", "netherite_ingot"),  0.50f),
            Map.entry(rl("tensura",  "magic_ore"),         0.375f));

    private static ResourceLocation rl(String ns, String path) {
        return ResourceLocation.fromNamespaceAndPath(ns, path);
    }

    // ------------------------------------------------------------------ healing block

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        if (!isConstruct(event.getEntity())) return;
        // Cancelling drops the heal entirely; the ore repair below raises health with setHealth
        // instead, which does not go through this event.
        event.setCanceled(true);
    }

    // ------------------------------------------------------------------ ore repair

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // Only the logical server changes health and the stack; the client-side event is left
        // untouched.
        if (player.level().isClientSide()) return;
        if (!isConstruct(player)) return;

        ItemStack stack = event.getItemStack();
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Fraction of max health for the used item; items not in ORE_HEAL give null and keep their
        // normal use. For a 20 HP player, an iron ingot gives 20 * 0.125 = 2.5 HP.
        Float pct = ORE_HEAL.get(key);
        if (pct == null) return;

        // Marked SUCCESS and cancelled so the item's normal right-click use does not also run,
        // even in the full-health case below.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // At full health the click is still consumed, but no item is used and health is unchanged.
        if (player.getHealth() >= player.getMaxHealth()) {
            player.displayClientMessage(
                    Component.literal("§7Your frame is already at full integrity."), true);
            return;
        }

        float heal = player.getMaxHealth() * pct;
        // Clamped to max health; at 18 of 20 HP a diamond gives a heal of 6, but health only rises
        // to 20.
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + heal));

        // Creative-mode players keep the item.
        if (!player.getAbilities().instabuild) stack.shrink(1);

        // A null player argument plays the sound for every nearby player, including this one.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.0f, 0.9f);

        // Particles are sent from the server level so nearby clients see them: 12 crits spread
        // around chest height.
        if (player.level() instanceof ServerLevel sl) {
            double x = player.getX(), y = player.getY() + 1.0, z = player.getZ();
            sl.sendParticles(ParticleTypes.CRIT, x, y, z,
                    12, 0.4, 0.6, 0.4, 0.1);
        }

        // Reports the computed heal, not the clamped gain, rounded to whole HP, so 2.5 shows as 3.
        player.displayClientMessage(
                Component.literal(String.format("§6[Construct] §7Consumed ore — restored §a%.0f §7HP.", heal)),
                true);
    }

    // ------------------------------------------------------------------ damage resist

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!isConstruct(event.getEntity())) return;
        // Halves every incoming hit to a construct, so 10 damage becomes 5.
        event.setAmount(event.getAmount() * 0.5f);
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isConstruct(LivingEntity entity) {
        // Returns false when the entity has no race or its race is not one of the four listed, and
        // treats any exception from the race lookup as not a construct.
        try {
            return RaceAPI.getRaceFrom(entity).getRace()
                    .map(inst -> CONSTRUCT_RACES.contains(inst.getRace().getRegistryName()))
                    .orElse(false);
        } catch (Exception ignored) {
            return false;
        }
    }
}
