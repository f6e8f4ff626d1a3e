/*
 * Holds one duel's two participant ids, its arena name and a boss bar per player, red for player1
 * and blue for player2, both split into ten notches. DuelManager stores the same instance under
 * both ids and updates the bars every tick.
 */
package com.daltario.tensura_minesura.feature.duel;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public class DuelSession {
    public final UUID player1;
    public final UUID player2;
    public final String arenaName;
    public final ServerBossEvent bar1;
    public final ServerBossEvent bar2;

    public DuelSession(ServerPlayer p1, ServerPlayer p2, String arenaName) {
        this.player1 = p1.getUUID();
        this.player2 = p2.getUUID();
        this.arenaName = arenaName;
        this.bar1 = new ServerBossEvent(
                Component.literal(p1.getGameProfile().getName()),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
        this.bar2 = new ServerBossEvent(
                Component.literal(p2.getGameProfile().getName()),
                BossEvent.BossBarColor.BLUE,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
        this.bar1.setVisible(true);
        this.bar2.setVisible(true);
    }

    public UUID other(UUID player) {
        // Any id that is not player1 yields player1, so callers must pass a participant.
        return player.equals(player1) ? player2 : player1;
    }

    public boolean involves(UUID player) {
        return player.equals(player1) || player.equals(player2);
    }

    /**
     * Clears viewers only; the bars' progress and names stay as they were.
     */
    public void removeAllViewers() {
        bar1.removeAllPlayers();
        bar2.removeAllPlayers();
    }
}
