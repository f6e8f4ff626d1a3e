/*
 * Registers the /duel command tree and implements each subcommand. The arena administration
 * commands look up DuelArena objects in a level's DuelData, change them, and call setDirty so the
 * change is saved. The challenge and deny commands validate their input first, and all four player
 * commands then hand off to DuelManager, which holds the duel state. Handlers return 1 on success
 * and 0 after sending a failure message. Those that call getPlayerOrException fail with a command
 * syntax error when run by a non-player source.
 */
package com.daltario.tensura_minesura.feature.duel;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class DuelCommand {

    /**
     * Tab completion for arena-name arguments, offering the keys of the overworld's DuelData;
     * create does not use it, since its name is new.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ARENAS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(DuelData.get(ctx.getSource().getServer().overworld()).arenas.keySet(), builder);

    /**
     * This is an instance method, so an instance of this class must be registered on the bus that
     * posts RegisterCommandsEvent. Arena names use StringArgumentType.word(), so each must be a
     * single unquoted token without spaces.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The six set* literals share cmdArenaSetPoint and differ only in the key string passed to
        // it, which must match a case in its switch.
        event.getDispatcher().register(
                Commands.literal("duel")
                        .then(Commands.literal("arena")
                                .then(Commands.literal("create")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(this::cmdArenaCreate)))
                                .then(Commands.literal("delete")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(this::cmdArenaDelete)))
                                .then(Commands.literal("setpos1")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "corner1"))))
                                .then(Commands.literal("setpos2")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "corner2"))))
                                .then(Commands.literal("setspawn1")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "spawn1"))))
                                .then(Commands.literal("setspawn2")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "spawn2"))))
                                .then(Commands.literal("setsafezone1")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "safeZoneCorner1"))))
                                .then(Commands.literal("setsafezone2")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(ctx -> cmdArenaSetPoint(ctx, "safeZoneCorner2"))))
                                .then(Commands.literal("list")
                                        .executes(this::cmdArenaList)))
                        .then(Commands.literal("challenge")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("arena", StringArgumentType.word())
                                                .suggests(SUGGEST_ARENAS)
                                                .executes(this::cmdChallenge))))
                        .then(Commands.literal("accept")
                                .executes(this::cmdAccept))
                        .then(Commands.literal("deny")
                                .executes(this::cmdDeny))
                        .then(Commands.literal("forfeit")
                                .executes(this::cmdForfeit))
        );
    }

    private int cmdArenaCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only a player can create an arena, because the arena's dimension is taken from where the
        // player stands.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        DuelData data = DuelData.get(player.serverLevel());
        // A duplicate name is rejected rather than overwriting the existing arena and its points.
        if (data.arenas.containsKey(name)) {
            ctx.getSource().sendFailure(Component.literal("§cArena \"" + name + "\" already exists."));
            return 0;
        }
        data.arenas.put(name, new DuelArena(name, player.serverLevel().dimension()));
        // Marks the saved data as changed so the world save writes out the new arena.
        data.setDirty();
        // The true argument also broadcasts the message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Duel] §aCreated arena \"" + name + "\". Now set its bounds and spawns: §fsetpos1/setpos2/setspawn1/setspawn2."), true);
        return 1;
    }

    private int cmdArenaDelete(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        DuelData data = DuelData.get(player.serverLevel());
        // remove both tests for the arena and deletes it in one lookup; null means there is no
        // such name.
        if (data.arenas.remove(name) == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo arena named \"" + name + "\"."));
            return 0;
        }
        data.setDirty();
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Duel] §aDeleted arena \"" + name + "\"."), true);
        return 1;
    }

    private int cmdArenaSetPoint(CommandContext<CommandSourceStack> ctx, String which) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        DuelData data = DuelData.get(player.serverLevel());
        DuelArena arena = data.arenas.get(name);
        if (arena == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo arena named \"" + name + "\"."));
            return 0;
        }
        // The point becomes the block the player occupies; the command takes no coordinate
        // argument.
        BlockPos pos = player.blockPosition();
        switch (which) {
            case "corner1" -> arena.corner1 = pos;
            case "corner2" -> arena.corner2 = pos;
            case "spawn1" -> arena.spawn1 = pos;
            case "spawn2" -> arena.spawn2 = pos;
            // Setting either safe-zone corner also records the current dimension as the safe
            // zone's, so the last corner set decides it. DuelArena.randomSafeZonePoint falls back
            // to the world spawn until both corners and that dimension are set.
            case "safeZoneCorner1" -> {
                arena.safeZoneCorner1 = pos;
                arena.safeZoneDimension = player.serverLevel().dimension();
            }
            case "safeZoneCorner2" -> {
                arena.safeZoneCorner2 = pos;
                arena.safeZoneDimension = player.serverLevel().dimension();
            }
            default -> {
            }
        }
        // safe-zone points track their own dimension and must not move the arena's
        if (!which.startsWith("safeZone")) {
            // The arena's dimension follows the last corner or spawn set, and DuelArena.contains
            // only matches positions in that dimension. Setting a corner in another dimension
            // therefore moves the whole arena there.
            arena.dimension = player.serverLevel().dimension();
        }
        data.setDirty();
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Duel] §aSet " + which + " of \"" + name + "\" to " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + (arena.isFullyConfigured() ? " §a(arena fully configured!)" : "")), true);
        return 1;
    }

    private int cmdArenaList(CommandContext<CommandSourceStack> ctx) {
        // Reads the overworld's DuelData rather than a player's level, so this subcommand also
        // works from a non-player source.
        DuelData data = DuelData.get(ctx.getSource().getServer().overworld());
        if (data.arenas.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§6[Duel] §fNo arenas configured yet."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("§6[Duel] §fArenas: ");
        // first suppresses the separator before the first name. Names are green when the arena is
        // fully configured and red otherwise.
        boolean first = true;
        for (DuelArena arena : data.arenas.values()) {
            if (!first) sb.append("§7, ");
            first = false;
            sb.append(arena.isFullyConfigured() ? "§a" : "§c").append(arena.name);
        }
        // false shows the list only to the caller instead of broadcasting it.
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private int cmdChallenge(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer challenger = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        String arenaName = StringArgumentType.getString(ctx, "arena");
        // Checks run in order, and the first failing one sends its message and returns 0.
        // DuelManager.challenge is therefore reached only for two different players, neither
        // already in a duel, and an existing, fully configured arena.
        if (target == challenger) {
            ctx.getSource().sendFailure(Component.literal("§cYou can't duel yourself."));
            return 0;
        }
        if (DuelManager.isInDuel(challenger.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("§cYou're already in a duel."));
            return 0;
        }
        if (DuelManager.isInDuel(target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("§cThat player is already in a duel."));
            return 0;
        }
        // The arena is looked up in the challenger's level data, and only its name is passed on to
        // DuelManager.
        DuelData data = DuelData.get(challenger.serverLevel());
        DuelArena arena = data.arenas.get(arenaName);
        if (arena == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo arena named \"" + arenaName + "\"."));
            return 0;
        }
        if (!arena.isFullyConfigured()) {
            ctx.getSource().sendFailure(Component.literal("§cArena \"" + arenaName + "\" is not fully configured yet."));
            return 0;
        }
        DuelManager.challenge(challenger, target, arenaName);
        return 1;
    }

    private int cmdAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        DuelData data = DuelData.get(player.serverLevel());
        // acceptChallenge reports failure as a message string and success as null; the message is
        // shown with a colour-code prefix.
        String error = DuelManager.acceptChallenge(player, data);
        if (error != null) {
            ctx.getSource().sendFailure(Component.literal("§c" + error));
            return 0;
        }
        return 1;
    }

    private int cmdDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Checked here so that a player without a pending challenge gets a failure message and a 0
        // result.
        if (!DuelManager.hasPendingChallenge(player.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("§cYou have no pending duel challenge."));
            return 0;
        }
        DuelManager.denyChallenge(player);
        return 1;
    }

    private int cmdForfeit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The command always reports success (1); whether the player was actually in a duel is
        // left to DuelManager.forfeit.
        DuelManager.forfeit(player);
        return 1;
    }
}
