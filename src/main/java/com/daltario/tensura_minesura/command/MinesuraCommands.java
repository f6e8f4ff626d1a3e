/*
 * Registers a Brigadier tree under "minesura nobility" in which each leaf reads its arguments,
 * calls the matching NobilityManager action and turns that action's boolean into a result of 1 or
 * 0 through done. Player actions get the caller from player(ctx), so a non-player source fails
 * before any manager call. The admin branch needs permission level 2 and passes the raw command
 * source instead of a player. Targets for revoke, admin remove and admin crown come from
 * knownProfile, which also finds offline players through the profile cache. Grant instead needs an
 * online target and reads the title text against the actor's kingdom.
 */
package com.daltario.tensura_minesura.command;

import com.daltario.tensura_minesura.feature.nobility.Kingdom;
import com.daltario.tensura_minesura.feature.nobility.KingdomSavedData;
import com.daltario.tensura_minesura.feature.nobility.NobilityManager;
import com.daltario.tensura_minesura.feature.nobility.Title;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /minesura nobility ...}: the nobility actions (also sent by the Nobility screen) and the
 * admin overrides ({@code /minesura nobility admin ...}, op only).
 */
public class MinesuraCommands {

    /**
     * Each greedy-string argument takes the rest of the input, so it always comes last in its
     * chain. The text is trimmed before use, so "found Tempest  " passes "Tempest" to the manager.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("minesura")
                        .then(Commands.literal("nobility")
                                .then(Commands.literal("found")
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(ctx -> done(NobilityManager.found(player(ctx),
                                                        StringArgumentType.getString(ctx, "name").trim())))))
                                .then(Commands.literal("grant")
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                                        .executes(MinesuraCommands::grant))))
                                .then(Commands.literal("revoke")
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // A null profile means knownProfile has already sent
                                                    // the "Unknown player" failure, so the command
                                                    // returns 0 and the manager is never called.
                                                    GameProfile target = knownProfile(ctx);
                                                    return target == null ? 0 : done(NobilityManager.revoke(player(ctx), target));
                                                })))
                                .then(Commands.literal("rename")
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(ctx -> done(NobilityManager.rename(player(ctx),
                                                        StringArgumentType.getString(ctx, "name").trim())))))
                                .then(Commands.literal("renametitle")
                                        .then(Commands.argument("title", StringArgumentType.word())
                                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                                        .executes(ctx -> done(NobilityManager.renameTitle(player(ctx),
                                                                StringArgumentType.getString(ctx, "title"),
                                                                StringArgumentType.getString(ctx, "name").trim()))))))
                                .then(Commands.literal("leave")
                                        .executes(ctx -> done(NobilityManager.leave(player(ctx)))))
                                .then(Commands.literal("disband")
                                        .executes(ctx -> done(NobilityManager.disband(player(ctx)))))
                                .then(Commands.literal("admin").requires(s -> s.hasPermission(2))
                                        .then(Commands.literal("remove")
                                                .then(Commands.argument("player", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            // Admin actions take ctx.getSource() rather than a
                                                            // player, so any source with permission level 2,
                                                            // including the console, can run them.
                                                            GameProfile target = knownProfile(ctx);
                                                            return target == null ? 0
                                                                    : done(NobilityManager.adminRemove(ctx.getSource(), target));
                                                        })))
                                        .then(Commands.literal("disband")
                                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                        .executes(ctx -> done(NobilityManager.adminDisband(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "kingdom").trim())))))
                                        .then(Commands.literal("crown")
                                                .then(Commands.argument("player", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            // Same lookup as admin remove: an unknown name stops
                                                            // here with result 0.
                                                            GameProfile target = knownProfile(ctx);
                                                            return target == null ? 0
                                                                    : done(NobilityManager.adminCrown(ctx.getSource(), target));
                                                        }))))));
    }

    /**
     * Brigadier reads the returned int as the success count, so a failed manager action reports 0
     * instead of throwing.
     */
    private static int done(boolean ok) {
        return ok ? 1 : 0;
    }

    /**
     * getPlayerOrException throws a CommandSyntaxException when the source is not a player.
     * Brigadier reports that as a command error, so the player-only subcommands need no separate
     * check.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().getPlayerOrException();
    }

    /** Grant is for online players; the title is the enum name, the display name or the kingdom's own name for it. */
    private static int grant(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only the actor's kingdom decides how the title text is read; the target's kingdom plays
        // no part.
        ServerPlayer actor = player(ctx);
        String name = StringArgumentType.getString(ctx, "player");
        // Only online players are matched, by exact name. An offline target is refused here,
        // unlike revoke, which falls back to the profile cache.
        ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal(name + " is not online."));
            return 0;
        }
        String input = StringArgumentType.getString(ctx, "title").trim();
        // kingdomOf gives null when the actor belongs to no kingdom; the lookup then falls back to
        // the global Title.byName.
        Kingdom kingdom = KingdomSavedData.get(actor.serverLevel()).kingdomOf(actor.getUUID());
        Title title = kingdom != null ? kingdom.resolveTitle(input) : Title.byName(input);
        // A title that neither lookup resolves stops the command, and the failure message echoes
        // the trimmed input.
        if (title == null) {
            ctx.getSource().sendFailure(Component.literal("No such rank: \"" + input + "\"."));
            return 0;
        }
        return done(NobilityManager.grant(actor, target.getGameProfile(), title));
    }

    /** Online player's profile, else the server's profile cache (revoke works offline). */
    private static GameProfile knownProfile(CommandContext<CommandSourceStack> ctx) {
        // An online player is checked first, so the profile of a connected player never depends on
        // the cache.
        String name = StringArgumentType.getString(ctx, "player");
        MinecraftServer server = ctx.getSource().getServer();
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getGameProfile();
        // A missing profile cache is treated like a cache miss, so both cases end in the same
        // failure message.
        Optional<GameProfile> cached = server.getProfileCache() == null ? Optional.empty()
                : server.getProfileCache().get(name);
        // After the failure message is sent, null tells each caller to return 0.
        if (cached.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
            return null;
        }
        return cached.get();
    }
}
