/*
 * Applies the nobility rules on top of KingdomSavedData. Each player action fetches the shared
 * data and runs its checks in a fixed order. It stops at the first failure with a red message and
 * a refusal sound; otherwise it changes a Kingdom, marks the data dirty, confirms in gold and
 * usually broadcasts an announcement. Permission rests on Title.outranks, which is strict, so
 * nobody grants or revokes a rank equal to their own, and only the King outranks every other rank.
 * Admin actions take a command source, skip the rank checks and answer through sendSuccess or
 * sendFailure.
 */
package com.daltario.tensura_minesura.feature.nobility;

import com.daltario.tensura_minesura.Config;
import com.daltario.tensura_minesura.network.NobilitySyncPayload;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lógica de nobreza. Todo o estado vive no {@link KingdomSavedData}; este manager só aplica as
 * REGRAS (permissão, limite por tier, mensagens, sincronização) e as ações de admin.
 *
 * Permissão: quem age precisa ser MAIS ALTO na cadeia que o título concedido/removido.
 */
public final class NobilityManager {

    private NobilityManager() {
    }

    // ---------------------------------------------------------------- base

    private static KingdomSavedData data(ServerPlayer p) {
        // The cast assumes a server-side player. KingdomSavedData.get redirects to the overworld,
        // so the player's dimension does not matter.
        return KingdomSavedData.get((ServerLevel) p.level());
    }

