// Stand-in for Minecraft's DimensionSpecialEffects: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** How a dimension's sky and fog look; the client keeps them by the id a dimension type names as its effects. */
public class DimensionSpecialEffects {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
                                   boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** Keeps the effects under their id (RegisterDimensionSpecialEffectsEvent). */
    public static void register(ResourceLocation id, DimensionSpecialEffects effects) {
        EFFECTS.put(id, effects);
    }

    /** The effects registered under the id, or null. */
    public static DimensionSpecialEffects forType(ResourceLocation effectsId) {
        return EFFECTS.get(effectsId);
    }

    /** The fog colour for the given sky colour and brightness: darkened by brightness. */
    public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
        return color.multiply(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F);
    }

    public boolean isFoggyAt(int x, int y) {
        return false;
    }

    public float getCloudHeight() {
        return cloudLevel;
    }

    public boolean hasGround() {
        return hasGround;
    }

    public SkyType skyType() {
        return skyType;
    }

    public boolean forceBrightLightmap() {
        return forceBrightLightmap;
    }

    public boolean constantAmbientLight() {
        return constantAmbientLight;
    }

    public static enum SkyType {
        NONE,
        NORMAL,
        END;
    }
}
