// Stand-in for Minecraft's ServerLevelAccessor: only what Tensura Minesura calls.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
