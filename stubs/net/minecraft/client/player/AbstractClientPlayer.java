// Stand-in for Minecraft's AbstractClientPlayer: only what Tensura Minesura calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.Collection;

/** A player as the client sees it; its effects are the ones the server synced (read from the server's copy). */
public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The skin from the player list, else the default skin of this UUID. */
    public PlayerSkin getSkin() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(getUUID());
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(getUUID());
    }

    private LivingEntity synced() {
        return ClientLevel.serverCopy(this) instanceof LivingEntity server ? server : null;
    }

    /** On the ground as the server's copy is (the server moves the player). */
    @Override
    public boolean onGround() {
        LivingEntity server = synced();
        return server != null ? server.onGround() : super.onGround();
    }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) {
        LivingEntity server = synced();
        return server != null ? server.hasEffect(effect) : super.hasEffect(effect);
    }

    @Override
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        LivingEntity server = synced();
        return server != null ? server.getEffect(effect) : super.getEffect(effect);
    }

    @Override
    public Collection<MobEffectInstance> getActiveEffects() {
        LivingEntity server = synced();
        return server != null ? server.getActiveEffects() : super.getActiveEffects();
    }
}
