// Stand-in for Minecraft's ServerLevelAccessor: only what Tensura Minesura calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    boolean addFreshEntity(Entity entity);
}
