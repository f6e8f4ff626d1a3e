// Stand-in for Minecraft's Biome: only what Tensura Minesura calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome: its base temperature and whether it has rain or snow. */
public class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    /** Temperature falls off above sea level (y 80), as height cools the air. */
    public float getTemperature(BlockPos pos) {
        float t = temperature;
        if (pos.getY() > 80) {
            t -= (pos.getY() - 80) * 0.05F / 40.0F;
        }
        return t;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return getTemperature(pos) < 0.15F;
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return getTemperature(pos) >= 0.15F;
    }
}
