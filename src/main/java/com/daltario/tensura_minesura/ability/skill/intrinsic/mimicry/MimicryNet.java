/*
 * Sends mimicry packets from the server. broadcastState snapshots three persistent-data values
 * into one payload for every connected client, and openPicker sends an empty open-picker payload
 * to a single player.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MimicryNet {

    private MimicryNet() {}

    /** Broadcast the player's current mimicry state to every connected client. */
    public static void broadcastState(Player player) {
        // Calls on the client side, or without a server, send nothing.
        if (player.level().isClientSide() || player.getServer() == null) return;
        CompoundTag pd = player.getPersistentData();
        MimicryStatePayload payload = new MimicryStatePayload(
                player.getUUID(),
                pd.getBoolean("MimicryObjectForm"),
                pd.getString("MimicryObjectBlock"),
                pd.getString("MimicryFaceUUID"));
        PacketDistributor.sendToAllPlayers(payload);
    }

    /** Open the client face picker for a player. */
    public static void openPicker(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, new OpenFacePickerPayload());
    }
}
