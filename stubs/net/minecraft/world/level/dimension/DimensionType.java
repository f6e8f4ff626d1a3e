// Stand-in for Minecraft's DimensionType: only what Tensura Minesura calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
    private final boolean fixedTime;
    private final boolean skyLight;

    public DimensionType(boolean fixedTime, boolean skyLight) {
        this.fixedTime = fixedTime;
        this.skyLight = skyLight;
    }

    public boolean hasFixedTime() {
        return fixedTime;
    }

    public boolean hasSkyLight() {
        return skyLight;
    }
}
