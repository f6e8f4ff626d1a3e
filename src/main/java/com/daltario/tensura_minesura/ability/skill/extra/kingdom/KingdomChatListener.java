/*
 * Watches server chat for fixed ceremonial phrases that grant or revoke one of five kingdom skills
 * on an online player, who is named by the last word of the message. onChat passes the raw text to
 * tryHandle once per kingdom and stops as soon as a call cancels the event, which is how a match
 * is signalled. tryHandle compares the start of the message with that kingdom's grant and revoke
 * phrases, pulls out the name with extractNickname and looks the player up. A grant goes through
 * ModUtil.grantExtraSkill, and a revoke runs a tensura edit command at operator level. Both notify
 * the target and the sender, and broadcast to the server.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class KingdomChatListener {

    /**
     * Each phrase must open the message exactly, because matching uses startsWith; any text typed
     * after it is parsed for the player name.
     */
    private static final String CONSERVATION_GRANT  = "In the name of our kingdom's eternal treasury and the wisdom of ten thousand council sessions, I hereby bestow upon you the sacred Seal of Conservation";
    private static final String CONSERVATION_REVOKE = "The eternal treasury withdraws its blessing; by the authority of the council, I hereby strip you of the sacred Seal of Conservation";
    private static final String BULWARK_GRANT       = "By the strength of our unyielding walls and the sacrifice of every soldier who died protecting our gates, I grant you the Mark of the Iron Bulwark";
    private static final String BULWARK_REVOKE      = "Our walls no longer stand for you; by the authority vested in me, I hereby revoke the Mark of the Iron Bulwark";
    private static final String ABUNDANCE_GRANT     = "Our fields overflow, our granaries burst, and our people want for nothing; I grant you the Blessing of the Kingdom of Abundance";
    private static final String ABUNDANCE_REVOKE    = "The fields have gone fallow for you; I hereby withdraw the Blessing of the Kingdom of Abundance";
    private static final String CONQUEST_GRANT      = "Through blood and iron our banners have risen over every horizon; I grant you the Sigil of the Kingdom of Conquest";
    private static final String CONQUEST_REVOKE     = "Our banners no longer fly for you; I hereby revoke the Sigil of the Kingdom of Conquest";
    private static final String AGILITY_GRANT       = "Swift as the mountain winds and nimble as the scouts who map our borders, I bestow upon you the Gift of the Kingdom of Agility";
    private static final String AGILITY_REVOKE      = "The winds of our kingdom no longer carry your steps; I hereby revoke the Gift of the Kingdom of Agility";

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        String message = event.getRawText();
        MinecraftServer server = sender.getServer();
        // Without a server there is no player list or command dispatcher to work with, so the
        // message is left alone.
        if (server == null) return;

        tryHandle(event, sender, message, server, CONSERVATION_GRANT, CONSERVATION_REVOKE, ModContent.KINGDOM_CONSERVATION, "tensura_minesura:kingdom_conservation", "Kingdom of Conservation", "§9");
        // A cancelled event means the previous kingdom matched and has already handled the
        // message, so the later checks are skipped.
        if (event.isCanceled()) return;
        tryHandle(event, sender, message, server, BULWARK_GRANT,       BULWARK_REVOKE,      ModContent.KINGDOM_BULWARK,       "tensura_minesura:kingdom_bulwark",       "Kingdom of Bulwark",       "§6");
        if (event.isCanceled()) return;
        tryHandle(event, sender, message, server, ABUNDANCE_GRANT,     ABUNDANCE_REVOKE,    ModContent.KINGDOM_ABUNDANCE,     "tensura_minesura:kingdom_abundance",     "Kingdom of Abundance",     "§2");
        if (event.isCanceled()) return;
        tryHandle(event, sender, message, server, CONQUEST_GRANT,      CONQUEST_REVOKE,     ModContent.KINGDOM_CONQUEST,      "tensura_minesura:kingdom_conquest",      "Kingdom of Conquest",      "§c");
        if (event.isCanceled()) return;
        tryHandle(event, sender, message, server, AGILITY_GRANT,       AGILITY_REVOKE,      ModContent.KINGDOM_AGILITY,       "tensura_minesura:kingdom_agility",       "Kingdom of Agility",       "§e");
    }

    /**
     * skillSupplier is used for granting, and skillId, the same skill as a string, is used for the
     * revoke command; kingdomName and color only build the messages. A message that matches
     * neither phrase returns without touching the event, so ordinary chat goes through unchanged.
     */
    private void tryHandle(ServerChatEvent event, ServerPlayer sender, String message, MinecraftServer server, String grantTrigger, String revokeTrigger, Supplier<? extends ManasSkill> skillSupplier, String skillId, String kingdomName, String color) {
        if (message.startsWith(grantTrigger)) {
            String nickname = extractNickname(message, grantTrigger);
            // Cancelling on each error keeps the phrase out of public chat even when the attempt
            // fails.
            if (nickname == null) { sender.sendSystemMessage(Component.literal("§cNo player name found at the end of the phrase.")); event.setCanceled(true); return; }
            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) { sender.sendSystemMessage(Component.literal("§cPlayer §e" + nickname + "§c is not online.")); event.setCanceled(true); return; }

            // Cancelled before granting, so the phrase stays hidden even if the grant then fails
            // and only the failure notice is sent.
            event.setCanceled(true);
            boolean granted = ModUtil.grantExtraSkill(target, skillSupplier.get());
            if (!granted) { sender.sendSystemMessage(Component.literal("§cThe blessing failed to take hold on §e" + nickname + "§c.")); return; }

            target.sendSystemMessage(Component.literal(color + "✦ " + kingdomName + " §fhas granted you its blessing. May you serve the realm with honor."));
            sender.sendSystemMessage(Component.literal("§aKingdom blessing granted to §e" + nickname + "§a."));
            server.getPlayerList().broadcastSystemMessage(Component.literal(color + "[" + kingdomName + "] §f" + nickname + " has received the realm's blessing."), false);

        } else if (message.startsWith(revokeTrigger)) {
            String nickname = extractNickname(message, revokeTrigger);
            if (nickname == null) { sender.sendSystemMessage(Component.literal("§cNo player name found at the end of the phrase.")); event.setCanceled(true); return; }
            ServerPlayer target = server.getPlayerList().getPlayerByName(nickname);
            if (target == null) { sender.sendSystemMessage(Component.literal("§cPlayer §e" + nickname + "§c is not online.")); event.setCanceled(true); return; }

            // Runs as the server at permission level 4 with suppressed output, so the command
            // works whatever the sender's own permissions are and its feedback is not shown.
            CommandSourceStack cmd = server.createCommandSourceStack().withSuppressedOutput().withPermission(4);
            // Example: the conquest revoke phrase followed by Steve runs "tensura edit Steve
            // ability revoke tensura_minesura:kingdom_conquest".
            server.getCommands().performPrefixedCommand(cmd, "tensura edit " + nickname + " ability revoke " + skillId);

            target.sendSystemMessage(Component.literal(color + "✦ " + kingdomName + " §fhas revoked your blessing. You have been cast out of the realm's favor."));
            sender.sendSystemMessage(Component.literal("§aKingdom blessing revoked from §e" + nickname + "§a."));
            event.setCanceled(true);
            server.getPlayerList().broadcastSystemMessage(Component.literal(color + "[" + kingdomName + "] §f" + nickname + " has lost the realm's blessing."), false);
        }
    }

    private String extractNickname(String message, String trigger) {
        // Takes the text after the trigger. Trimming makes surrounding spaces irrelevant, and an
        // empty rest returns null so the caller can report a missing name.
        String remainder = message.substring(trigger.length()).trim();
        if (remainder.isEmpty()) return null;
        String[] parts = remainder.split("\\s+");
        // Only the last whitespace-separated token counts: a phrase followed by ", Steve" splits
        // into "," and "Steve" and yields Steve.
        return parts[parts.length - 1];
    }
}
