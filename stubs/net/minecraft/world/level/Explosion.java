// Stand-in for Minecraft's Explosion: only what Tensura Minesura calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** What an explosion was: where, how big, who caused it and whom it hit. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final List<Entity> hitEntities = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.fire = fire;
    }

    public Level level() {
        return level;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public boolean isFire() {
        return fire;
    }

    public List<Entity> getHitEntities() {
        return hitEntities;
    }
}
