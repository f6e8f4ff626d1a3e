// Stand-in for Minecraft's Options: only what Tensura Minesura calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

/** Client options: the HUD toggle and the key mappings the mod reads. */
public class Options {
    public boolean hideGui;
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    /** The key mappings added by mods (RegisterKeyMappingsEvent), shown in the controls screen. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
