// Stand-in for Minecraft's GrindstoneBlock: a block whose use opens the grindstone's menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A grindstone: used, it opens its menu for the player. */
public class GrindstoneBlock extends Block {
    private static final Component CONTAINER_TITLE = Component.translatable("container.grindstone_title");

    public GrindstoneBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The menu is built without this grindstone's level and position, and no interaction
            // stat is awarded, unlike the game, whose grindstone menu is tied to its position and
            // which counts each use.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new GrindstoneMenu(id, inventory),
                    CONTAINER_TITLE));
        }
        return InteractionResult.CONSUME;
    }
}
