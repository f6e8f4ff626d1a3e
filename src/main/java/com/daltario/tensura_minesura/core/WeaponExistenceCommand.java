/*
 * Registers an operator-only server command that writes Existence Point data components onto the
 * main-hand item of a named player. The values come from WeaponExistenceConfig. The event handler
 * builds the command tree and sends execution to cmdApply. cmdApply refuses an empty hand or an
 * item that already carries Tsukumogami; otherwise it writes four components and reports success.
 */
package com.daltario.tensura_minesura.core;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class WeaponExistenceCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("weaponexistence")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(this::cmdApply))
        );
    }

    /**
     * Returns 1 on success and 0 on either refusal, which Brigadier reports as the command's
     * result count.
     */
    private int cmdApply(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");

        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal(
                    player.getName().getString() + " is not holding anything in their main hand."));
            return 0;
        }

        int tsukumogami = TensuraEnchantmentHelper.getEnchantmentLevel(
                player.level(), TensuraEnchantments.TSUKUMOGAMI, weapon);
        // Any level above zero refuses the grant and leaves the item unchanged.
        if (tsukumogami > 0) {
            ctx.getSource().sendFailure(Component.literal(
                    player.getName().getString()
                    + "'s weapon already carries Tsukumogami -- refusing to also grant it manual Existence Point growth."));
            return 0;
        }

        // The config values are read each time the command runs, so later config edits apply to
        // later runs. Each set replaces whatever value of that component the item already held
        // rather than adding to it.
        weapon.set(TensuraDataComponents.EP.get(),           WeaponExistenceConfig.EP.get());
        weapon.set(TensuraDataComponents.EP_GAIN.get(),      WeaponExistenceConfig.EP_GAIN.get());
        weapon.set(TensuraDataComponents.EP_DURABILITY.get(),WeaponExistenceConfig.EP_DURABILITY.get());
        weapon.set(TensuraDataComponents.MAX_EP.get(),       WeaponExistenceConfig.MAX_EP.get());

        // The true flag also broadcasts the message to other operators. The section-sign codes
        // colour the prefix gold and the rest of the text white.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "\u00A76[Weapon Existence] \u00A7fGranted Existence Point growth to "
                + player.getName().getString() + "'s weapon."), true);
        return 1;
    }
}
