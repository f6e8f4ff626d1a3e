// Stand-in for Minecraft's Creeper: only what Tensura Minesura calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A monster that can be ignited (the explosion itself is not done here). */
public class Creeper extends Monster {
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean isIgnited() {
        return this.ignited;
    }

    public void ignite() {
        this.ignited = true;
    }
}
