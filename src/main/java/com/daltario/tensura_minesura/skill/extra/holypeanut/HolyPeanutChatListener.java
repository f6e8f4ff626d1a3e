/*
 * Listens to server chat from one fixed sender name and turns two fixed trigger phrases into a
 * grant or a revoke of the holy_peanut_blessing skill. When a message starts with a phrase,
 * extractNickname takes the last word after it as the target. The target must be online, and the
 * change then runs as a tensura edit command from a server source with permission level 4 and
 * suppressed output. Afterward the target, the sender and every online player get a message, and
 * the chat event is canceled so the trigger line itself is not shown.
 */
package com.daltario.tensura_minesura.skill.extra.holypeanut;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class HolyPeanutChatListener {

    /**
     * This is compared exactly and case-sensitively with the sender's name string, and chat from
     * anyone else passes through untouched.
     */
    private static final String BLESSED_SENDER = "ExampleBlessedOne";

    /**
     * The prefix test is exact, including case and the spacing inside the phrase, so any text
     * before the phrase means no match.
     */
    private static final String GRANT_TRIGGER =
      "Na mocy nadanej mi przez przez zbawiciela wszystkich ras,otaczam cie jego moc\u0105 aby nikt nie by\u0142 wstanie skrzywdzi\u0107 twej wiary";

    private static final String STRIP_TRIGGER =
      "Zdradzi\u0142e\u015b swego zbawiciela,oraz uczyni\u0142e\u015b krzywd\u0119 innym,na mocy nadanej mi przez Holy Peanut pozbawiam ci\u0119 jego ochrony";

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {

        ServerPlayer sender = event.getPlayer();

        // Ignore everyone except the blessed sender
        if (!sender.getName().getString().equals(BLESSED_SENDER)) return;

        // The raw text is used so the prefix test runs on what the player typed rather than on the
        // formatted chat line.
        String message = event.getRawText();
        MinecraftServer server = sender.getServer();
        if (server == null) return;

        /* ===== GRANT ===== */
        if (message.startsWith(GRANT_TRIGGER)) {

            // For example, the trigger followed by "  please Steve " leaves "please Steve" after
            // trimming, and the last word, Steve, becomes the target.
            String nickname = extractNickname(message, GRANT_TRIGGER);
            if (nickname == null) {
                // Each failure returns before setCanceled, so in these cases the trigger line
                // still appears in chat.
                sender.sendSystemMessage(Component.literal("\u00a7cNo nickname was found at the end of the sentence."));
                return;
            }

            // The lookup is by name and only finds players who are connected.
            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("\u00a7cPlayer \u00a7e" + nickname + "\u00a7c not found or not connected."));
                return;
            }

            // Level 4 lets the edit command run whatever the sender's own permission is, and
            // suppressed output keeps the command's feedback out of chat.
            CommandSourceStack commandSource =
              server.createCommandSourceStack().withSuppressedOutput().withPermission(4);

            String command = "tensura edit " + nickname + " ability grant tensura_minesura:holy_peanut_blessing";
            server.getCommands().performPrefixedCommand(commandSource, command);

            target.sendSystemMessage(Component.literal(
              "\u00a76\u2726 Holy Peanut Blessing \u00a7fhas been bestowed upon you. The Savior's protection accompanies you."));

            sender.sendSystemMessage(Component.literal("\u00a7aSkill granted to \u00a7e" + nickname + "\u00a7a."));

            // Canceling stops the chat line itself; the direct messages above and the broadcast
            // below are system messages sent separately.
            event.setCanceled(true);

            // Passing false sends the text to chat rather than to the action bar.
            server.getPlayerList().broadcastSystemMessage(
              Component.literal("\u00a76[Holy Peanut] \u00a7f" + nickname + " has been anointed by the power of the Savior."),
              false
            );
            return;
        }

        /* ===== REVOKE ===== */
        if (message.startsWith(STRIP_TRIGGER)) {

            // The revoke branch mirrors the grant branch, differing only in the command verb and
            // the messages.
            String nickname = extractNickname(message, STRIP_TRIGGER);
            if (nickname == null) {
                sender.sendSystemMessage(Component.literal("\u00a7cNo nickname was found at the end of the sentence."));
                return;
            }

            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("\u00a7cPlayer \u00a7e" + nickname + "\u00a7c not found or not connected."));
                return;
            }

            CommandSourceStack commandSource =
              server.createCommandSourceStack().withSuppressedOutput().withPermission(4);

            String command = "tensura edit " + nickname + " ability revoke tensura_minesura:holy_peanut_blessing";
            server.getCommands().performPrefixedCommand(commandSource, command);

            target.sendSystemMessage(Component.literal(
              "\u00a7c\u2726 Holy Peanut Blessing \u00a7fhas been revoked. The Savior's protection has withdrawn from you."));

            sender.sendSystemMessage(Component.literal("\u00a7aSkill removed from \u00a7e" + nickname + "\u00a7a."));

            event.setCanceled(true);

            server.getPlayerList().broadcastSystemMessage(
              Component.literal("\u00a76[Holy Peanut] \u00a7f" + nickname + " has lost the Savior's protection."),
              false
            );
        }
    }

    /**
     * Callers invoke this only after startsWith succeeds, so the substring stays in range. It
     * returns null only when nothing but whitespace follows the trigger.
     */
    private String extractNickname(String message, String trigger) {
        String remainder = message.substring(trigger.length()).trim();
        if (remainder.isEmpty()) return null;

        String[] parts = remainder.split("\\s+");
        // The split of a trimmed, non-empty string has at least one part, so this index is always
        // valid; the token is not checked against name rules.
        return parts[parts.length - 1];
    }
}
