// Stand-in for Minecraft's BedBlock: a one-block bed whose use sets the user's respawn point.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Using a bed makes it the player's respawn point (not forced: it holds only while the bed is there). */
public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.setRespawnPosition(level.dimension(), pos, player.getYRot(), false, true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Where a player gets up from the bed: the first free standing place beside it (north, east, south, west), else on it. */
    public static Optional<Vec3> findStandUpPosition(Level level, BlockPos bed) {
        for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos feet = bed.relative(side);
            if (level.getBlockState(feet.below()).blocksMotion() && !level.getBlockState(feet).blocksMotion()
                    && !level.getBlockState(feet.above()).blocksMotion()) {
                return Optional.of(new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5));
            }
        }
        return Optional.of(new Vec3(bed.getX() + 0.5, bed.getY() + 1, bed.getZ() + 0.5));
    }
}
