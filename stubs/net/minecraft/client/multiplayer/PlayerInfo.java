// Stand-in for Minecraft's PlayerInfo: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** A player in the client's TAB list. */
public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The player's skin: the default skin of their UUID unless one was set. */
    public PlayerSkin getSkin() {
        return skin != null ? skin : DefaultPlayerSkin.get(profile.getId());
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
