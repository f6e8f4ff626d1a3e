// Stand-in for Minecraft's PathfinderMob: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks by paths (pathing itself is not done here). */
public class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
