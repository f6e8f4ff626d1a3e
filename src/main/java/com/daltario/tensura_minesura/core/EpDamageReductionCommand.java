/*
 * Registers the /dmgreduction operator command, which reads and edits the settings in
 * EpDamageReductionSavedData. EpDamageReductionEvents consults those settings on each incoming hit
 * and each spiritual hurt. Every handler resolves the data through the overworld, so one set of
 * values covers all dimensions. Each change goes through a setter that marks the data dirty, so it
 * takes effect on the next hit and is saved with the world.
 */
package com.daltario.tensura_minesura.core;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Server-side controls for this module:
 * <ul>
 *   <li>{@code /dmgreduction get} - print current settings.</li>
 *   <li>{@code /dmgreduction enable|disable} - toggle the whole module instantly.</li>
 *   <li>{@code /dmgreduction cap <ep>} - EP level that counts as "full reduction".</li>
 *   <li>{@code /dmgreduction max <percent>} - reduction percent reached at/above the cap
 *       (0-100). Beyond the cap it does not grow further.</li>
 * </ul>
 * All settings persist in a {@code SavedData} file - no restart needed.
 */
public class EpDamageReductionCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Brigadier bounds reject a cap below 1 and a percent outside 0-100 before any handler
        // runs, so these setters never receive such values from this command.
        event.getDispatcher().register(
            Commands.literal("dmgreduction")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("get").executes(this::cmdGet))
                .then(Commands.literal("enable").executes(ctx -> cmdSetEnabled(ctx, true)))
                .then(Commands.literal("disable").executes(ctx -> cmdSetEnabled(ctx, false)))
                .then(Commands.literal("cap")
                    .then(Commands.argument("ep", DoubleArgumentType.doubleArg(1))
                        .executes(this::cmdSetCap)))
                .then(Commands.literal("max")
                    .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0, 100))
                        .executes(this::cmdSetMax)))
        );
    }

    private int cmdGet(CommandContext<CommandSourceStack> ctx) {
        EpDamageReductionSavedData data = data(ctx);
        // Passing false keeps this readout to the caller. The setters below pass true, so other
        // operators also see changes and the changes are logged.
        ctx.getSource().sendSuccess(() -> Component.literal(
            "§6[EP Damage Reduction] §fEnabled: §e" + data.isEnabled()
                + " §f| Cap: §e" + data.getEpCap() + " EP"
                + " §f| Max reduction at cap: §e" + data.getMaxReductionPercent() + "%"), false);
        return 1;
    }

    /**
     * Shared by enable and disable. The stored flag is checked on every damage event, so toggling
     * needs no restart.
     */
    private int cmdSetEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        data(ctx).setEnabled(enabled);
        ctx.getSource().sendSuccess(() -> Component.literal(
            "§6[EP Damage Reduction] §f" + (enabled ? "Enabled." : "Disabled.")), true);
        return 1;
    }

    private int cmdSetCap(CommandContext<CommandSourceStack> ctx) {
        double ep = DoubleArgumentType.getDouble(ctx, "ep");
        data(ctx).setEpCap(ep);
        ctx.getSource().sendSuccess(() -> Component.literal(
            "§6[EP Damage Reduction] §fCap set to §e" + ep + " EP§f."), true);
        return 1;
    }

    private int cmdSetMax(CommandContext<CommandSourceStack> ctx) {
        double percent = DoubleArgumentType.getDouble(ctx, "percent");
        data(ctx).setMaxReductionPercent(percent);
        ctx.getSource().sendSuccess(() -> Component.literal(
            "§6[EP Damage Reduction] §fMax reduction at cap set to §e" + percent + "%§f."), true);
        return 1;
    }

    /**
     * Every handler goes through here, so all reads and writes hit the same overworld-stored
     * instance.
     */
    private static EpDamageReductionSavedData data(CommandContext<CommandSourceStack> ctx) {
        return EpDamageReductionSavedData.get(ctx.getSource().getServer().overworld());
    }
}
