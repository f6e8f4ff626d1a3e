// Stand-in for Minecraft's DefaultPlayerSkin: only what Tensura Minesura calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins, one picked from the UUID's hash. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static PlayerSkin get(UUID id) {
        int n = Math.floorMod(id.hashCode(), NAMES.length * 2);
        boolean slim = n >= NAMES.length;
        String name = NAMES[n % NAMES.length];
        return new PlayerSkin(
                ResourceLocation.withDefaultNamespace("textures/entity/player/" + (slim ? "slim/" : "wide/") + name + ".png"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
