package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client;

import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDataPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side static helper for bounty payloads.
 */
@OnlyIn(Dist.CLIENT)
public final class BountyClientHelper {

    private BountyClientHelper() {}

    /** Opens the full bounty browser screen. */
    public static void openScreen(BountyDataPayload payload) {
        // The screen change is queued on the client main thread rather than run where the payload
        // is handled.
        Minecraft.getInstance().execute(() ->
                Minecraft.getInstance().setScreen(new BountyScreen(payload)));
    }

    /** Arms the “Confirm Bounty” overlay button when the deposit chest opens. */
    public static void notifyDepositOpen(String targetName) {
        // The pending target is set on the client main thread, the same thread that reads it
        // during rendering and clicks.
        Minecraft.getInstance().execute(() -> BountyDepositHelper.setPending(targetName));
    }
}
