package com.daltario.tensura_minesura.ability.skill.unique.greedysaint;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Greedy Saint's death ward rests {@link GreedySaintSkill#REVIVE_COOLDOWN} ticks after it revives
 * (the skill's own revive is not gated by the skill cooldown), and the emerald bank outlives a respawn.
 */
public class GreedySaintEvents {

    /** Bank of each holder at the start of their death, to see afterwards whether the ward paid for a revive. */
    private final Map<UUID, Integer> bankAtDeath = new HashMap<>();

    private static Optional<ManasSkillInstance> ward(Player player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ModContent.GREEDY_SAINT.get().getRegistryName())
                .filter(ManasSkillInstance::isToggled);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) return;
        Optional<ManasSkillInstance> ward = ward(player);
        if (ward.isEmpty()) return;
        long now = player.level().getGameTime();
        long readyAt = GreedyBank.getReviveReadyAt(player);
        if (now < readyAt) {
            // Still resting: the ward is off for this death.
            ward.get().setToggled(false);
            ward.get().markDirty();
            player.displayClientMessage(Component.literal("§6[Greedy Saint] §7The ward is still resting ("
                    + (readyAt - now) / 20 + "s)."), false);
            return;
        }
        bankAtDeath.put(player.getUUID(), GreedyBank.getBank(player));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onDeathSettled(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Integer before = bankAtDeath.remove(player.getUUID());
        if (before != null && GreedyBank.getBank(player) <= before - GreedySaintSkill.REVIVE_COST) {
            GreedyBank.setReviveReadyAt(player, player.level().getGameTime() + GreedySaintSkill.REVIVE_COOLDOWN);
        }
    }

    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player player = event.getEntity();
        GreedyBank.setBank(player, GreedyBank.getBank(original));
        GreedyBank.setReviveReadyAt(player, GreedyBank.getReviveReadyAt(original));
    }
}
