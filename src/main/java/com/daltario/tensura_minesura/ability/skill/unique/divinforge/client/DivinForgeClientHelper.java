package com.daltario.tensura_minesura.ability.skill.unique.divinforge.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only helper for opening the forge screen.
 */
@OnlyIn(Dist.CLIENT)
public final class DivinForgeClientHelper {

    /**
     * Static methods only; the private constructor prevents creating instances.
     */
    private DivinForgeClientHelper() {}

    /** Currently does nothing. */
    public static void openForgeScreen() {
    }
}
