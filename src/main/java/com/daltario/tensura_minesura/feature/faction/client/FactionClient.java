package com.daltario.tensura_minesura.feature.faction.client;

import com.daltario.tensura_minesura.feature.faction.FactionBrowsePayload;
import com.daltario.tensura_minesura.feature.faction.FactionCreateInfoPayload;
import com.daltario.tensura_minesura.feature.faction.FactionSyncPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side routing for the faction sync: (re)opens the screen with the
 * latest view-model so it reflects the server's state, and delivers query
 * results to whichever faction screen is open.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionClient {
    /**
     * This stays null until the first sync arrives. Screens opened without a payload, such as "Go
     * back" from the create form, read it.
     */
    private static FactionSyncPayload lastSync;

    private FactionClient() {}

    public static void sync(FactionSyncPayload payload) {
        lastSync = payload;
        Minecraft mc = Minecraft.getInstance();
        // An empty currentKey means the player is in no faction and gets the browse screen.
        boolean inFaction = !payload.currentKey().isEmpty();

        if (inFaction) {
            // An open screen of the right type is updated in place, so typed text and the current
            // page are kept.
            if (mc.screen instanceof FactionScreen s) {
                s.update(payload);
            } else {
                mc.setScreen(new FactionScreen(payload));
            }
        } else {
            if (mc.screen instanceof FactionBrowseScreen s) {
                s.update(payload);
            } else if (!(mc.screen instanceof FactionCreateScreen)) {
                // Don't yank the player off the create screen mid-form.
                mc.setScreen(new FactionBrowseScreen(payload));
            }
        }
    }

    public static void browse(FactionBrowsePayload payload) {
        // Results that arrive after the browse screen has closed are dropped.
        if (Minecraft.getInstance().screen instanceof FactionBrowseScreen s) {
            s.updateBrowse(payload.entries());
        }
    }

    public static void createInfo(FactionCreateInfoPayload payload) {
        // The reply is dropped if the create form was closed before it arrived.
        if (Minecraft.getInstance().screen instanceof FactionCreateScreen s) {
            s.applyCreateInfo(payload.coins(), payload.alreadyLeadsFaction());
        }
    }

    public static FactionSyncPayload lastSync() { return lastSync; }
}
