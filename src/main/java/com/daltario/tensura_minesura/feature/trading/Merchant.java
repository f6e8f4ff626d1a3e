package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.world.entity.player.Player;

/** A simple persistent flag: has this player registered as a Merchant (via the license)? */
public final class Merchant {
    /**
     * Key in the player's persistent data.
     */
    public static final String PD_MERCHANT = "MjsMerchant";
    private Merchant() {}

    public static boolean isMerchant(Player player) {
        return player.getPersistentData().getBoolean(PD_MERCHANT);
    }

    public static void set(Player player, boolean value) {
        // Clearing removes the key; isMerchant reads a missing key as false.
        if (value) player.getPersistentData().putBoolean(PD_MERCHANT, true);
        else player.getPersistentData().remove(PD_MERCHANT);
    }
}
