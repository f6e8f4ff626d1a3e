/*
 * Registers a server command tree "relic", restricted to permission level 2, with "give" and
 * "list" branches. A bare give rolls a random relic item. A give with one to three id/tier pairs
 * looks up each id and collects the matches into two index lists, which
 * UtilityRelicItem.withEffects turns into a stack. Tiers 0 to 2 are looked up in UtilityRelicPool
 * and tier 3 in LegendaryRelicPool. Both give paths put the stack in the target's inventory and
 * drop it if it does not fit, while list prints the ids of both pools.
 */
package com.daltario.tensura_minesura.feature.relic;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Dev/debug command for testing relic item rolls and effects on demand -
 * `/relic give <player>` for a random relic, or
 * `/relic give <player> <effectId> <tier>` (up to three pairs) for a specific one.
 *
 * Requires op level 2.
 */
public class RelicCommand {

    /** Suggestion list for any `effectIdN` argument below: all ids from
     * UtilityRelicPool and LegendaryRelicPool. */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_EFFECT_IDS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    Stream.concat(UtilityRelicPool.POOL.stream().map(e -> e.id),
                                  LegendaryRelicPool.POOL.stream().map(e -> e.id)),
                    builder);

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Each tierN node executes cmdGiveSpecific with count N, so that many pairs are read; pair
        // N+1 only exists under pair N, so pairs must be typed in order. The integer argument
        // bounds every tier to 0..3, which is what the rarity mapping below relies on.
        event.getDispatcher().register(
            Commands.literal("relic")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("give")
                    .then(Commands.argument("player", EntityArgument.player())
                        // Bare `/relic give <player>` - rolls a fully random relic
                        // via UtilityRelicItem.generate(), handled by cmdGiveRandom below.
                        .executes(this::cmdGiveRandom)
                        // Optional: 1-3 specific effect ids + tiers.
                        .then(Commands.argument("effectId1", StringArgumentType.word()).suggests(SUGGEST_EFFECT_IDS)
                            .then(Commands.argument("tier1", IntegerArgumentType.integer(0, 3))
                                .executes(ctx -> cmdGiveSpecific(ctx, 1))
                                .then(Commands.argument("effectId2", StringArgumentType.word()).suggests(SUGGEST_EFFECT_IDS)
                                    .then(Commands.argument("tier2", IntegerArgumentType.integer(0, 3))
                                        .executes(ctx -> cmdGiveSpecific(ctx, 2))
                                        .then(Commands.argument("effectId3", StringArgumentType.word()).suggests(SUGGEST_EFFECT_IDS)
                                            .then(Commands.argument("tier3", IntegerArgumentType.integer(0, 3))
                                                .executes(ctx -> cmdGiveSpecific(ctx, 3))))))))))
                .then(Commands.literal("list")
                    .executes(this::cmdList))
        );
    }

    private int cmdGiveRandom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        UtilityRelicItem item = RelicItems.UTILITY_RELIC.get();
        // An unseeded java.util.Random is created per call, so rolls cannot be reproduced.
        ItemStack stack = item.generate(new Random());
        // Inventory.add returns false when the stack did not fit, and the stack is then dropped at
        // the player instead of being lost.
        if (!target.getInventory().add(stack)) {
            target.drop(stack, false);
        }
        // The true flag also broadcasts the feedback to other operators and the server log.
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Relic] §aGave a randomly-rolled relic to "
                        + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private int cmdGiveSpecific(CommandContext<CommandSourceStack> ctx, int count)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

        // Tiers 0-2 resolve against this pool; tier 3 uses LegendaryRelicPool instead.
        List<UtilityRelicEffect> pool = UtilityRelicPool.POOL;

        /** Pairs of (poolIdx, tier) */
        List<int[]> effects = new ArrayList<>();

        /** Indices into the legendary pool */
        List<Integer> legendaries = new ArrayList<>();

        StringBuilder summary = new StringBuilder();
        for (int n = 1; n <= count; n++) {
            String effectId = StringArgumentType.getString(ctx, "effectId" + n);
            int tier = IntegerArgumentType.getInteger(ctx, "tier" + n);
            // Tier 0 maps to Common, 1 to Rare, 2 to Epic and 3 to Legendary; the name is used
            // only in the success summary.
            String rarityName = tier == 3 ? "Legendary"
                    : tier == 0 ? "Common"
                    : tier == 1 ? "Rare" : "Epic";

            // -1 marks "not found", and the linear search keeps the first match. Because the tier
            // picks the pool, "mana_burn" with tier 2 is not found, since that id exists only in
            // the legendary pool.
            int idx = -1;
            if (tier == 3) { // Legendary ids are looked up in the legendary pool
                List<SpecialRelicEffect> legendaryPool = LegendaryRelicPool.POOL;
                for (int i = 0; i < legendaryPool.size(); i++) {
                    if (legendaryPool.get(i).id.equals(effectId)) { idx = i; break; }
                }
            } else {
                for (int i = 0; i < pool.size(); i++) {
                    if (pool.get(i).id.equals(effectId)) { idx = i; break; }
                }
            }

            // Returning 0 aborts the whole command, so no item is given even if earlier pairs
            // resolved.
            if (idx == -1) {
                ctx.getSource().sendFailure(
                        Component.literal("§cNo effect with id \"" + effectId
                                + "\". Use /relic list to see valid ids."));
                return 0;
            }
            // Duplicate ids are not filtered, so repeating a pair adds it twice to the lists
            // passed to withEffects.
            if (tier == 3) {
                legendaries.add(idx);
            } else {
                effects.add(new int[]{ idx, tier });
            }
            // The summary reads, for example, "purple_flame (Legendary), mana_burn (Legendary)".
            if (summary.length() > 0) summary.append(", ");
            summary.append(effectId).append(" (").append(rarityName).append(")");
        }

        UtilityRelicItem item = RelicItems.UTILITY_RELIC.get();
        // effects is empty when every pair has tier 3, and legendaries is empty when none does.
        ItemStack stack = item.withEffects(effects, legendaries);
        if (!target.getInventory().add(stack)) {
            target.drop(stack, false);
        }
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Relic] §aGave " + target.getGameProfile().getName()
                        + " a relic with: §7" + summary), true);
        return 1;
    }

    private int cmdList(CommandContext<CommandSourceStack> ctx) {
        StringBuilder sb = new StringBuilder("§6[Relic] §fEffect ids: §7");
        List<UtilityRelicEffect> pool = UtilityRelicPool.POOL;
        for (int i = 0; i < pool.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(pool.get(i).id);
        }
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);

        // Legendary ids get their own message because cmdGiveSpecific only finds them when given
        // tier 3.
        StringBuilder legendary = new StringBuilder("§d[Relic] §fLegendary ids: §7");
        for (int i = 0; i < LegendaryRelicPool.POOL.size(); i++) {
            if (i > 0) legendary.append(", ");
            legendary.append(LegendaryRelicPool.POOL.get(i).id);
        }
        ctx.getSource().sendSuccess(() -> Component.literal(legendary.toString()), false);
        return 1;
    }
}
