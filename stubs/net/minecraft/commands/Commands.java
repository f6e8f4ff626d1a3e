// Stand-in for Minecraft's Commands: the server's command dispatcher and the literal/argument helpers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The dispatcher with the game's own commands (the mods add theirs in RegisterCommandsEvent). */
    public Commands() {
        net.minecraft.server.commands.TeleportCommand.register(dispatcher);
        net.minecraft.server.commands.ExecuteCommand.register(dispatcher);
        net.minecraft.server.commands.GameRuleCommand.register(dispatcher);
        net.minecraft.server.commands.WeatherCommand.register(dispatcher);
        net.minecraft.server.commands.SetBlockCommand.register(dispatcher);
        net.minecraft.server.commands.EnchantCommand.register(dispatcher);
        net.minecraft.server.commands.AdvancementCommands.register(dispatcher);
        net.minecraft.server.commands.EffectCommands.register(dispatcher);
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading '/' is dropped); failures go to the source as "[cmd error] ...". */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(command.startsWith("/") ? command.substring(1) : command, source);
    }

    /** Runs the command and returns its result (0 when it failed). */
    public int performCommand(String command, CommandSourceStack source) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
            return 0;
        }
    }
}
