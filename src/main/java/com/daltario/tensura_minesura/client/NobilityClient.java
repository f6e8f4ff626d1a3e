package com.daltario.tensura_minesura.client;

import com.daltario.tensura_minesura.feature.nobility.Title;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client half of the Nobility screen: holds the synced kingdom summary and adds a Nobility
 * tab button to the main menu screen when it initialises.
 */
public class NobilityClient {
    private static final ResourceLocation TAB = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "textures/gui/nobility/nobility_tab.png");

    /**
     * These stay empty until the first server sync arrives.
     */
    public static String kingdomName = "";
    public static String ownTitle = "";
    public static List<String> titleNames = List.of();
    public static List<String> memberTitles = List.of();
    public static List<String> memberNames = List.of();

    /**
     * Each call adds another listener, so calling this twice adds the tab button twice.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(NobilityClient::onScreenInit);
    }

    /** Applies a server sync, refreshing the Nobility screen if it is open. */
    public static void update(String name, String title, List<String> names,
                              List<String> mTitles, List<String> mNames) {
        kingdomName = name;
        ownTitle = title;
        titleNames = names;
        memberTitles = mTitles;
        memberNames = mNames;
        // Only an open NobilityScreen is refreshed; otherwise the values are simply held.
        if (Minecraft.getInstance().screen instanceof NobilityScreen ns) ns.refresh();
    }

    public static String displayOf(Title t) {
        // titleNames is indexed by Title ordinal. A shorter list falls back to the title's own
        // display text.
        return t.ordinal() < titleNames.size() ? titleNames.get(t.ordinal()) : t.display();
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MainScreen)) return;
        // Placed near the top-right of the menu panel.
        int x = MenuPos.left() + MenuPos.panelWidth() - 82;
        int y = MenuPos.top() + 2;
        event.addListener(new SimpleButton(x, y, 24, 21, TAB, null, Component.literal("Nobility"),
                b -> Minecraft.getInstance().setScreen(new NobilityScreen())));
    }
}
