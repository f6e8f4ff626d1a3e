/*
 * Replaces the current client screen with a ChimeraScreen built from the server's open-GUI
 * payload.
 */
package com.daltario.tensura_minesura.skill.intrinsic.chimera.client;

import com.daltario.tensura_minesura.skill.intrinsic.chimera.OpenChimeraGuiPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-only helper that opens the Chimera screen.
 */
public final class ChimeraClientHelper {
    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private ChimeraClientHelper() {
    }

    public static void openScreen(OpenChimeraGuiPayload payload) {
        Minecraft.getInstance().setScreen(new ChimeraScreen(payload));
    }
}
