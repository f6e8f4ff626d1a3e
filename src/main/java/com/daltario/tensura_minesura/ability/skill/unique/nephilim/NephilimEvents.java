package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event handler for the Halfbreed (Nephilim) skill.
 *
 * Responsibilities:
 *   - Absorb Soul Essence from killed mobs
 *   - Tick KoF charge while active
 *   - Tick Soul Flame upkeep every 20 ticks
 *   - Tick refining and repeat crafting
 */
public class NephilimEvents {

    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nephilim");

    // ── Mob death: absorb SE ──────────────────────────────────────────────────

    /**
     * When a player with the Nephilim skill kills a mob, absorb Soul Essence scaled from the mob's EP.
     *
     * @param event The LivingDeathEvent.
     */
    @SubscribeEvent
    public void onMobDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // Verify the player has the Nephilim skill
        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID);
        // Only players holding the Nephilim skill absorb anything.
        if (opt.isEmpty()) return;

        LivingEntity mob = event.getEntity();
        // Don't absorb SE from players
        if (mob instanceof ServerPlayer) return;

        // Soul Essence ← mob's max EP, or max HP counted as 50 EP each
        double mobEP = EnergyHelper.getMaxEP(mob);
        double seGain;
        if (mobEP > 0) {
            // Example: a mob with 5,000 max EP gives 5.0 SE. A mob with no EP and 20 max HP gives
            // 20 × 50 / 1000 = 1.0 SE.
            seGain = mobEP / 1000.0;
        } else {
            // Fallback: max HP at 50 EP per point
            seGain = mob.getMaxHealth() * 50.0 / 1000.0;
        }
        // Floor so every qualifying kill yields at least 0.01 SE.
        seGain = Math.max(0.01, seGain);

        double before = NephilimSkill.getSE(player);
        NephilimSkill.addSE(player, seGain);
        // The gain is measured before and after addSE, so the message shows what was actually
        // added. Gains of 0.001 or less show no message.
        double actual = NephilimSkill.getSE(player) - before;
        if (actual > 0.001) {
            // true sends it to the action bar rather than chat.
            player.displayClientMessage(
                    Component.literal(String.format(
                            "§6[Halfbreed] §eSoul absorbed +§f%.2f SE  §7(%.0f / %.0f)",
                            actual,
                            NephilimSkill.getSE(player),
                            NephilimSkill.getMaxSE(player))),
                    true);
        }
    }

    // ── Tick: KoF, Soul Flame, refining ──────────────────────────────────────

    /**
     * Tick event handler for the Nephilim skill. Called every tick for the player; handles KoF charge,
     * Soul Flame upkeep, refining and repeat crafting.
     *
     * @param event The PlayerTickEvent.Post.
     */
    @SubscribeEvent
    public void onNephilimTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID);
        if (opt.isEmpty()) return;
        ManasSkillInstance instance = opt.get();

        // KoF charge
        if (player.getPersistentData().getBoolean("NephilimKoFActive")) {
            // Charge advances every tick while the persistent-data flag is set.
            NephilimSkill.tickKoFCharge(player, instance);
        }

        // Soul Flame upkeep runs once per 20 player ticks, keyed to tickCount.
        if (player.tickCount % 20 == 0) {
            NephilimSkill.tickSoulFlame(player, instance);
        }

        // Refining / repeat-crafting progress
        if (instance.getSkill() instanceof NephilimSkill nephilimSkill) {
            nephilimSkill.onRefiningTick(instance, player);
            nephilimSkill.onRepeatCraftingTick(instance, player);
        }
    }
}
