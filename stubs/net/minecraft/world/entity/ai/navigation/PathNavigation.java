// Stand-in for Minecraft's PathNavigation: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** A mob's path following; no pathing is done here, so no path is ever started. */
public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity target, double speedModifier) {
        return false;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return false;
    }

    public void stop() {
    }

    public boolean isDone() {
        return true;
    }
}
