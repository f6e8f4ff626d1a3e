/*
 * Registers the operator commands "faction admin promote <name>" and "faction admin demote
 * <name>". The handler looks up the named faction, asks FactionRegistry to change its type, and
 * reports the result. Success is broadcast, and any members the registry removed who are online
 * get a chat message. The handler is an instance method marked @SubscribeEvent, so this object
 * must be registered on the event bus to take effect.
 */
package com.daltario.tensura_minesura.feature.faction;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Admin-only faction overrides: promote a faction to a Kingdom or demote it back. */
public class FactionAdminCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check on "admin" covers both subcommands. greedyString takes the rest of
        // the input, so faction names with spaces work.
        event.getDispatcher().register(
                Commands.literal("faction")
                        .then(Commands.literal("admin").requires(s -> s.hasPermission(2))
                                .then(Commands.literal("promote")
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(ctx -> setType(ctx, true))))
                                .then(Commands.literal("demote")
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(ctx -> setType(ctx, false))))));
    }

    private int setType(CommandContext<CommandSourceStack> ctx, boolean promote) {
        String name = StringArgumentType.getString(ctx, "name").trim();
        FactionRegistry reg = FactionRegistry.get(ctx.getSource().getServer());
        // The lookup uses the trimmed name in lowercase, the same form Faction.key() returns.
        Faction f = reg.factions.get(name.toLowerCase());
        if (f == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo faction named §f" + name));
            return 0;
        }
        // A null result means the registry refused the change. An empty list means it succeeded
        // and removed nobody.
        List<UUID> removed = promote ? reg.promoteToKingdom(f) : reg.demoteToOrganization(f);
        if (removed == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "§c" + f.name + " must be at level 10"
                            + " before it can be promoted to a Kingdom (currently level " + f.level + ")."));
            return 0;
        }
        String verb = promote ? "promoted to a §6Kingdom" : "demoted back to an §7Organization";
        // Passing true also broadcasts the message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("§a" + f.name + " §7was " + verb + "§7."), true);
        if (!removed.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§7" + removed.size() + " member(s) were removed for exceeding the faction-type cap."), true);
            for (UUID id : removed) {
                // getPlayer returns null for offline players, so removed members who are offline
                // get no message.
                ServerPlayer p = ctx.getSource().getServer().getPlayerList().getPlayer(id);
                if (p != null) {
                    p.displayClientMessage(Component.literal("§6[Faction] §fYou were removed from §6" + f.name
                            + "§f — it changed type and you were over the cap."), false);
                }
            }
        }
        // Brigadier reads 1 as success. Each failure path above returns 0.
        return 1;
    }
}
