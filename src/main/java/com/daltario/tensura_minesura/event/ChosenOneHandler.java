/*
 * Announces a player's death to the whole server with a randomly picked mocking line, but only
 * when that player holds the Chosen One unique skill. onDeath is the single entry point: it
 * filters out non-server players, checks the player's skill storage, and then puts the player's
 * display name into one of the template lines.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class ChosenOneHandler {

    /**
     * One generator is shared by every death, and nextInt(LINES.length) picks an index uniformly:
     * with the 15 templates below, that is 0 to 14.
     */
    private static final Random RNG = new Random();

    /**
     * {p} marks where the player's name goes, and String.replace substitutes every occurrence in a
     * template.
     */
    private static final String[] LINES = {
            "{p} gave it their all. It was not a lot.",
            "{p} has been humbled once again.",
            "{p} returned to the respawn screen, their natural habitat.",
            "{p} discovered the ground is, in fact, quite firm.",
            "{p} achieved nothing, and did so spectacularly.",
            "Somewhere, a chicken just outlived {p}.",
            "{p} pressed every button and still lost.",
            "Gravity remains undefeated. {p} learns this daily.",
            "{p} fought bravely against no one and lost anyway.",
            "{p} has logged another L. The collection is impressive.",
            "{p} was chosen. For this. Specifically this.",
            "The prophecy foretold greatness. {p} was not it.",
            "{p} has once again touched grass, at high speed.",
            "Rest easy, {p}. You earned the nap.",
            "{p} tried a cool move. It was not cool."
    };

    public static void onDeath(LivingDeathEvent event) {
        // Only server-side players go on, so mobs and client-side copies never trigger a
        // broadcast.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        boolean chosen = SkillAPI.getSkillsFrom(player)
                .getSkill(UniqueSkills.CHOSEN_ONE.get().getRegistryName())
                .isPresent();
        // Players without the skill die silently, so the chance lookup is only reached for skill
        // holders.
        if (!chosen) return;

        String line = LINES[RNG.nextInt(LINES.length)].replace("{p}", player.getName().getString());
        // The false argument is the overlay flag, so the line appears in chat for everyone on the
        // player list rather than on the action bar.
        player.server.getPlayerList().broadcastSystemMessage(
                Component.literal(line).withStyle(ChatFormatting.LIGHT_PURPLE), false
        );
    }
}
