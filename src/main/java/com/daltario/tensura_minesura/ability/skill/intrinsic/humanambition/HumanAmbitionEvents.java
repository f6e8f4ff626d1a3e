package com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.vampire.GhoulRace;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Ghoul-line race check for Human Ambition.
 * Every 100 ticks, if the player has the Human Ambition skill but their race is
 * in the Ghoul line, the skill is revoked via command.
 */
public class HumanAmbitionEvents {

    private static final ResourceLocation HUMAN_AMBITION_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "human_ambition");

    @SubscribeEvent
    public void onHumanAmbitionRaceCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Revoking runs a server command, so the client side does nothing.
        if (player.level().isClientSide()) return;

        // Checks once per 100 ticks (5 seconds). tickCount is per entity, so different players are
        // checked on different ticks.
        if (player.tickCount % 100 != 0) return;

        // Only act if the player currently has the Human Ambition skill
        if (!ModUtil.hasSkill(player, HUMAN_AMBITION_ID)) return;

        // Determine if the player is in a Ghoul-line race
        boolean isVampireLine = RaceAPI.getRaceFrom(player).getRace()
                .map(instance -> instance.getRace() instanceof GhoulRace)
                .orElse(false);

        if (!isVampireLine) return;

        // Revoke the skill silently via command
        if (player.getServer() != null) {
            String playerName = player.getGameProfile().getName();
            CommandSourceStack cmd = player.getServer().createCommandSourceStack()
                    .withSuppressedOutput().withPermission(4);
            // The server's own source at permission 4 runs the revoke with no chat output.
            player.getServer().getCommands().performPrefixedCommand(cmd,
                    "tensura edit " + playerName + " ability revoke tensura_minesura:human_ambition");
        }

        // Cleared whenever the check reaches this point, even if no server was available for the
        // revoke.
        player.getPersistentData().remove("HumanAmbitionVampireMsgShown");
    }
}
