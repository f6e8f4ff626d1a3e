// Stand-in for Minecraft's PlayerRespawnLogic: only what Tensura Minesura calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public class PlayerRespawnLogic {
    /** A standing place on the ground in the chunk (first column, from its north-west corner), or null. */
    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunk) {
        for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
            for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
                BlockPos found = getOverworldRespawnPos(level, x, z);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position above the top ground block of column (x, z) when it is solid and the two above are free. */
    public static BlockPos getOverworldRespawnPos(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        if (y <= level.getMinBuildHeight()) {
            return null;
        }
        BlockPos ground = new BlockPos(x, y - 1, z);
        BlockPos feet = ground.above();
        if (!level.getBlockState(ground).canOcclude()
                || !level.getBlockState(feet).isAir()
                || !level.getBlockState(feet.above()).isAir()) {
            return null;
        }
        return feet;
    }
}
