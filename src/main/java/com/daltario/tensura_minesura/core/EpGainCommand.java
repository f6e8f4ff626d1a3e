/*
 * Provides the /epgain operator command, which reports or overwrites one player's magicule and
 * aura gain attributes. The get branch prints both the base value and the effective value after
 * modifiers. The set branch writes only the base value of the attribute chosen by its mp or ap
 * literal. Both branches name the target through a player selector that must match exactly one
 * player, otherwise Brigadier reports an error before any handler runs.
 */
package com.daltario.tensura_minesura.core;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Shows or sets a player's MP / AP gain multiplier base values mid-game.
 */
public class EpGainCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The mp and ap branches share cmdSet and differ only in the attribute holder and the
        // label they pass. The value argument must be at least 0 and has no upper bound.
        event.getDispatcher().register(
                Commands.literal("epgain")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("get")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(this::cmdGet)))
                        .then(Commands.literal("set")
                                .then(Commands.literal("mp")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> cmdSet(ctx, TensuraAttributes.MAGICULE_GAIN, "MP")))))
                                .then(Commands.literal("ap")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> cmdSet(ctx, TensuraAttributes.AURA_GAIN, "AP"))))))
        );
    }

    private int cmdGet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        // A player lacking an attribute is shown 1.00 for it rather than an error, so the readout
        // always prints.
        AttributeInstance mp = player.getAttribute(TensuraAttributes.MAGICULE_GAIN);
        AttributeInstance ap = player.getAttribute(TensuraAttributes.AURA_GAIN);
        // Base is what the set branch changes. Effective comes from getValue and also includes
        // attribute modifiers, so the two can differ.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[EP Gain] §e" + player.getGameProfile().getName() + "§r\n"
                        + "§f MP gain: base §e" + fmt(mp != null ? mp.getBaseValue() : 1.0)
                        + "×§f, effective §e" + fmt(mp != null ? mp.getValue() : 1.0) + "×§f\n"
                        + "§f AP gain: base §e" + fmt(ap != null ? ap.getBaseValue() : 1.0)
                        + "×§f, effective §e" + fmt(ap != null ? ap.getValue() : 1.0) + "×"), false);
        return 1;
    }

    private int cmdSet(CommandContext<CommandSourceStack> ctx,
                       Holder<Attribute> attribute,
                       String label) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        double value = DoubleArgumentType.getDouble(ctx, "value");
        AttributeInstance inst = player.getAttribute(attribute);
        // When the attribute is absent, a failure message is sent and 0 is returned, which
        // Brigadier counts as no successes.
        if (inst == null) {
            ctx.getSource().sendFailure(Component.literal(player.getGameProfile().getName()
                    + " has no " + label + " gain attribute."));
            return 0;
        }
        // Only the base value changes. Modifiers added elsewhere still apply on top, so the
        // effective value shown by get may differ from the number given here.
        inst.setBaseValue(value);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[EP Gain] §e" + player.getGameProfile().getName()
                        + "§f's " + label + " gain set to §e" + fmt(value) + "×§f."), true);
        return 1;
    }

    private static String fmt(double d) {
        // Formats to two decimal places, so 1.5 prints as 1.50. String.format uses the default
        // locale, so the decimal separator may be a comma.
        return String.format("%.2f", d);
    }
}
