package com.daltario.tensura_minesura.ability.skill.extra.holypeanut;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Listens for special chat messages from a designated player to grant or
 * revoke the Holy Peanut Blessing skill via in-game chat commands.
 *
 * <ul>
 *   <li><b>Grant trigger</b> – message must begin with
 *       {@code "Na mocy nadanej mi przez przez zbawiciela wszystkich ras,otaczam cie jego mocą aby nikt nie był wstanie skrzywdzić twej wiary"}
 *       followed by one or more words, the <em>last</em> of which is the target nickname.</li>
 *   <li><b>Revoke trigger</b> – message must begin with
 *       {@code "Zdradziłeś swego zbawiciela,oraz uczyniłeś krzywdę innym,na mocy nadanej mi przez Holy Peanut pozbawiam cię jego ochrony"}
 *       followed by one or more words, the <em>last</em> of which is the target nickname.</li>
 * </ul>
 */
public class HolyPeanutChatListener {

    /**
     * Matched exactly and case-sensitively against the sender's profile name. Any other sender is
     * ignored before the message is parsed.
     */
    private static final String BLESSED_SENDER    = "PeanutHerald";
    private static final String GRANT_TRIGGER     =
            "Na mocy nadanej mi przez przez zbawiciela wszystkich ras,otaczam cie jego mocą aby nikt nie był wstanie skrzywdzić twej wiary";
    private static final String STRIP_TRIGGER     =
            "Zdradziłeś swego zbawiciela,oraz uczyniłeś krzywdę innym,na mocy nadanej mi przez Holy Peanut pozbawiam cię jego ochrony";

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        // The triggers are prefix matches, so anything may follow them. Only the last word is
        // taken as the nickname.
        if (!sender.getName().getString().equals(BLESSED_SENDER)) return;

        String message = event.getRawText();
        MinecraftServer server = sender.getServer();
        if (server == null) return;

        // ── Grant ────────────────────────────────────────────────────────────
        if (message.startsWith(GRANT_TRIGGER)) {
            String nickname = extractNickname(message, GRANT_TRIGGER);
            if (nickname == null) {
                sender.sendSystemMessage(Component.literal("§cNo nickname was found at the end of the sentence."));
                return;
            }
            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("§cPlayer §e" + nickname + "§c not found or not connected."));
                return;
            }

            // The chat message is cancelled only after the nickname and the online target are
            // resolved, so a failed attempt still appears in public chat.
            event.setCanceled(true);

            // If the grant fails, the broadcast and the confirmations are skipped. The message
            // stays cancelled either way.
            boolean granted = ModUtil.grantExtraSkill(target, ModContent.HOLY_PEANUT_BLESSING.get());
            if (!granted) {
                sender.sendSystemMessage(Component.literal("§cThe blessing failed to take hold on §e" + nickname + "§c."));
                return;
            }

            target.sendSystemMessage(Component.literal(
                    "§6✦ Holy Peanut Blessing §fhas been bestowed upon you. The Savior's protection accompanies you."));
            sender.sendSystemMessage(Component.literal("§aSkill granted to §e" + nickname + "§a."));
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§6[Holy Peanut] §f" + nickname + " has been anointed by the power of the Savior."),
                    false);
            // Stops here so a message that matches the grant trigger is never also tested as a
            // revoke.
            return;
        }

        // ── Revoke ───────────────────────────────────────────────────────────
        if (message.startsWith(STRIP_TRIGGER)) {
            String nickname = extractNickname(message, STRIP_TRIGGER);
            if (nickname == null) {
                sender.sendSystemMessage(Component.literal("§cNo nickname was found at the end of the sentence."));
                return;
            }
            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("§cPlayer §e" + nickname + "§c not found or not connected."));
                return;
            }

            // Execute revocation via Tensura's command system
            CommandSourceStack commandSource = server.createCommandSourceStack()
                    .withSuppressedOutput()
                    .withPermission(4);

            // The target is looked up before this command is built, so the name inserted here
            // always belongs to a connected player.
            String command = "tensura edit " + nickname + " ability revoke tensura_minesura:holy_peanut_blessing";
            // Its result is not checked, so the confirmations and the broadcast below are sent
            // whether or not the skill was removed.
            server.getCommands().performPrefixedCommand(commandSource, command);

            target.sendSystemMessage(Component.literal(
                    "§c✦ Holy Peanut Blessing §fhas been revoked. The Savior's protection has withdrawn from you."));
            sender.sendSystemMessage(Component.literal("§aSkill removed from §e" + nickname + "§a."));
            event.setCanceled(true);
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§6[Holy Peanut] §f" + nickname + " has lost the Savior's protection."),
                    false);
        }
    }

    /**
     * Extracts the last whitespace-delimited token from {@code message} after
     * stripping {@code trigger} as a prefix.
     *
     * @return the nickname, or {@code null} if the message contains nothing after the trigger
     */
    private String extractNickname(String message, String trigger) {
        // For example, "<trigger> to Steve" gives "to Steve", and "Steve" is returned. An empty
        // remainder returns null.
        String remainder = message.substring(trigger.length()).trim();
        if (remainder.isEmpty()) return null;
        String[] parts = remainder.split("\\s+");
        return parts[parts.length - 1];
    }
}
