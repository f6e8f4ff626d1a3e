// Stand-in for Minecraft's SetBlockCommand: only "setblock <x> <y> <z> <block>" (a block id, its default state).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Puts a block into the source's level. */
public class SetBlockCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                        .then(Commands.argument("z", IntegerArgumentType.integer()).then(Commands.argument("block", ResourceLocationArgument.id()).executes(ctx -> {
                            ResourceLocation id = ResourceLocationArgument.getId(ctx, "block");
                            if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new CommandSyntaxException("Unknown block type '" + id + "'");
                            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                                    IntegerArgumentType.getInteger(ctx, "z"));
                            ServerLevel level = ctx.getSource().getLevel();
                            BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
                            // Only UPDATE_CLIENTS is used and no blockUpdated call follows, so
                            // neighbours get no update, unlike the game's command; coordinates are
                            // absolute integers, with no ~ and no block properties.
                            if (level.getBlockState(pos) == state || !level.setBlock(pos, state, Block.UPDATE_CLIENTS))
                                throw new CommandSyntaxException("Could not set the block");
                            ctx.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                            return 1;
                        }))))));
    }
}
