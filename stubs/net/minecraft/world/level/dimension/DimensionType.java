// Stand-in for Minecraft's DimensionType: only what Tensura Minesura calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
    private final boolean fixedTime;
    private final boolean skyLight;
    private final boolean ceiling;

    public DimensionType(boolean fixedTime, boolean skyLight, boolean ceiling) {
        this.fixedTime = fixedTime;
        this.skyLight = skyLight;
        this.ceiling = ceiling;
    }

    public boolean hasFixedTime() {
        return fixedTime;
    }

    public boolean hasSkyLight() {
        return skyLight;
    }

    public boolean hasCeiling() {
        return ceiling;
    }
}
