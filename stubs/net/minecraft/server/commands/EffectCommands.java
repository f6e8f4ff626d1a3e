// Stand-in for Minecraft's EffectCommands: only "effect give <player> <effect> [seconds] [amplifier]" and "effect clear <player>".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/** Gives a player an effect (30 seconds and amplifier 0 unless said), or takes all of a player's effects away. */
public class EffectCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes one player and has no hideParticles argument, where the game's give and clear take
        // entity selectors.
        dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("give").then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("effect", ResourceLocationArgument.id())
                                .executes(ctx -> give(ctx, 30, 0))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "seconds"), 0))
                                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "seconds"),
                                                        IntegerArgumentType.getInteger(ctx, "amplifier"))))))))
                .then(Commands.literal("clear").then(Commands.argument("target", EntityArgument.player()).executes(EffectCommands::clear))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "target");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "effect");
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown effect '" + id + "'"));
        // Seconds always become ticks at 20 a second, so even an instant effect defaults to 600
        // ticks; the game gives an instant effect 1 tick by default and reads its given seconds as
        // ticks.
        if (!player.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier), ctx.getSource().getEntity()))
            throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        ctx.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + player.getGameProfile().getName()), true);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "target");
        if (!player.removeAllEffects()) throw new CommandSyntaxException("Target has no effects to remove");
        ctx.getSource().sendSuccess(() -> Component.literal("Removed every effect from " + player.getGameProfile().getName()), true);
        return 1;
    }
}
