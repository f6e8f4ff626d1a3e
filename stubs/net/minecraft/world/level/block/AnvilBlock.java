// Stand-in for Minecraft's AnvilBlock: a falling block whose use opens the anvil's menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** An anvil: used, it opens its repair menu for the player. */
public class AnvilBlock extends FallingBlock {
    private static final Component CONTAINER_TITLE = Component.translatable("container.repair");

    public AnvilBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The menu is built without this anvil's level and position, and no interaction stat
            // is awarded, unlike the game, whose anvil menu is tied to the anvil's position and
            // which counts each use.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new AnvilMenu(id, inventory),
                    CONTAINER_TITLE));
        }
        return InteractionResult.CONSUME;
    }
}
