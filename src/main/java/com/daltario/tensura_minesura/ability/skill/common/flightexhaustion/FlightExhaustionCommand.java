/*
 * Registers a /flightexhaustion command tree whose handlers read or overwrite the shared
 * FlightExhaustionConfig values while the server runs. Because fillPerTick, drainPerTick and
 * unlockValue read those values on every call, a change takes effect on the next player tick. Each
 * setter reads its Brigadier argument, stores it in the config, and broadcasts a colored
 * confirmation. Every handler returns 1 as its success count. onRegisterCommands is an instance
 * method, so it runs only if an instance of this class is registered on the event bus.
 */
package com.daltario.tensura_minesura.ability.skill.common.flightexhaustion;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Server commands to live-tune flight exhaustion without a restart. The toggles only choose which flight types
 * drain the bar.
 *
 * <pre>
 *   /flightexhaustion show                         show status
 *   /flightexhaustion duration &lt;seconds&gt;           set flight duration
 *   /flightexhaustion regen &lt;seconds&gt;              set grounded regen time
 *   /flightexhaustion minimum &lt;percent&gt;            set the percent needed to fly again (0-100)
 *   /flightexhaustion affect creative|elytra|airflight &lt;bool&gt;   which flight types drain
 *   /flightexhaustion reset                        restore defaults
 * </pre>
 */
public class FlightExhaustionCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 gates every branch except show. Brigadier checks the argument bounds
        // before any handler runs: seconds must be at least 1, and percent must be between 0 and
        // 100.
        event.getDispatcher().register(
                Commands.literal("flightexhaustion")
                        .then(Commands.literal("show").executes(this::show))
                        .then(Commands.literal("duration").requires(s -> s.hasPermission(2))
                                .then(Commands.argument("seconds", FloatArgumentType.floatArg(1f))
                                        .executes(this::setDuration)))
                        .then(Commands.literal("regen").requires(s -> s.hasPermission(2))
                                .then(Commands.argument("seconds", FloatArgumentType.floatArg(1f))
                                        .executes(this::setRegen)))
                        .then(Commands.literal("minimum").requires(s -> s.hasPermission(2))
                                .then(Commands.argument("percent", FloatArgumentType.floatArg(0f, 100f))
                                        .executes(this::setMinimum)))
                        .then(Commands.literal("affect").requires(s -> s.hasPermission(2))
                                .then(Commands.literal("creative")
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> setAffect(ctx, "creative"))))
                                .then(Commands.literal("elytra")
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> setAffect(ctx, "elytra"))))
                                .then(Commands.literal("airflight")
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> setAffect(ctx, "airflight")))))
                        .then(Commands.literal("reset").requires(s -> s.hasPermission(2))
                                .executes(this::reset))
        );
    }

    /**
     * type is one of the three literal names from the affect branch. The default arm is the one
     * that handles "airflight".
     */
    private int setAffect(CommandContext<CommandSourceStack> ctx, String type) {
        boolean v = BoolArgumentType.getBool(ctx, "enabled");
        String label;
        switch (type) {
            case "creative" -> { FlightExhaustionConfig.AFFECT_CREATIVE.set(v); label = "Creative / racial flight"; }
            case "elytra" -> { FlightExhaustionConfig.AFFECT_ELYTRA.set(v); label = "Elytra"; }
            default -> { FlightExhaustionConfig.AFFECT_AIR_FLIGHT.set(v); label = "Air Flight"; }
        }
        // l is a copy of label that is effectively final, so the message lambda can capture it.
        String l = label;
        // Passing true broadcasts the confirmation to other operators as well as the sender.
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Flight Exhaustion] §f" + l + " exhaustion "
                + (v ? "§aENABLED" : "§cDISABLED") + "§f."), true);
        return 1;
    }

    /**
     * Returns a green ON or red OFF string using section-sign color codes for the status line.
     */
    private static String onOff(boolean b) {
        return b ? "§aON" : "§cOFF";
    }

    private int show(CommandContext<CommandSourceStack> ctx) {
        // Passing false shows the status only to the sender. The %.0f%% pattern prints an unlock
        // value of 30.0 as "30%".
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                "§6[Flight Exhaustion]§r\n§7Duration: §f%.1fs §7| Regen: §f%.1fs §7| Min to fly: §f%.0f%%\n§7Affects — Creative: %s §7| Elytra: %s §7| Air Flight: %s",
                FlightExhaustionConfig.FLIGHT_SECONDS.get(), FlightExhaustionConfig.RECOVER_SECONDS.get(),
                FlightExhaustionConfig.UNLOCK_PERCENT.get(),
                onOff(FlightExhaustionConfig.AFFECT_CREATIVE.get()),
                onOff(FlightExhaustionConfig.AFFECT_ELYTRA.get()),
                onOff(FlightExhaustionConfig.AFFECT_AIR_FLIGHT.get()))), false);
        return 1;
    }

    private int setDuration(CommandContext<CommandSourceStack> ctx) {
        float seconds = FloatArgumentType.getFloat(ctx, "seconds");
        // The float is widened because DoubleValue stores doubles. For example, 20 seconds makes
        // fillPerTick return 100 / (20 × 20) = 0.25 per tick, which the tick handler then divides
        // by the player's flight-time multiplier.
        FlightExhaustionConfig.FLIGHT_SECONDS.set((double) seconds);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("§6[Flight Exhaustion] §fFlight duration set to §e%.1fs§f.", seconds)), true);
        return 1;
    }

    private int setRegen(CommandContext<CommandSourceStack> ctx) {
        float seconds = FloatArgumentType.getFloat(ctx, "seconds");
        // Setting 10 seconds makes drainPerTick return 100 / 200 = 0.5 per tick, which the tick
        // handler multiplies by the player's regen multiplier. The drain only starts once the
        // 100-tick grace window has passed.
        FlightExhaustionConfig.RECOVER_SECONDS.set((double) seconds);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("§6[Flight Exhaustion] §fRegeneration set to §e%.1fs§f (full recovery).", seconds)), true);
        return 1;
    }

    private int setMinimum(CommandContext<CommandSourceStack> ctx) {
        float percent = FloatArgumentType.getFloat(ctx, "percent");
        // Setting 45 makes unlockValue return 45, so a locked bar must drain to 45 or below before
        // flight unlocks.
        FlightExhaustionConfig.UNLOCK_PERCENT.set((double) percent);
        ctx.getSource().sendSuccess(() -> Component.literal(
                String.format("§6[Flight Exhaustion] §fMust recover to §e%.0f%%§f before flying again.", percent)), true);
        return 1;
    }

    private int reset(CommandContext<CommandSourceStack> ctx) {
        // Only the three numeric settings are restored. The affect toggles keep whatever values
        // they currently hold.
        FlightExhaustionConfig.FLIGHT_SECONDS.set((double) FlightExhaustionConfig.DEF_FLIGHT_SECONDS);
        FlightExhaustionConfig.RECOVER_SECONDS.set((double) FlightExhaustionConfig.DEF_RECOVER_SECONDS);
        FlightExhaustionConfig.UNLOCK_PERCENT.set((double) FlightExhaustionConfig.DEF_UNLOCK_PERCENT);
        // The message text is fixed, and it matches the DEF_ constants only while those constants
        // stay at 30, 15 and 30.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[Flight Exhaustion] §fRestored defaults (30s / 15s / 30%)."), true);
        return 1;
    }
}
