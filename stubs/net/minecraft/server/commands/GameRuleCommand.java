// Stand-in for Minecraft's GameRuleCommand: "gamerule <rule>" reads a rule, "gamerule <rule> <value>" sets it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/** Any registered game rule (the game's and the mods'), looked up by its name. */
public class GameRuleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamerule").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("rule", StringArgumentType.word()).executes(ctx -> {
                    GameRules.Value<?> rule = rule(ctx);
                    ctx.getSource().sendSuccess(() -> Component.literal("Gamerule " + StringArgumentType.getString(ctx, "rule")
                            + " is currently set to: " + rule.serialize()), false);
                    return 1;
                }).then(Commands.argument("value", StringArgumentType.word()).executes(ctx -> {
                    GameRules.Value<?> rule = rule(ctx);
                    String value = StringArgumentType.getString(ctx, "value");
                    check(rule, value);
                    // deserialize sets the value without the rule's change callback, which the
                    // game runs when a command sets a rule, so nothing is told of the change.
                    rule.deserialize(value);
                    ctx.getSource().sendSuccess(() -> Component.literal("Gamerule " + StringArgumentType.getString(ctx, "rule")
                            + " is now set to: " + rule.serialize()), true);
                    return 1;
                }))));
    }

    private static void check(GameRules.Value<?> rule, String value) throws CommandSyntaxException {
        if (rule instanceof GameRules.BooleanValue) {
            if (!value.equals("true") && !value.equals("false"))
                throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
            return;
        }
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + value + "'");
        }
    }

    private static GameRules.Value<?> rule(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "rule");
        for (GameRules.Key<?> key : GameRules.keys())
            if (key.getId().equals(name)) return ctx.getSource().getServer().getGameRules().getRule(key);
        throw new CommandSyntaxException("Unknown game rule " + name);
    }
}
