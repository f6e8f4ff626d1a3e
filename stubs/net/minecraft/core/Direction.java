// Stand-in for Minecraft's Direction: only what Tensura Minesura calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final Vec3i normal;

    Direction(String name, int x, int y, int z) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
    }

    public String getName() {
        return name;
    }

    public String getSerializedName() {
        return name;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getNormal() {
        return normal;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public static Direction byName(String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            // Ignores case, unlike Minecraft, which matches the lowercase name exactly.
            if (d.name.equalsIgnoreCase(name)) return d;
        }
        return null;
    }

    /** The direction whose normal is closest to (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below zero makes a zero vector give DOWN, unlike Minecraft, which returns NORTH
        // for it.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) {
        return getNearest(v.x, v.y, v.z);
    }

    @Override
    public String toString() {
        return name;
    }
}
