package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.OpenGoblinBankPayload;

import net.minecraft.client.Minecraft;

public final class GoblinBankClientHelper {
    private GoblinBankClientHelper() {}

    /** Open the Goblin Bank GUI, or update the hoard value if it is already open. */
    public static void open(OpenGoblinBankPayload payload) {
        var mc = Minecraft.getInstance();
        // Reusing the open screen keeps its widgets and layout; only the hoard figure changes, so
        // repeated payloads never stack screens.
        if (mc.screen instanceof GoblinBankScreen s) {
            s.setValue(payload.value());
        } else {
            mc.setScreen(new GoblinBankScreen(payload.value()));
        }
    }
}
