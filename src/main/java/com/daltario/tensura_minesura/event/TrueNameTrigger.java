/*
 * Checks once per second whether each server player may begin the true-name trial, sends the
 * answer to the client only when it changes, and announces with a title, chat line and sound when
 * it turns true. LAST_ELIGIBLE holds the last answer sent per player; logout clears it, so the
 * next login sends the answer again and can re-announce. requestStart checks eligibility again
 * before starting a trial, then records and sends "not eligible".
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.TextAnim;
import com.daltario.tensura_minesura.feature.trial.TrueNameTrial;
import com.daltario.tensura_minesura.network.ModNetworking;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class TrueNameTrigger {

    /**
     * Compared against the player's maximum EP, not their current EP.
     */
    private static final double EP_REQUIREMENT = 3_500_000.0;
    /**
     * A missing entry means no answer has been sent to that player since login.
     */
    private static final Map<UUID, Boolean> LAST_ELIGIBLE = new HashMap<>();

    /**
     * Requires no completed or running trial, existence data, true demon lord or true hero status,
     * a non-blank name, and max EP of at least 3,500,000; for example, 3,499,999 fails.
     */
    public static boolean isEligible(ServerPlayer player) {
        if (TrueNameTrial.hasDone(player) || TrueNameTrial.isInTrial(player)) return false;

        IExistence ex = TensuraStorages.getExistenceFrom(player);
        if (ex == null) return false;

        if (!(ex.isTrueDemonLord() || ex.isTrueHero())) return false;
        if (ex.getName() == null || ex.getName().isBlank()) return false;

        return EnergyHelper.getMaxEP(player) >= EP_REQUIREMENT;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Every 20 ticks, which is about once per second.
        if (player.tickCount % 20 != 0) return;

        boolean eligible = isEligible(player);
        Boolean last = LAST_ELIGIBLE.get(player.getUUID());
        // An unchanged answer sends nothing, so packets go out only on a change.
        if (last != null && last == eligible) return;

        LAST_ELIGIBLE.put(player.getUUID(), eligible);
        ModNetworking.sendTrueNameEligible(player, eligible);

        // Announces on the first check that comes out true after login, or on a change from false
        // to true.
        if (eligible && (last == null || !last)) {
            announce(player);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        LAST_ELIGIBLE.remove(player.getUUID());
    }

    public static void requestStart(ServerPlayer player) {
        if (!isEligible(player)) return;
        TrueNameTrial.start(player);
        // Once the trial has started, isEligible returns false; storing false now keeps the next
        // tick from seeing a change and sending a duplicate packet.
        LAST_ELIGIBLE.put(player.getUUID(), false);
        ModNetworking.sendTrueNameEligible(player, false);
    }

    private static void announce(ServerPlayer player) {
        // Fade in over 10 ticks, stay for 70, fade out over 20.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(
                TextAnim.wrap("shake", "Your True Name Calls", ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                TextAnim.wrap("wave", "Something within you stirs...", ChatFormatting.RED)));
        player.sendSystemMessage(Component.literal(
                "A shadow of yourself waits beyond. Face it, and your true name shall be revealed.")
                .withStyle(ChatFormatting.DARK_RED));
        player.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.9f, 0.5f);
    }
}