    /**
     * Success pairs gold text with the level-up chime, while fail below pairs red text with the
     * villager refusal sound.
     */
    private static void ok(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.GOLD));
        p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    private static void fail(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED));
        p.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    /** Anúncio global para o servidor inteiro. */
    private static void announce(MinecraftServer server, String msg, ChatFormatting color) {
        // The false flag sends the text to chat rather than the action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("♦ " + msg).withStyle(color), false);
    }

    // ---------------------------------------------------------------- sincronização

    /** Envia ao jogador a visão do reino dele (nome, título próprio, nomes dos títulos e membros). */
    public static void sendSync(ServerPlayer viewer) {
        KingdomSavedData data = data(viewer);
        Kingdom k = data.kingdomOf(viewer.getUUID());
        // A player in no kingdom still gets a packet, filled with empty strings and empty lists.
        if (k == null) {
            PacketDistributor.sendToPlayer(viewer,
                    new NobilitySyncPayload("", "", List.of(), List.of(), List.of()));
            return;
        }
        Title own = k.titleOf(viewer.getUUID());
        List<String> titleNames = new ArrayList<>();
        // Names are added in enum declaration order, KNIGHT first and KING last, so index i holds
        // the shown name of the title with ordinal i, custom names included.
        for (Title t : Title.values()) titleNames.add(k.displayName(t));
        List<String> memberTitles = new ArrayList<>();
        List<String> memberNames = new ArrayList<>();
        // alfabético DENTRO de cada título (a lista já vem do mais alto para o mais baixo)
        for (Title t : Title.senioritial()) {
            // Names are compared in case-sensitive String order, so "Zed" sorts before "alice".
            // resolveName runs again on every comparison.
            for (UUID uuid : k.membersOf(t).stream()
                    .sorted(Comparator.comparing(u -> resolveName(viewer.server, u)))
                    .toList()) {
                // memberTitles and memberNames are parallel lists: entry i of each describes the
                // same member. Titles go out as enum names, not display names.
                memberTitles.add(t.name());
                memberNames.add(resolveName(viewer.server, uuid));
            }
        }
        PacketDistributor.sendToPlayer(viewer, new NobilitySyncPayload(
                k.getName(), own == null ? "" : own.name(), titleNames, memberTitles, memberNames));
    }

    /** UUID → nome legível: prefere o jogador online; offline usa o cache; senão um trecho curto. */
    private static String resolveName(MinecraftServer server, UUID uuid) {
        // Online players are answered from the player list without touching the profile cache.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();
        // The cache itself may be absent, and a UUID missing from it also falls back to the short
        // form.
        if (server.getProfileCache() != null) {
            return server.getProfileCache().get(uuid)
                    .map(p -> p.getName())
                    .orElse(uuid.toString().substring(0, 8));
        }
        // The fallback is the first eight characters of the UUID string, its first hex group, e.g.
        // 123e4567 for 123e4567-e89b-....
        return uuid.toString().substring(0, 8);
    }

    // ---------------------------------------------------------------- ações do JOGADOR

    /** Funda um reino; o fundador vira KING. */
    public static boolean found(ServerPlayer actor, String name) {
        KingdomSavedData data = data(actor);
        // Membership is checked first, so a player already in a kingdom is refused before the name
        // is looked at.
        if (data.kingdomOf(actor.getUUID()) != null) {
            fail(actor, "You already belong to a kingdom.");
            return false;
        }
        // Length counts UTF-16 chars, so 24 passes and 25 fails. Whitespace-only names are refused
        // as blank.
        if (name == null || name.isBlank() || name.length() > 24) {
            fail(actor, "That kingdom name is not valid (1-24 characters).");
            return false;
        }
        if (data.byName(name) != null) {
            fail(actor, "A kingdom named \"" + name + "\" already exists.");
            return false;
        }
        // addKingdom marks the data dirty itself, so no dirty() call follows.
        data.addKingdom(new Kingdom(name, actor.getUUID()));
        ok(actor, "You have founded the kingdom of " + name + ".");
        announce(actor.server, "The kingdom of " + name + " has been founded. Long live King "
                + actor.getName().getString() + "!", ChatFormatting.GOLD);
        return true;
    }

    /** Concede um título. Exige que o título seja abaixo do próprio e respeita o limite do tier. */
    public static boolean grant(ServerPlayer actor, GameProfile target, Title title) {
        KingdomSavedData data = data(actor);
        Title actorTitle = data.titleOf(actor.getUUID());
        // A null title means the actor is in no kingdom, so kingdom below is non-null once this
        // check passes.
        if (actorTitle == null) {
            fail(actor, "You hold no title, so you cannot grant one.");
            return false;
        }
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        // The actor must be strictly above the title. A DUKE (7) may grant MARQUIS (6) or lower
        // but not DUKE. KING can never be granted here, since no title outranks it.
        if (!actorTitle.outranks(title)) {
            fail(actor, "You can only grant titles below your own (" + kingdom.displayName(actorTitle) + ").");
            return false;
        }
        // The lookup spans all kingdoms, so a player is never granted a second title anywhere. An
        // actor targeting themself also stops here.
        Title existing = data.titleOf(target.getId());
        if (existing != null) {
            // Quem já tem título (neste ou em outro reino) não recebe outro.
            Kingdom theirs = data.kingdomOf(target.getId());
            // Reference comparison works because kingdomOf returns the very Kingdom objects held
            // in the saved list.
            if (theirs == kingdom) {
                fail(actor, target.getName() + " already holds the title of "
                        + kingdom.displayName(existing) + " in your kingdom.");
            } else {
                fail(actor, target.getName() + " already belongs to another kingdom ("
                        + theirs.getName() + ").");
            }
            return false;
        }
        int cap = Config.maxFor(title);
        // Only current holders are counted. With a cap of 2 and two holders the grant fails, and a
        // cap of 0 blocks the rank entirely.
        if (kingdom.count(title) >= cap) {
            fail(actor, "Your kingdom already has the maximum number of "
                    + kingdom.displayName(title) + " (" + cap + ").");
            return false;
        }
        kingdom.add(target.getId(), title);
        // The Kingdom was changed in place, so the save must be marked dirty explicitly.
        data.dirty();
        ok(actor, "You granted the title of " + kingdom.displayName(title) + " to " + target.getName() + ".");
        announce(actor.server, target.getName() + " has been granted the title of "
                + kingdom.displayName(title) + " in the kingdom of " + kingdom.getName() + "!", title.color());
        // Offline targets still receive the title; only the sound needs them online.
        ServerPlayer online = actor.server.getPlayerList().getPlayer(target.getId());
        if (online != null)
            online.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 0.8f, 1.0f);
        return true;
    }

    /** Retira o título de outro membro do reino, desde que esteja abaixo do de quem age. */
    public static boolean revoke(ServerPlayer actor, GameProfile target) {
        KingdomSavedData data = data(actor);
        Title actorTitle = data.titleOf(actor.getUUID());
        if (actorTitle == null) {
            fail(actor, "You hold no title.");
            return false;
        }
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        // Membership is tested only in the actor's own kingdom, so a member of another kingdom
        // fails here.
        if (!kingdom.contains(target.getId())) {
            fail(actor, target.getName() + " is not a member of your kingdom.");
            return false;
        }
        Title targetTitle = kingdom.titleOf(target.getId());
        // Targeting oneself and targeting an equal or higher rank both fall through to the same
        // failure. The King can revoke any other member because KING outranks every other title.
        if (!target.getId().equals(actor.getUUID()) && actorTitle.outranks(targetTitle)) {
            // remove drops the player from every title set, so revoking expels them from the
            // kingdom rather than demoting them.
            kingdom.remove(target.getId());
            data.dirty();
            ok(actor, "You stripped " + target.getName() + " of the title of " + kingdom.displayName(targetTitle) + ".");
            announce(actor.server, target.getName() + " has been stripped of the title of "
                    + kingdom.displayName(targetTitle) + " of " + kingdom.getName() + ".",
                    ChatFormatting.GRAY);
            return true;
        }
        fail(actor, "You can only revoke titles below your own.");
        return false;
    }

    /** Renomeia o reino (só o Rei). */
    public static boolean rename(ServerPlayer actor, String name) {
        KingdomSavedData data = data(actor);
        // The != KING test also covers a null title, so non-members get the same refusal.
        if (data.titleOf(actor.getUUID()) != Title.KING) {
            fail(actor, "Only the King may name the kingdom.");
            return false;
        }
        if (name == null || name.isBlank() || name.length() > 24) {
            fail(actor, "That kingdom name is not valid (1-24 characters).");
            return false;
        }
        Kingdom other = data.byName(name);
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        // A match on the actor's own kingdom is allowed, so a King can change only the casing,
        // e.g. "avalon" to "Avalon".
        if (other != null && other != kingdom) {
            fail(actor, "A kingdom named \"" + name + "\" already exists.");
            return false;
        }
        // The old name is captured before setName so the announcement can show both names.
        String old = kingdom.getName();
        kingdom.setName(name);
        data.dirty();
        ok(actor, "Your kingdom is now known as " + name + ".");
        announce(actor.server, "The kingdom of " + old + " is now known as " + name + ".", ChatFormatting.GOLD);
        return true;
    }

    /** Renomeia um título do reino (só o Rei). Usar o nome padrão restaura o padrão. */
    public static boolean renameTitle(ServerPlayer actor, String titleInput, String newName) {
        KingdomSavedData data = data(actor);
        if (data.titleOf(actor.getUUID()) != Title.KING) {
            fail(actor, "Only the King may rename a rank.");
            return false;
        }
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        // Accepts the enum name, the default display name or this kingdom's current custom name,
        // all ignoring case.
        Title title = kingdom.resolveTitle(titleInput);
        if (title == null) {
            fail(actor, "No such rank: \"" + titleInput + "\".");
            return false;
        }
        // The rank is resolved before the new name is validated, so an unknown rank is reported
        // first.
        if (newName == null || newName.isBlank() || newName.length() > 24) {
            fail(actor, "That name is not valid (1-24 characters).");
            return false;
        }
        // rejeita códigos de formatação (§)
        if (newName.indexOf('§') >= 0) {
            fail(actor, "That name contains an invalid character.");
            return false;
        }
        String old = kingdom.displayName(title);
        // setTitleName drops the override when the new name equals the default ignoring case; e.g.
        // "huskarl" for KNIGHT restores "Huskarl".
        kingdom.setTitleName(title, newName);
        data.dirty();
        String now = kingdom.displayName(title);
        // The name is read back after the change to pick the message. A restored default shows the
        // default casing, not what was typed.
        if (now.equalsIgnoreCase(title.display()))
            ok(actor, "The rank of " + old + " is now called " + now + " again (default).");
        else
            ok(actor, "The rank of " + old + " (" + title.display() + ") is now called " + now + " in your kingdom.");
        return true;
    }

    /** Sai do reino. O Rei não pode sair; precisa dissolver o reino. */
    public static boolean leave(ServerPlayer actor) {
        KingdomSavedData data = data(actor);
        Title actorTitle = data.titleOf(actor.getUUID());
        if (actorTitle == null) {
            fail(actor, "You do not belong to any kingdom.");
            return false;
        }
        // The King is refused here so leaving never strips a kingdom of its king; disband is the
        // King's way out.
        if (actorTitle == Title.KING) {
            fail(actor, "The King cannot simply leave. Disband the kingdom instead.");
            return false;
        }
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        kingdom.remove(actor.getUUID());
        data.dirty();
        ok(actor, "You have left the kingdom of " + kingdom.getName() + ".");
        // The king is told only if online, and the message is not stored for later.
        ServerPlayer king = kingdom.getKing() == null ? null
                : actor.server.getPlayerList().getPlayer(kingdom.getKing());
        if (king != null)
            king.sendSystemMessage(Component.literal(actor.getName().getString() + " ("
                    + kingdom.displayName(actorTitle) + ") has left your kingdom.").withStyle(ChatFormatting.RED));
        return true;
    }

    /** Dissolve o próprio reino (só o Rei). */
    public static boolean disband(ServerPlayer actor) {
        KingdomSavedData data = data(actor);
        if (data.titleOf(actor.getUUID()) != Title.KING) {
            fail(actor, "Only the King may disband the kingdom.");
            return false;
        }
        Kingdom kingdom = data.kingdomOf(actor.getUUID());
        // removeKingdom marks the data dirty. The Kingdom is read afterwards only for its name in
        // the messages.
        data.removeKingdom(kingdom);
        ok(actor, "You have disbanded the kingdom of " + kingdom.getName() + ".");
        announce(actor.server, "The kingdom of " + kingdom.getName() + " has been disbanded.", ChatFormatting.RED);
        return true;
    }

    // ---------------------------------------------------------------- ações de ADMIN

    public static boolean adminRemove(CommandSourceStack src, GameProfile target) {
        // The data is reached through the server's overworld directly, since the command source
        // need not be a player.
        KingdomSavedData data = KingdomSavedData.get(src.getServer().overworld());
        Kingdom kingdom = data.kingdomOf(target.getId());
        if (kingdom == null) {
            src.sendFailure(Component.literal(target.getName() + " holds no title."));
            return false;
        }
        Title title = kingdom.titleOf(target.getId());
        // The King cannot be removed this way; adminCrown or adminDisband handle that case
        // instead.
        if (title == Title.KING) {
            src.sendFailure(Component.literal("That is the King. Crown someone else first (admin crown) or disband the kingdom."));
            return false;
        }
        kingdom.remove(target.getId());
        data.dirty();
        // The true flag allows the feedback to reach other operators as well.
        src.sendSuccess(() -> Component.literal("Removed " + target.getName() + " (" + kingdom.displayName(title)
                + ") from " + kingdom.getName() + "."), true);
        announce(src.getServer(), target.getName() + " has been stripped of the title of "
                + kingdom.displayName(title) + " of " + kingdom.getName() + ".", ChatFormatting.GRAY);
        return true;
    }

    public static boolean adminDisband(CommandSourceStack src, String kingdomName) {
        KingdomSavedData data = KingdomSavedData.get(src.getServer().overworld());
        // Lookup is by name only, ignoring case, with no membership needed, so any kingdom can be
        // disbanded.
        Kingdom kingdom = data.byName(kingdomName);
        if (kingdom == null) {
            src.sendFailure(Component.literal("No kingdom named \"" + kingdomName + "\"."));
            return false;
        }
        data.removeKingdom(kingdom);
        src.sendSuccess(() -> Component.literal("Disbanded the kingdom of " + kingdom.getName() + "."), true);
        announce(src.getServer(), "The kingdom of " + kingdom.getName() + " has been disbanded.", ChatFormatting.RED);
        return true;
    }

    /**
     * Passa a COROA a um membro existente (admin-only). O rei atual assume o título que o novo rei
     * tinha, o novo recebe KING, e os demais não mudam.
     */
    public static boolean adminCrown(CommandSourceStack src, GameProfile target) {
        KingdomSavedData data = KingdomSavedData.get(src.getServer().overworld());
        Kingdom kingdom = data.kingdomOf(target.getId());
        if (kingdom == null) {
            src.sendFailure(Component.literal(target.getName() + " does not belong to any kingdom."));
            return false;
        }
        // The target's current rank is non-null since the target is a member, and it is the rank
        // the old king will inherit.
        Title oldTitle = kingdom.titleOf(target.getId());
        if (oldTitle == Title.KING) {
            src.sendFailure(Component.literal(target.getName() + " is already the King."));
            return false;
        }
        UUID oldKing = kingdom.getKing();
        // o rei antigo assume o título que o novo rei tinha
        kingdom.remove(target.getId());
        // Example: King A and Duke B. Crowning B removes B, moves A from KING to DUKE, then puts B
        // in KING, so every title count stays the same and no cap is checked.
        if (oldKing != null) {
            kingdom.remove(oldKing);
            kingdom.add(oldKing, oldTitle);
        }
        // With no current king, the target simply becomes KING and their old rank loses a holder.
        kingdom.add(target.getId(), Title.KING);
        data.dirty();
        src.sendSuccess(() -> Component.literal("Crowned " + target.getName() + " King of "
                + kingdom.getName() + "."), true);
        announce(src.getServer(), target.getName() + " has been crowned King of " + kingdom.getName()
                + "! Long live the King!", ChatFormatting.GOLD);
        // The sound needs the new king online; the crown itself is applied either way.
        ServerPlayer online = src.getServer().getPlayerList().getPlayer(target.getId());
        if (online != null)
            online.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 0.8f, 1.0f);
        return true;
    }
}
