/*
 * Puts a payload's fed, maximum and race values on screen, reusing an open hunger screen or
 * opening a new one.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.feast.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.OpenFeastScreenPayload;

import net.minecraft.client.Minecraft;

public final class FeastClientHelper {
    private FeastClientHelper() {
    }

    public static void open(OpenFeastScreenPayload payload) {
        Minecraft mc = Minecraft.getInstance();

        // Reusing the open screen keeps its tick counter running instead of resetting it.
        if (mc.screen instanceof FeastScreen fs) {
            fs.update(payload.fed(), payload.maxFed(), payload.race());
        } else {
            mc.setScreen(new FeastScreen(payload.fed(), payload.maxFed(), payload.race()));
        }
    }
}
