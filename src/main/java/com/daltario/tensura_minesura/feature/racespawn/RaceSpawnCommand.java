/*
 * Registers an operator-only "racespawn" command. Its "test" branch runs the race placement at
 * once for the calling player. Its "reload" branch only reports how many races the spawn config
 * currently lists. Race suggestions come from the same config keys that placement looks up.
 */
package com.daltario.tensura_minesura.feature.racespawn;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RaceSpawnCommand {

    /**
     * Suggestions are rebuilt from the config on each request, so newly added lines show up
     * without registering the command again.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_RACES = (ctx, builder) ->
            SharedSuggestionProvider.suggest(RaceSpawnConfig.raceIds(), builder);

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 gates both subcommands; the greedy string argument takes the rest of
        // the input, so a race id never needs quoting.
        event.getDispatcher().register(Commands.literal("racespawn")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("reload").executes(ctx -> {
                    // The count comes from raceIds(), which parses the current config value; the
                    // true flag also broadcasts the message to other operators.
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§6[RaceSpawn] §f" + RaceSpawnConfig.raceIds().size()
                                    + " race(s) configured (config reloads automatically on file edit now)."), true);
                    return 1;
                }))
                .then(Commands.literal("test")
                        .then(Commands.argument("race", StringArgumentType.greedyString())
                                .suggests(SUGGEST_RACES)
                                .executes(this::cmdTest))));
    }

    private int cmdTest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a command syntax exception when run from a non-player source such as the console.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Trimming drops trailing spaces that the greedy argument keeps before the text is parsed
        // as an id.
        ResourceLocation raceId = ResourceLocation.parse(StringArgumentType.getString(ctx, "race").trim());
        boolean placed = RaceSpawnEvents.placeAtRaceBiome(player, raceId);
        if (!placed) {
            ctx.getSource().sendFailure(Component.literal(
                    "§6[RaceSpawn] §cNo biome found (or race \"" + raceId + "\" has no config entry)."));
            // Returning 0 marks the command as failed, while 1 on success counts one placement.
            return 0;
        }
        return 1;
    }
}
