/*
 * Checks that PendingDelivery.give queues a stack the player has no room for and delivers it on a
 * later tick once a slot is free. The captured helper collects chat lines the current player
 * receives during a direct call, because give runs outside Game.run and its messages are not in
 * that method's output.
 */
package com.daltario.tensura_minesura.feature.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PendingDeliveryTest {

    @Test
    void whatDoesNotFitIsQueuedAndArrivesOnceThereIsRoom() {
        Game.run("login PdFull");
        ServerPlayer p = Game.MAIN.player;
        p.teleportTo(830000.5, 65, 0.5);
        // Full stone stacks in all 36 main inventory slots leave no room for the diamonds.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        // Joins the tick's output with the messages give sends directly.
        String out = Game.run("tick") + captured(() -> PendingDelivery.give(p, new ItemStack(Items.DIAMOND, 3)));
        assertTrue(out.contains("is queued and will arrive once you have space"), out);

        // Twenty ticks with every slot still full must not deliver.
        assertTrue(!Game.run("tick 20").contains("was delivered"), "still no room");
        // Freeing slot 5 gives the queue a place, and all 3 diamonds must land there.
        p.getInventory().setItem(5, ItemStack.EMPTY);
        out = Game.run("tick 20");
        assertTrue(out.contains("A queued item was delivered"), out);
        assertEquals(3, p.getInventory().getItem(5).getCount());
        assertTrue(p.getInventory().getItem(5).is(Items.DIAMOND));
    }

    private static String captured(Runnable action) {
        // Remembers how many messages were already received, so only those added by the action are
        // returned, joined by newlines.
        int before = Game.MAIN.player.received.size();
        action.run();
        return String.join("\n", Game.MAIN.player.received.subList(before, Game.MAIN.player.received.size()));
    }
}
