// Stand-in for Minecraft's EnchantCommand: only "enchant <player> <enchantment> [level]" (the held item).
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
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** Adds an enchantment (at most its max level) to the item in the player's main hand. */
public class EnchantCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes one player, where the game takes a selector of entities.
        dispatcher.register(Commands.literal("enchant").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", EntityArgument.player()).then(Commands.argument("enchantment", ResourceLocationArgument.id())
                        .executes(ctx -> enchant(ctx, 1))
                        .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                .executes(ctx -> enchant(ctx, IntegerArgumentType.getInteger(ctx, "level")))))));
    }

    private static int enchant(CommandContext<CommandSourceStack> ctx, int level) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "target");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "enchantment");
        Holder<Enchantment> enchantment = BuiltInRegistries.<Enchantment>registry(Registries.ENCHANTMENT.location()).getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown enchantment '" + id + "'"));
        if (level > enchantment.value().getMaxLevel())
            throw new CommandSyntaxException(level + " is higher than the maximum level of " + enchantment.value().getMaxLevel() + " supported by that enchantment");
        ItemStack held = player.getMainHandItem();
        String name = player.getGameProfile().getName();
        if (held.isEmpty()) throw new CommandSyntaxException(name + " isn't holding any item");
        // Only canEnchant is asked, unlike the game, which also refuses an enchantment that
        // conflicts with one already on the item; here conflicting enchantments can be added.
        if (!enchantment.value().canEnchant(held)) throw new CommandSyntaxException(held.getHoverName().getString() + " cannot support that enchantment");
        held.enchant(enchantment, level);
        ctx.getSource().sendSuccess(() -> Component.literal("Applied enchantment " + id + " " + level + " to " + name + "'s item"), true);
        return 1;
    }
}
