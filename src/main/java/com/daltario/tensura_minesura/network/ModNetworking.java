/*
 * Registers every custom packet this mod exchanges and offers helpers the server uses to push
 * state to one player. Client-bound payloads feed client-side holders such as RerollClient,
 * TrueNameClient and NobilityClient. Server-bound ones call into managers such as RerollManager
 * and TrueNameTrial with the sending player. Each handler defers its work through enqueueWork, and
 * register has to run during the payload registration event.
 */
package com.daltario.tensura_minesura.network;

import com.daltario.tensura_minesura.ability.battlewill.utility.AirJumpArt;
import com.daltario.tensura_minesura.client.AuraBulwarkClient;
import com.daltario.tensura_minesura.client.AutomailClient;
import com.daltario.tensura_minesura.client.HeartRingsClient;
import com.daltario.tensura_minesura.client.NobilityClient;
import com.daltario.tensura_minesura.client.RerollClient;
import com.daltario.tensura_minesura.client.TrueNameClient;
import com.daltario.tensura_minesura.event.GunslingerHandler;
import com.daltario.tensura_minesura.event.TrueNameTrigger;
import com.daltario.tensura_minesura.feature.nobility.NobilityManager;
import com.daltario.tensura_minesura.feature.reroll.RerollManager;
import com.daltario.tensura_minesura.feature.trial.TrueNameTrial;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetworking {
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is shared by all payloads here; client and server must register the
        // same one, so it needs changing whenever any codec's layout changes.
        final PayloadRegistrar registrar = event.registrar("1");

        // Client -> server: a reroll was requested.
        registrar.playToServer(
                RerollRequestPayload.TYPE,
                RerollRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // enqueueWork moves the body off the network thread onto the main game thread,
                    // where game state may be touched; the instanceof check drops the packet when
                    // the sender is not a server player.
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        RerollManager.doReroll(serverPlayer);
                    }
                })
        );

        // Server -> client: push reroll usage data.
        registrar.playToClient(
                RerollSyncPayload.TYPE,
                RerollSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> RerollClient.update(payload.used(), payload.max()))
        );

        // Server -> client: push Aura Bulwark barrier points.
        registrar.playToClient(
                AuraBulwarkSyncPayload.TYPE,
                AuraBulwarkSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> AuraBulwarkClient.update(payload.points()))
        );

        // Client -> server: a true name was submitted.
        registrar.playToServer(
                TrueNameSubmitPayload.TYPE,
                TrueNameSubmitPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // The name is whatever text the client sent; TrueNameTrial.applyTrueName
                        // receives it together with the player and decides what follows.
                        TrueNameTrial.applyTrueName(serverPlayer, payload.name());
                    }
                })
        );

        // Client -> server: the player requested to start the true-name trial.
        registrar.playToServer(
                TrueNameStartPayload.TYPE,
                TrueNameStartPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // The client only asks; TrueNameTrigger.requestStart makes the decision on
                        // the server.
                        TrueNameTrigger.requestStart(serverPlayer);
                    }
                })
        );

        // Client -> server: the player pressed jump while airborne.
        registrar.playToServer(
                AirJumpPayload.TYPE,
                AirJumpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // Both handlers get every air-jump packet, air jump first and then ace
                        // jump; the packet carries no data, so any choice between them rests on
                        // the player's state on the server.
                        AirJumpArt.doAirJump(serverPlayer);
                        GunslingerHandler.aceJump(serverPlayer);
                    }
                })
        );

        // Client -> server: the player requested their kingdom snapshot.
        registrar.playToServer(
                NobilityRequestPayload.TYPE,
                NobilityRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        // The request carries no data; the answer is whatever
                        // NobilityManager.sendSync sends back to the same player.
                        NobilityManager.sendSync(serverPlayer);
                    }
                })
        );

        // Server -> client: the player's kingdom snapshot.
        registrar.playToClient(
                NobilitySyncPayload.TYPE,
                NobilitySyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        NobilityClient.update(
                                payload.kingdomName(), payload.ownTitle(), payload.titleNames(),
                                payload.memberTitles(), payload.memberNames()))
        );

        // Server -> client: push whether the player is eligible for a true-name trial.
        registrar.playToClient(
                TrueNameSyncPayload.TYPE,
                TrueNameSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> TrueNameClient.update(payload.eligible()))
        );

        // Server -> client: start/stop the true-name music.
        registrar.playToClient(
                TrueNameMusicPayload.TYPE,
                TrueNameMusicPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> TrueNameClient.setMusic(payload.play()))
        );

        // Server -> client: open the true-name screen.
        registrar.playToClient(
                TrueNameOpenPayload.TYPE,
                TrueNameOpenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(TrueNameClient::openScreen)
        );


        // Automail and heart ring packets are keyed by the player UUID they carry, so the client
        // can keep state for players other than itself.
        registrar.playToClient(AutomailSyncPayload.TYPE, AutomailSyncPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() ->
                        AutomailClient.update(p.uuid(), p.on(), p.blade())));

        registrar.playToClient(HeartRingsSyncPayload.TYPE, HeartRingsSyncPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() ->
                        HeartRingsClient.update(
                                p.uuid(), p.blazingRings(), p.arcaneRings())));
    }

    /**
     * Pushes reroll usage to this one player only; the client stores it through
     * RerollClient.update.
     */
    public static void sendSync(ServerPlayer player, int used, int max) {
        PacketDistributor.sendToPlayer(
                player,
                new RerollSyncPayload(used, max)
        );
    }

    /**
     * Sends the barrier points to one player; on arrival they go to AuraBulwarkClient.update.
     */
    public static void sendBarrier(ServerPlayer player, float points) {
        PacketDistributor.sendToPlayer(player, new AuraBulwarkSyncPayload(points));
    }

    /**
     * Tells one player whether a true-name trial is open to them; TrueNameClient.update stores the
     * flag.
     */
    public static void sendTrueNameEligible(ServerPlayer player, boolean eligible) {
        PacketDistributor.sendToPlayer(player, new TrueNameSyncPayload(eligible));
    }

    /**
     * A play value of true starts the true-name music on that client and false stops it, through
     * TrueNameClient.setMusic.
     */
    public static void sendTrueNameMusic(ServerPlayer player, boolean play) {
        PacketDistributor.sendToPlayer(player, new TrueNameMusicPayload(play));
    }

    /**
     * Opens the true-name screen on that one client through TrueNameClient.openScreen.
     */
    public static void sendTrueNameOpen(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrueNameOpenPayload());
    }
}
