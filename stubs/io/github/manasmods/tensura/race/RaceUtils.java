// Stand-in for Tensura Reincarnated's RaceUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race;

import net.minecraft.world.entity.player.Player;

public final class RaceUtils {
    private RaceUtils() {
    }

    /**
     * Whether the player keeps flight from another source than its race: creative or spectator
     * mode (when gameModes). The other sources Tensura checks are not modelled.
     */
    public static boolean canStillFly(Player player, boolean gameModes, boolean skills, boolean equipment) {
        return gameModes && (player.isCreative() || player.isSpectator());
    }
}
