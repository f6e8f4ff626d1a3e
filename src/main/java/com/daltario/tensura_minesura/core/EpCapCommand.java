/*
 * Lets operators store, read and remove one server-wide cap on players' base maximum EP, and
 * shrinks players down to it. The cap lives in EpCapSavedData on the overworld, and any negative
 * value means no cap. Setting a cap clamps every online player at once. EpCapEvents calls
 * clampToGlobalCap on every player tick, so players who join later or gain EP are pulled back as
 * well.
 */
package com.daltario.tensura_minesura.core;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class EpCapCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 gates the whole command tree. The amount argument rejects negatives,
        // so only reset can store the -1 value that means unlimited.
        event.getDispatcher().register(
            Commands.literal("setepcap")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("get")
                    .executes(this::cmdGet))
                .then(Commands.literal("reset")
                    .executes(this::cmdReset))
                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                    .executes(this::cmdSet))
        );
    }

    // -------------------------------------------------------------------------
    // Command handlers
    // -------------------------------------------------------------------------

    private int cmdSet(CommandContext<CommandSourceStack> ctx) {
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        ServerLevel level = ctx.getSource().getServer().overworld();
        EpCapSavedData data = EpCapSavedData.get(level);
        data.setCap(amount);
        // Only players online right now are clamped here; anyone else is caught by the per-tick
        // clamp in EpCapEvents.
        for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            clampToCap(player, amount);
        }
        ctx.getSource()
           .sendSuccess(() -> Component.literal("§6[EP Cap] §fGlobal EP cap set to §e" + amount + "§f for all players."), true);
        return 1;
    }

    private int cmdGet(CommandContext<CommandSourceStack> ctx) {
        double cap = getCap(ctx.getSource().getServer().overworld());
        // Any negative stored value, including the -1 written by reset, is shown as unlimited.
        String value = cap < 0 ? "§aUnlimited" : "§e" + cap;
        ctx.getSource()
           .sendSuccess(() -> Component.literal("§6[EP Cap] §fGlobal EP cap: " + value), false);
        return 1;
    }

    private int cmdReset(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getServer().overworld();
        EpCapSavedData data = EpCapSavedData.get(level);
        // Only the stored cap is cleared; attribute values already scaled down by earlier clamps
        // are left as they are.
        data.setCap(-1.0);
        ctx.getSource()
           .sendSuccess(() -> Component.literal("§6[EP Cap] §fGlobal EP cap removed (unlimited)."), true);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Shared helpers used by EpCapEvents
    // -------------------------------------------------------------------------

    public static double getCap(ServerLevel overworld) {
        // Whatever level is passed, EpCapSavedData.get resolves the overworld, so every dimension
        // reads the same cap.
        return EpCapSavedData.get(overworld).getCap();
    }

    public static void clampToGlobalCap(ServerPlayer player) {
        // Using the player's own level is fine here, because the saved data is always taken from
        // the overworld.
        double cap = getCap(player.serverLevel());
        clampToCap(player, cap);
    }

    private static void clampToCap(Player player, double cap) {
        if (cap < 0) return; // no cap

        double baseMaxEP = EnergyHelper.getBaseMaxEP(player);
        // Players at or under the cap return here untouched, so this never raises anyone's EP, and
        // the per-tick call does little work for them.
        if (baseMaxEP <= cap) return; // already within cap

        AttributeInstance auraAttr     = player.getAttribute(TensuraAttributes.MAX_AURA);
        AttributeInstance magiculeAttr = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        // Without both attributes there is nothing consistent to scale, so the player is left
        // alone.
        if (auraAttr == null || magiculeAttr == null) return;

        double newMaxAura, newMaxMagicule;
        if (baseMaxEP <= 0) {
            newMaxAura     = cap / 2.0;
            newMaxMagicule = cap / 2.0;
        } else {
            // Both base values shrink by the same factor, which keeps their ratio. Example: base
            // max EP 1000 and cap 500 give a scale of 0.5, so aura base 600 and magicule base 400
            // become 300 and 200.
            double scale   = cap / baseMaxEP;
            newMaxAura     = auraAttr.getBaseValue()     * scale;
            newMaxMagicule = magiculeAttr.getBaseValue() * scale;
        }

        auraAttr.setBaseValue(newMaxAura);
        magiculeAttr.setBaseValue(newMaxMagicule);

        // Current aura and magicule are only lowered, never raised, so a player already below the
        // new maximum keeps what they had.
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence != null) {
            if (existence.getAura()     > newMaxAura)     existence.setAura(newMaxAura);
            if (existence.getMagicule() > newMaxMagicule) existence.setMagicule(newMaxMagicule);
            existence.markDirty();
        }
    }
}
