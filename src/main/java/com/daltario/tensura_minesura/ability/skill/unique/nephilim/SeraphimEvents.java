/*
 * Listens on the event bus for two things for players holding the seraphim skill: mob kills, which
 * grant soul essence at four times the rate used by the halfbreed handler, and post-tick events,
 * which hand control to the skill's own tick. Kills by non-players, kills of players and players
 * without the skill are ignored.
 */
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
 * Event handler for the Abomination (Seraphim) skill.
 *
 * Responsibilities:
 *   - Absorb Soul Essence from killed mobs (4x Halfbreed rate)
 *   - Tick the Seraphim skill
 */
public class SeraphimEvents {

    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim");

    // ── Mob death: absorb SE at 4× rate ──────────────────────────────────────

    /**
     * When a mob is killed, absorb Soul Essence scaled from its EP at four times the Halfbreed rate.
     *
     * @param event The LivingDeathEvent.
     */
    @SubscribeEvent
    public void onMobDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID);
        if (opt.isEmpty()) return;

        LivingEntity mob = event.getEntity();
        if (mob instanceof ServerPlayer) return;

        // 4× Halfbreed SE gain rate
        double mobEP = EnergyHelper.getMaxEP(mob);
        // Max EP 5000 gives 5 * 4 = 20; with no EP, a mob of 20 max health counts as 1000 EP and
        // gives 4.
        double seGain = mobEP > 0
                ? (mobEP / 1000.0) * 4.0
                : mob.getMaxHealth() * 50.0 / 1000.0 * 4.0;
        // The 0.01 floor means every qualifying kill requests some gain, even a mob with no EP and
        // zero health.
        seGain = Math.max(0.01, seGain);

        double before = NephilimSkill.getSE(player);
        NephilimSkill.addSE(player, seGain);
        // The message reports the measured change in the pool rather than seGain, and shows on the
        // action bar only when that change exceeds 0.001.
        double actual = NephilimSkill.getSE(player) - before;
        if (actual > 0.001) {
            player.displayClientMessage(
                    Component.literal(String.format(
                            "§6[Abomination] §eSoul absorbed +§f%.2f SE  §7(%.0f / %.0f)",
                            actual,
                            NephilimSkill.getSE(player),
                            NephilimSkill.getMaxSE(player))),
                    true);
        }
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onSeraphimTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID);
        if (opt.isEmpty()) return;
        ManasSkillInstance instance = opt.get();
        // Only a SeraphimSkill instance is ticked; any other skill registered under this id is
        // skipped.
        if (!(instance.getSkill() instanceof SeraphimSkill seraphimSkill)) return;
        seraphimSkill.tick(instance, player);
    }
}
