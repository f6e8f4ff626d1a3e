// Stand-in for Minecraft's ResolvableProfile: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** A player profile (name and id) used for skins. */
public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    public ResolvableProfile(GameProfile profile) {
        this(Optional.ofNullable(profile.getName()), Optional.ofNullable(profile.getId()), profile);
    }
}
