package com.daltario.tensura_minesura.feature;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Console helpers for the feature tests: press widgets by label, type into boxes, hand out coins. */
public final class FeatureUi {
    private FeatureUi() {
    }

    /**
     * Only AbstractWidget children, in the screen's order; the "click" and "type" console commands
     * take a position in this list.
     */
    public static List<AbstractWidget> widgets() {
        List<AbstractWidget> ws = new ArrayList<>();
        // Needs an open screen: with none, screen is null and this throws.
        for (Object child : Minecraft.getInstance().screen.children()) if (child instanceof AbstractWidget w) ws.add(w);
        return ws;
    }

    /** Presses the open screen's first widget whose label contains the text. */
    public static String click(String label) {
        return click(label, 0);
    }

    /** Presses the nth (from 0) widget whose label contains the text. */
    public static String click(String label, int nth) {
        List<AbstractWidget> ws = widgets();
        for (int i = 0; i < ws.size(); i++)
            if (ws.get(i).getMessage().getString().contains(label) && nth-- == 0) return Game.run("click " + i);
        throw new AssertionError("no widget \"" + label + "\" in " + Game.run("screen"));
    }

    /** Clears the first edit box with that label and types the text into it. */
    public static String type(String box, String text) {
        List<AbstractWidget> ws = widgets();
        for (int i = 0; i < ws.size(); i++)
            if (ws.get(i) instanceof EditBox e && e.getMessage().getString().equals(box)) {
                // Emptied first so the typed text replaces what was there instead of adding to it.
                e.setValue("");
                return Game.run("type " + i + " " + text);
            }
        throw new AssertionError("no box \"" + box + "\" in " + Game.run("screen"));
    }

    /** Puts coins worth that much (bronze) in the current player's backpack, leaving the hand alone. */
    public static void coins(long bronze) {
        ServerPlayer p = Game.MAIN.player;
        // Starts at 27 so the hotbar (0–8), and with it the hand, stays untouched.
        int slot = 27;
        for (ItemStack s : CoinPurse.toCoinStacks(bronze)) {
            while (!p.getInventory().getItem(slot).isEmpty()) slot++;
            p.getInventory().setItem(slot, s);
        }
    }

    /** Runs an action outside the console and returns what it printed. */
    public static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            // The action runs with System.out sent to the buffer; printing is flushed as it goes.
            action.run();
        } finally {
            // Restored in finally so a failing action does not leave the console redirected.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static ServerPlayer player(String name) {
        // Null when no player of that name is online.
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }
}
