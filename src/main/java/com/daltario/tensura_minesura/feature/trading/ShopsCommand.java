/*
 * Registers the operator-only /shops command, which prints every ShopRegistry entry with its name,
 * owner and coordinates, followed by a clickable TP link.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ShopsCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("shops")
                        .requires(source -> source.hasPermission(2))
                        .executes(this::list));
    }

    private int list(CommandContext<CommandSourceStack> ctx) {
        ShopRegistry reg = ShopRegistry.get(ctx.getSource().getServer());
        // An empty registry still counts as success and returns 1.
        if (reg.shops.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§6[Shops] §7No shops registered."), false);
            return 1;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Shops] §7" + reg.shops.size() + " registered:"), false);
        for (ShopRegistry.Entry e : reg.shops) {
            BlockPos p = e.pos.pos();
            String dim = e.pos.dimension().location().toString();
            // The link runs the teleport as the clicking player in the shop's dimension, one block
            // above the stall so the player lands on top of it; for example a shop at (10, 64, -5)
            // in minecraft:overworld gives "/execute in minecraft:overworld run tp @s 10 65 -5".
            MutableComponent tp = Component.literal(" §b[TP]").withStyle(Style.EMPTY
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/execute in " + dim + " run tp @s " + p.getX() + " " + (p.getY() + 1) + " " + p.getZ())));
            // Each shop is sent as its own message, to the caller only.
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§f" + e.shopName + " §7by §e" + e.ownerName + " §8(" + p.getX() + "," + p.getY() + "," + p.getZ() + ")")
                    .append(tp), false);
        }
        return 1;
    }
}
