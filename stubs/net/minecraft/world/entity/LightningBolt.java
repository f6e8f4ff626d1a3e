// Stand-in for Minecraft's LightningBolt: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A lightning strike: lasts a couple of ticks, then is gone (no damage or fire here). */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return this.visualOnly;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer getCause() {
        return this.cause;
    }

    @Override
    public void tick() {
        super.tick();
        if (--this.life < 0) {
            this.discard();
        }
    }
}
