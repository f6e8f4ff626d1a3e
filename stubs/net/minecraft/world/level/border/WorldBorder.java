// Stand-in for Minecraft's WorldBorder: only what Tensura Minesura calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border: a center and a side length. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    /**
     * These edges are not clamped, unlike Minecraft, which clamps each edge to the world's
     * absolute size limit.
     */
    public double getMinX() {
        return centerX - size / 2.0;
    }

    public double getMaxX() {
        return centerX + size / 2.0;
    }

    public double getMinZ() {
        return centerZ - size / 2.0;
    }

    public double getMaxZ() {
        return centerZ + size / 2.0;
    }

    public boolean isWithinBounds(double x, double z) {
        return x + 1.0 > getMinX() && x < getMaxX() && z + 1.0 > getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }
}
