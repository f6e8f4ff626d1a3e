/*
 * Gives client handlers two entry points: one copies a received state payload into
 * MimicryClientState keyed by player UUID, and one replaces the current screen with a fresh
 * FacePickerScreen.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.client;

import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryClientState;
import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryStatePayload;

import net.minecraft.client.Minecraft;

/** Thin client-side wrappers for the mimicry payloads. */
public final class MimicryClientHelper {

    private MimicryClientHelper() {
    }

    public static void updateState(MimicryStatePayload p) {
        MimicryClientState.put(p.player(), p.objectForm(), p.objectBlock(), p.faceUuid());
    }

    public static void openPicker() {
        Minecraft.getInstance().setScreen(new FacePickerScreen());
    }
}
