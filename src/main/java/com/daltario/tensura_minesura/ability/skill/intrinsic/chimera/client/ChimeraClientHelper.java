/*
 * Opens the chimera body-builder screen on the client from a received open-GUI payload; the class
 * holds only this static entry point.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.chimera.OpenChimeraGuiPayload;

import net.minecraft.client.Minecraft;

public final class ChimeraClientHelper {

    private ChimeraClientHelper() {}

    public static void openScreen(OpenChimeraGuiPayload payload) {
        Minecraft.getInstance().setScreen(new ChimeraScreen(payload));
    }
}
