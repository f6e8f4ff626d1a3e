/*
 * After each test class that uses it, resets the shared game: closes the client screen, logs out
 * every player but Dev, discards every non-player entity in every level, and makes Dev the current
 * player again.
 */
package com.daltario.tensura_minesura;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** After each test class: its players log out, its entities go and its screen closes, so classes can't meet. */
public class CleanWorld implements AfterAllCallback {

    @Override
    public void afterAll(ExtensionContext context) {
        Minecraft.getInstance().setScreen(null);
        // Iterates over a copy because each logout removes a player from the live list.
        for (ServerPlayer p : new ArrayList<>(Game.MAIN.server.getPlayerList().getPlayers()))
            if (!p.getGameProfile().getName().equals("Dev")) Game.run("as " + p.getGameProfile().getName(), "logout");
        for (ServerLevel level : Game.MAIN.server.getAllLevels())
            for (Entity e : new ArrayList<>(level.getAllEntities())) if (!(e instanceof ServerPlayer)) e.discard();
        Game.run("as Dev");
    }
}
